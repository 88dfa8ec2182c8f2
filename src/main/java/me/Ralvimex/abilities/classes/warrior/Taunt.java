/*
 * Implements a warrior single-target taunt: cast walks a probe point forward from the caster's
 * eyes and gives threat to the first damageable entity it meets. The threat multiplier rises at
 * upgrade level 1, and from level 2 the target gets or refreshes a frenzy status. The probe stops
 * at the first hit or at a solid block, and the cooldown is applied either way.
 */
package me.Ralvimex.abilities.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Taunt extends Ability {

	public Taunt(Core plugin, Player player) {
		super(plugin, player);
		mId = "Taunt";

		mName = "Taunt";
		mShortName = "TAUN";
		mClass = ClassType.WARRIOR;
		mManaCost = 3;
		mCooldown = 120;
		mCastable = true;

		mDescription = "Jeer at a single hostile target up to 14 blocks away, and generate 500% weapon damage of threat.";
	}

	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		Location loc = player.getEyeLocation();
		// Each step is half a block, so over 14 steps the probe reaches at most 7 blocks from the
		// eyes.
		Vector dir = loc.getDirection().multiply(0.5);
		World world = loc.getWorld();
		world.playSound(player.getLocation(), Sound.ENTITY_VINDICATOR_AMBIENT, 1, 0.75f);
		boolean cancel = false;
		for (int i = 0; i < 14; i++) {
			loc.add(dir);
			ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(160, 0, 0), 1.1f), 0.1f, 0.1f, 0.1f, 1, 2, loc, 40);
			// Entities within 0.5 blocks of the probe on each axis are candidates, and the first
			// one accepted ends the search.
			for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
				if (Utils.canBeDamaged(player, e)) {
					LivingEntity entity = (LivingEntity) e;
					Location l = entity.getLocation().add(0, 1, 0);
					// The multiplier is 5, or 7 from upgrade level 1, scaled through baseDamage by
					// physical power.
					data.generateThreat(entity, data.baseDamage(mUpgradeLevel >= 1 ? 7 : 5, data.getStat(Stat.PHYSICAL_POWER)));
					world.playSound(player.getLocation(), Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1, 0.75f);
					world.playSound(player.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1, 0.75f);
					ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(125, 0, 0), 1.1f), 0.4f, 0.4f, 0.4f, 1, 50, l, 40);
					ParticleEffect.FLAME.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 18, l, 40);
					if (mUpgradeLevel >= 2) {
						EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
						TemporaryStatus status = mPlugin.mStatusManager.getStatus(entity, TemporaryStatuses.TAUNT_FRENZY);
						// A new frenzy gets 120 time and records the current upgrade level. An
						// existing frenzy only has its time reset to 120 and keeps its original
						// level.
						if (status == null) {
							status = eData.addTemporaryStatus(TemporaryStatuses.TAUNT_FRENZY);
							status.mEntity = entity;
							status.mApplier = player;
							status.mTime = 120;
							status.mLevel = mUpgradeLevel;
							status.run();
						} else {
							status.mTime = 120;
						}
					}
					// The inner break only leaves the entity loop, so this flag ends the stepping
					// loop as well.
					cancel = true;
					break;
				}
			}
			if (cancel) break;
			// The block check comes after the entity check at the same point, so a target touching
			// the block face can still be hit before the probe stops.
			if (loc.getBlock().getType().isSolid()) {
				loc.subtract(dir);
				break;
			}
		}

		// The cooldown starts even when the probe hits nothing.
		putOnCooldown();
		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Increase threat generated to 700%.", 1);
		upgrades.addUpgrade("Put target in a frenzied state granting them 30% bonus movement speed, but causing them to take 10% more damage from all sources for 6 seconds. This effect cannot be extended.", 2);
		upgrades.addUpgrade("While the target is in a frenzied state their aggro will always be on the caster of taunt and you generate 50% more threat. If someone else taunts the frenzied target will switch to the newest caster.", 1);
		return upgrades;
	}
}
