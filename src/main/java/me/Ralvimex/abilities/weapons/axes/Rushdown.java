/*
 * Gives an axe user a short speed buff that arms one empowered sprinting swing. `cast` applies a
 * timed speed status and keeps it in `mStatus`. While that status still has time, the next cast
 * event reaches `onAbilityCast`. A sprinting auto attack with an axe is replaced by a forward
 * cleave with a short sweep animation, and any other event just disarms it. `cast` must therefore
 * run before `onAbilityCast` can do anything.
 */
package me.Ralvimex.abilities.weapons.axes;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Rushdown extends Ability {

	/**
	 * Holds the speed status from `cast`; the cleave is armed while this is non-null with time
	 * left, and it is nulled once used or disarmed.
	 */
	private TemporaryStatus mStatus = null;

	public Rushdown(Core plugin, Player player) {
		super(plugin, player);
		mId = "Rushdown";
		mName = "Rushdown";
		mShortName = "RUSH";
		mCooldown = 240;
		mWeapon = WeaponType.AXE;
		mCastable = true;
		mManaCost = 5;
		mDescription = "Gain 40% movement speed for the next 3 seconds and cause your next basic attack while sprinting to " +
				"cleave all enemies in front of you dealing 125% physical damage.";
	}

	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		// A status whose time has reached 0 no longer arms anything, even if the field is still
		// set; the method returns true on every path.
		if (mStatus != null && mStatus.mTime > 0) {
			final Player player = mPlayer;
			final PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
			final RPGWeapon weapon = data.getMainWeapon();
			if (player.isSprinting() && event.isAutoAttack() && weapon.mWeapon == WeaponType.AXE) {
				// Cancelling the auto attack replaces the normal swing with the cleave.
				event.setCancelled(true);
				// Chest-height origin shared by the cone test and the arc animation; the animation
				// reads its pitch and yaw as captured here.
				Location loc = player.getLocation().add(0.0, 1.15, 0.0);
				World world = loc.getWorld();
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.15f, 18, player.getLocation(), 40.0);
				ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.75f, 70, player.getLocation(), 40.0);
				world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 0.85f);
				world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.64f);

				Vector dir = player.getEyeLocation().getDirection().normalize();
				// Ending the status here drops the speed bonus and keeps a second swing from
				// reusing it.
				mStatus.cancel();
				mStatus = null;
				// One block past the weapon's reach, used both as the horizontal half-size of the
				// search box and as the outer radius of the animation.
				double range = weapon.mAttackRange + 1.0;
				// Example: at level 3 with a movement speed stat of 20, the multiplier is 1.25 +
				// 0.04 = 1.29.
				double damage = 1.25 + (mUpgradeLevel >= 3 ? data.getStat(Stat.MOVEMENT_SPEED) * 0.002 : 0.0);
				boolean hit = false;
				for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4.0, range)) {
					if (Utils.canBeDamaged(player, e)) {
						Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
						// Both vectors are unit length, so a dot product above 0.2 keeps targets
						// within about 78 degrees of the look direction; anything beside or behind
						// is skipped.
						if (dir.dot(toMobVector) > 0.2) {
							// This cast requires that `canBeDamaged` accepts only living entities,
							// otherwise it throws.
							LivingEntity le = (LivingEntity) e;
							data.abilityDamage(weapon, new double[]{ damage, 0.0 }, le, 2.0, 0.02, false, 0.0, this);
							Location l = le.getLocation().add(0.0, 1.0, 0.0);
							ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.125f, 10, l, 40.0);
							ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.65f, 30, l, 40.0);
							hit = true;
							// Level 2 adds knockback and a launch. Looking level with dir (1,0,0),
							// y becomes 0.25, normalising gives about (0.970, 0.243, 0), and times
							// 0.65 gives about (0.63, 0.16, 0). The launch runs once per target
							// hit, each time with the same vector.
							if (mUpgradeLevel >= 2) {
								Utils.KnockAway(loc, le, 0.325f, 0.4f);
								Vector vel = dir.clone().setY(0.25).normalize().multiply(0.65);
								Utils.setVelocity(player, vel);
							}
						}
					}
				}

				if (hit) {
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 0.75f);
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 1f);
				} else {
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_WEAK, 1f, 0.75f);
				}

				// Each tick draws a 30 degree band of points 5 degrees apart at radii from 1 up to
				// range in 0.5 steps. d starts at 30 and grows by 40, so bands start at 30, 70 and
				// 110, and the task cancels after the third tick at d = 150.
				new BukkitRunnable() {
					double d = 30;
					@Override
					public void run() {
						for (double r = 1.0d; r < range; r += 0.5) {
							for (double degree = d; degree < d + 30.0; degree += 5.0) {
								double radian1 = Math.toRadians(degree);
								Vector vec = new Vector(Math.cos(radian1) * r, 0.0, Math.sin(radian1) * r);

								// Tilts the arc 20 degrees, then turns it to the captured pitch
								// and yaw so it sweeps across the view.
								vec = VectorUtils.rotateZAxis(vec, 20.0);
								vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
								vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

								Location l = loc.clone().add(vec);
								ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.1f, 1, l, 40.0);
								ParticleEffect.SMOKE_NORMAL.display(player, 0f, 0f, 0f, 0.075f, 1, l, 40.0);
								// Marks only the outermost ring; with range 4 the radii are 1 to
								// 3.5, and only 3.5 qualifies.
								if (r >= range - 0.5) {
									ParticleEffect.SWEEP_ATTACK.display(player, 0f, 0f, 0f, 0.015f, 1, l, 40.0);
								}
							}
						}
						d += 40.0d;
						if (d >= 150.0) {
							this.cancel();
						}
					}
				}.runTaskTimer(mPlugin, 0, 1);
				// Puts the weapon item on its normal attack-speed cooldown, so the cleave costs
				// the same swing delay as a basic attack.
				player.setCooldown(weapon.mMaterial, weapon.getAttackSpeedTime());
			} else {
				// A non-sprinting swing, a non-axe weapon or another ability cast uses up the
				// armed status without a cleave.
				mStatus.cancel();
				mStatus = null;
			}
		}
		return true;
	}

	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		// Upgrade level 1 or higher picks the stronger speed status.
		TemporaryStatuses statuses = mUpgradeLevel >= 1 ? TemporaryStatuses.RUSHDOWN_SPEED_II : TemporaryStatuses.RUSHDOWN_SPEED_I;
		mStatus = data.addTemporaryStatus(statuses);
		mStatus.mEntity = player;
		mStatus.mTime = 60;
		mStatus.run();
		putOnCooldown();
		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Gain 60% movement speed instead.", 1);
		upgrades.addUpgrade("Rushdown will now knock back targets on hit and also launch you forward.", 2);
		// `onAbilityCast` implements this as 0.002 per point of the `MOVEMENT_SPEED` stat; the
		// bonus reads that stat, not the temporary status.
		upgrades.addUpgrade("Increase the damage of Rushdown by 0.2% per every 1% of movement speed the caster possesses. The movement speed gained from " +
				"Rushdown does not count.", 1);
		return upgrades;
	}

}
