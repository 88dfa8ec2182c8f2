/*
 * Implements a warrior shout that adds threat against each damageable entity in a box around the
 * caster, then plays sounds and an expanding particle ring. The threat amount comes from
 * PlayerData.baseDamage, using the caster's physical power and a multiplier that rises with
 * upgrade level. At level 2 the shout also applies a timed demoralize status, and at level 3 it
 * scales down other players' threat on bosses. getUpgrades lists the upgrade texts that
 * mUpgradeLevel is compared against in cast.
 */
package me.Ralvimex.abilities.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.mobs.bosses.RPGMobBoss;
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
import org.bukkit.scheduler.BukkitRunnable;

public class Provoke extends Ability {

	public Provoke(Core plugin, Player player) {
		super(plugin, player);
		mId = "Provoke";

		mName = "Provoke";
		mShortName = "PROV";
		mClass = ClassType.WARRIOR;
		mManaCost = 5;
		mCooldown = 260;
		mCastable = true;

		mDescription = "Emit a resounding shout that generates 350% weapon damage of threat to enemies within 12 blocks.";
	}

	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		// Bukkit's getNearbyEntities takes half-sizes, so the box reaches 12 blocks horizontally
		// and 4 vertically around the caster and leaves out the caster itself.
		for (Entity e : player.getNearbyEntities(12, 4, 12)) {
			if (Utils.canBeDamaged(player, e)) {
				// The cast assumes canBeDamaged admits only living entities; any other entity
				// reaching here would throw ClassCastException.
				LivingEntity le = (LivingEntity) e;
				// The multiplier is 3 below upgrade level 1 and 4 from level 1 on, scaled through
				// baseDamage by physical power.
				data.generateThreat(le, data.baseDamage(mUpgradeLevel >= 1 ? 4 : 3, data.getStat(Stat.PHYSICAL_POWER)));

				if (mUpgradeLevel >= 2) {
					EntityData eData = mPlugin.mEntityManager.getEntityData(le);
					TemporaryStatus status = mPlugin.mStatusManager.getStatus(le, TemporaryStatuses.PROVOKE_DEMORALIZE);
					// The status is applied only when the target has none yet and has entity data,
					// so recasting while it is active neither stacks it nor resets its 80 time.
					if (status == null && eData != null) {
						status = eData.addTemporaryStatus(TemporaryStatuses.PROVOKE_DEMORALIZE);
						status.mEntity = le;
						status.mApplier = player;
						status.mTime = 80;
						status.run();
					}
				}

				// Only entities carrying the boss metadata key qualify, and the first value under
				// that key is cast to RPGMobBoss.
				if (mUpgradeLevel >= 3 && le.hasMetadata("MobRPGBossMetakey")) {
					RPGMobBoss boss = (RPGMobBoss) le.getMetadata("MobRPGBossMetakey").get(0).value();
					for (LivingEntity entry : boss.getThreatTable().keySet()) {
						// Every threat entry except the caster's is cut by 5%, for example 200
						// becomes 190. With several bosses in range, each boss's table is reduced
						// once per cast.
						if (!player.getUniqueId().equals(entry.getUniqueId())) {
							double threat = boss.getThreatTable().get(entry);
							threat *= 0.95; // doing 5% less
							boss.getThreatTable().put(entry, threat);
						}
					}
					// Called once per boss, after the whole table has been scaled.
					boss.updateThreat();
				}
			}
		}

		Location loc = player.getEyeLocation();
		World world = loc.getWorld();
		ParticleEffect.CRIT.display(player, 0, 0.1f, 0, 0.75f, 50, loc, 40);
		ParticleEffect.CRIT_MAGIC.display(player, 0, 0.1f, 0, 0.75f, 30, loc, 40);
		ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.2f, 20, loc, 40);
		ParticleEffect.EXPLOSION_NORMAL.display(0, 0, 0, 0.2f, 20, loc, 40);
		world.playSound(loc, Sound.ENTITY_ENDERMAN_SCREAM, 2, 0f);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 2, 0.7f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 2, 0.7f);
		// Expanding ring: each tick the radius grows by 0.9 twice, drawing a 24-point ring (every
		// 15 degrees) at each radius around the caster's feet. After the sixth tick the radius is
		// about 10.8, which reaches 10, so the task cancels.
		new BukkitRunnable() {
			Location loc = player.getLocation();
			double radius = 0;
			@Override
			public void run() {
				for (int j = 0; j < 2; j++) {
					radius += 0.9;
					for (double i = 0.0; i < 360.0; i += 15) {
						double radian1 = Math.toRadians(i);
						// The offset is added and then subtracted again so the task's loc returns
						// to the centre before the next point is placed.
						loc.add(Math.cos(radian1) * radius, 0, Math.sin(radian1) * radius);
						ParticleEffect.CRIT.display(player, 0.1f, 0.1f, 0.1f, 0.1f, 3, loc, 40);
						ParticleEffect.EXPLOSION_NORMAL.display(player, 0.1f, 0.1f, 0.1f, 0.075f, 1, loc, 40);
						ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(160, 0, 0), 1.4f), 0.25f, 0.25f, 0.25f, 1, 3, loc, 40);
						loc.subtract(Math.cos(radian1) * radius, 0, Math.sin(radian1) * radius);
					}
				}
				if (radius >= 10) {
					this.cancel();
				}
			}

		}.runTaskTimer(Core.getInstance(), 0, 1);

		// The cooldown starts whether or not any entity was in range.
		putOnCooldown();
		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Increase threat generated to the equivalent 450% of your weapon damage.", 1);
		upgrades.addUpgrade("Put enemies in range in a demoralized state causing them to lose 20% movement speed and deal 10% less damage for 4 seconds.", 2);
		upgrades.addUpgrade("Enemies affected by Provoke reduces their Threat Meter for every other player by 5%.", 1);
		return upgrades;
	}
}
