/*
 * Keeps the ability groups of each boss entity, keyed by UUID, and passes Bukkit events to them: a
 * damage event goes to the groups of the damager and then of the damaged entity, while heal and
 * target events go to the entity's own groups. Death and chunk unload both take the entity out of
 * the map before calling into its groups. getBosses returns the map itself, so whoever registers
 * bosses through it changes the state every handler reads. The static registry and getAbility turn
 * configuration strings into group builders and ranged spells.
 */
package me.Ralvimex.mobs.core;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import me.Ralvimex.Core;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.bosses.RPGMobBoss;
import me.Ralvimex.mobs.bosses.viscerisburrows.BroodmotherBoss;
import me.Ralvimex.mobs.bosses.viscerisburrows.HangingSpiderBoss;
import me.Ralvimex.mobs.bosses.viscerisburrows.HatchingEggBoss;
import me.Ralvimex.mobs.bosses.viscerisburrows.VelenoBoss;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.mobs.spells.ranged.SpellArrowShoot;
import me.Ralvimex.mobs.spells.ranged.SpellCannonShoot;
import me.Ralvimex.mobs.spells.ranged.SpellSpitterBolt;
import me.Ralvimex.mobs.spells.ranged.SpellTridentThrow;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

/**
 * Keeps the boss ability groups of every boss entity, builds the groups named by a mob's tags and
 * its ranged ability, and forwards each boss's events to its groups.
 */
public class BossManager implements Listener {

	/**
	 * Contract for an ability group builder: given the plugin and the entity carrying the tag, it
	 * returns a new group or throws to reject it.
	 */
	public interface BossDeserializer {
		BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception;
	}

	/** Ability group builders by the scoreboard tag that names them. */
	public static final Map<String, BossDeserializer> mBossDeserializers = new HashMap<>();

	static {
		// Each key is the class's own identityTag constant; two classes with the same tag would
		// leave only the later builder, since HashMap.put replaces.
		mBossDeserializers.put(RPGMobBoss.identityTag, RPGMobBoss::deserialize);
		mBossDeserializers.put(BroodmotherBoss.identityTag, BroodmotherBoss::deserialize);
		mBossDeserializers.put(HangingSpiderBoss.identityTag, HangingSpiderBoss::deserialize);
		mBossDeserializers.put(HatchingEggBoss.identityTag, HatchingEggBoss::deserialize);
		mBossDeserializers.put(VelenoBoss.identityTag, VelenoBoss::deserialize);
	}

	private final Core mPlugin;
	private final Map<UUID, Boss> mBosses = new HashMap<>();

	public BossManager(Core plugin) {
		mPlugin = plugin;
	}

	public Map<UUID, Boss> getBosses() {
		return mBosses;
	}

	/** The ranged ability of that id for a mob, built from the mob's "ranged" object; null if unknown. */
	public Spell getAbility(String id, LivingEntity entity, JsonObject json) {
		// Matching is exact and case-sensitive; an unknown id is logged as a warning and returns
		// null, so callers must handle a missing spell.
		switch (id) {
		case "arrow_shoot":
			return new SpellArrowShoot(mPlugin, entity, json);
		case "trident_throw":
			return new SpellTridentThrow(mPlugin, entity, json);
		case "spitter_bolt":
			return new SpellSpitterBolt(mPlugin, entity, json);
		case "cannon_shoot":
			return new SpellCannonShoot(mPlugin, entity, json);
		default:
			mPlugin.getLogger().log(Level.WARNING, "Unknown ranged ability " + id);
			return null;
		}
	}

	/** Stops and forgets the groups of an entity that is gone without dying. */
	public void unload(Entity entity) {
		// Removing before unloading means a second unload of the same entity finds nothing and its
		// groups are not unloaded twice.
		Boss boss = mBosses.remove(entity.getUniqueId());
		if (boss != null) {
			for (BossAbilityGroup group : boss.getAbilities()) {
				group.unload();
			}
		}
	}

	@EventHandler(ignoreCancelled = true)
	public void onDamage(EntityDamageByEntityEvent event) {
		// The damager is looked up by its own UUID, and the instanceof check below only gates the
		// damager's groups.
		Boss damager = mBosses.get(event.getDamager().getUniqueId());
		if (damager != null && event.getEntity() instanceof LivingEntity) {
			for (BossAbilityGroup group : damager.getAbilities()) {
				group.bossDamagedEntity(event);
			}
		}
		// Both branches can fire for one event, for example when one boss hits another.
		Boss damagee = mBosses.get(event.getEntity().getUniqueId());
		if (damagee != null) {
			for (BossAbilityGroup group : damagee.getAbilities()) {
				group.bossDamagedByEntity(event);
			}
		}
	}

	@EventHandler(ignoreCancelled = true)
	public void onHeal(EntityHealEvent event) {
		Boss boss = mBosses.get(event.getEntity().getUniqueId());
		if (boss != null) {
			for (BossAbilityGroup group : boss.getAbilities()) {
				group.bossHealEvent(event);
			}
		}
	}

	@EventHandler(ignoreCancelled = true)
	public void onTarget(EntityTargetLivingEntityEvent event) {
		Boss boss = mBosses.get(event.getEntity().getUniqueId());
		// A target event with a null target, such as a mob dropping its target, is not forwarded.
		if (boss != null && event.getTarget() != null) {
			for (BossAbilityGroup group : boss.getAbilities()) {
				group.bossTargetLivingEntity(event);
			}
		}
	}

	@EventHandler
	public void onDeath(EntityDeathEvent event) {
		// Removed first, then each group in turn gets death() followed by its own unload(), so a
		// later chunk unload cannot unload these groups again.
		Boss boss = mBosses.remove(event.getEntity().getUniqueId());
		if (boss != null) {
			for (BossAbilityGroup group : boss.getAbilities()) {
				group.death();
				group.unload();
			}
		}
	}

	@EventHandler
	public void onChunkUnload(ChunkUnloadEvent event) {
		// Every entity in the chunk is passed in; entities that are not bosses are simply misses
		// in the map.
		for (Entity entity : event.getChunk().getEntities()) {
			unload(entity);
		}
	}
}
