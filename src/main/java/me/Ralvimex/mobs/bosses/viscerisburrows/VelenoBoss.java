package me.Ralvimex.mobs.bosses.viscerisburrows;

import java.util.Arrays;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.core.BossBarManager;
import me.Ralvimex.mobs.core.SpellManager;
import me.Ralvimex.mobs.spells.viscerisburrows.veleno.SpellPoisonGobs;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Veleno lobs venom gobs (SpellPoisonGobs) that poison where they land. At 30% health or less she
 * enters her second phase: longer lasting pools, and her poison becomes the plague.
 */
public class VelenoBoss extends BossAbilityGroup {

	public static final String identityTag = "boss_veleno";
	public static final int detectionRange = 110;

	private static final double PHASE_2_HEALTH = 0.3;
	private static final int POISON_TICKS = 100;

	private Core mPlugin;
	private LivingEntity mBoss;
	private EntityData mData;
	private boolean mPhase2 = false;

	public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
		return new VelenoBoss(plugin, boss);
	}

	public VelenoBoss(Core plugin, LivingEntity boss) {
		mPlugin = plugin;
		mBoss = boss;
		mData = plugin.mEntityManager.getEntityData(boss);
		BossBarManager bossBar = new BossBarManager(boss, detectionRange, ChatColor.DARK_GREEN + "Veleno", BarColor.GREEN, BarStyle.SEGMENTED_10);
		super.constructBoss(plugin, identityTag, boss, new SpellManager(Arrays.asList(new SpellPoisonGobs(plugin, boss, mData))), null, detectionRange, bossBar);
	}

	private static boolean inPhase2(LivingEntity boss) {
		return boss.getHealth() / boss.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() <= PHASE_2_HEALTH;
	}

	/**
	 * Poisons the target for 5 seconds (the plague while Veleno is in her second phase). A target
	 * already poisoned has the time renewed rather than a second poison.
	 */
	public static void applyPoison(Core plugin, LivingEntity target, LivingEntity boss) {
		TemporaryStatuses poison = inPhase2(boss) ? TemporaryStatuses.VELENO_PLAGUE : TemporaryStatuses.VELENO_POSION;
		TemporaryStatus status = plugin.mStatusManager.getStatus(target, poison);
		if (status != null) {
			status.mTime = POISON_TICKS;
			return;
		}
		EntityData data = plugin.mEntityManager.getEntityData(target);
		if (data == null) {
			return;
		}
		status = data.addTemporaryStatus(poison);
		status.mEntity = target;
		status.mApplier = boss;
		status.mTime = POISON_TICKS;
		status.run();
	}

	@Override
	public void bossDamagedByEntity(EntityDamageByEntityEvent event) {
		// SpellPoisonGobs reads the phase once, when built, so the gobs are rebuilt for phase 2.
		if (!mPhase2 && inPhase2(mBoss)) {
			mPhase2 = true;
			mActiveSpells = new SpellManager(Arrays.asList(new SpellPoisonGobs(mPlugin, mBoss, mData)));
			mBoss.getWorld().playSound(mBoss.getLocation(), Sound.ENTITY_SPIDER_AMBIENT, 3f, 0.5f);
			mBoss.getWorld().playSound(mBoss.getLocation(), Sound.ENTITY_WITHER_SPAWN, 3f, 1.5f);
		}
	}
}
