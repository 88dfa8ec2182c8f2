/*
 * Runs a timed spin attack for axes. `cast` applies a slowness status and starts a per-tick task
 * that damages nearby enemies in pulses and draws two rotating slash trails, stopping after a set
 * number of ticks. The shared field `mRunnable` is non-null only while that task runs, and its
 * `cancel` override also ends the slowness and clears the field. Any ability cast other than an
 * auto attack ends the spin. At higher levels, recasting turns the spin into a frontal cleave and
 * incoming ability damage is reduced while spinning.
 */
package me.Ralvimex.abilities.weapons.axes;

import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.AbilityDamageEvent;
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

public class Whirlwind extends Ability {

	/**
	 * Shared across instances; used only to vary sound pitch.
	 */
	private static final Random RANDOM = new Random();
	private BukkitRunnable mRunnable = null;

	public Whirlwind(Core plugin, Player player) {
		super(plugin, player);
		mId = "Whirlwind";
		mName = "Whirlwind";
		mShortName = "WHIRL";
		mCooldown = 260;
		mWeapon = WeaponType.AXE;
		mCastable = true;
		mManaCost = 6;
		mDescription = "Spins in a circle for 3 seconds, losing 30% of your total movement speed and dealing 80% physical damage to all enemies to enemies within " +
				"range every .75 seconds. Casting another ability while this is active will cancel this.";
	}

	@Override
	public boolean onAbilityDamaged(AbilityDamageEvent event) {
		// Level 3 while spinning scales both damage parts by 0.8, so 50 physical becomes 40.
		if (mUpgradeLevel >= 3 && mRunnable != null) {
			event.setMagicalDamage(event.getMagicalDamage() * 0.8);
			event.setPhysicalDamage(event.getPhysicalDamage() * 0.8);
		}
		return true;
	}

	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		// Auto attacks keep the spin going; any other cast stops it through the `cancel` override.
		if (mRunnable != null && !event.isAutoAttack()) {
			mRunnable.cancel();
			mRunnable = null;
		}
		return true;
	}

	@Override
	public boolean onAbilityRecast() {
		// Returns true only when the cleave happens, false otherwise.
		if (mUpgradeLevel >= 2 && mRunnable != null) {
			final Player player = mPlayer;
			final PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
			RPGWeapon weapon = data.getMainWeapon();
			Location loc = player.getLocation().add(0.0, 1.25, 0.0);
			World world = loc.getWorld();
			ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.15f, 18, player.getLocation(), 40.0);
			ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.75f, 70, player.getLocation(), 40.0);
			world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 0.85f);
			world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_2, 1f, 1.1f);
			world.playSound(player.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 1f, 1.45f);
			world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.64f);
			Vector dir = player.getEyeLocation().getDirection().normalize();
			boolean hit = false;
			// Uses the weapon's reach as-is for both the search box and the animation radius.
			final double range = weapon.mAttackRange;
			for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4.0, range)) {
				if (Utils.canBeDamaged(player, e)) {
					Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
					// Same 78 degree frontal cone as the spin's target filter uses nowhere else:
					// only targets ahead are struck.
					if (dir.dot(toMobVector) > 0.2) {
						LivingEntity le = (LivingEntity) e;
						data.abilityDamage(weapon, new double[]{ 1.4, 0.0 }, le, 2.0, 0.02, true);
						Location l = le.getLocation().add(0.0, 1.0, 0.0);
						ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.125f, 10, l, 40.0);
						ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.65f, 30, l, 40.0);
						hit = true;
					}
				}
			}
			if (hit) {
				world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 0.75f);
				world.playSound(player.getLocation(), Sound.ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR, 1f, 0.75f);
			} else {
				world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_WEAK, 1f, 0.75f);
			}
			// Three-tick arc animation covering bands that start at 30, 70 and 110 degrees, tilted
			// 15 degrees.
			new BukkitRunnable() {
				double d = 30;
				@Override
				public void run() {
					for (double r = 1.0d; r < range; r += 0.5) {
						for (double degree = d; degree < d + 30.0; degree += 5.0) {
							double radian1 = Math.toRadians(degree);
							Vector vec = new Vector(Math.cos(radian1) * r, 0.0, Math.sin(radian1) * r);

							vec = VectorUtils.rotateZAxis(vec, 15.0);
							vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
							vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

							Location l = loc.clone().add(vec);
							ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.1f, 1, l, 40.0);
							// Smoke is drawn only on radii within 2 blocks of the edge, and sweep
							// particles only on the outermost ring.
							if (r >= range - 2.0) {
								ParticleEffect.SMOKE_NORMAL.display(player, 0f, 0f, 0f, 0.01f, 1, l, 40.0);
								if (r >= range - 0.5) {
									ParticleEffect.SWEEP_ATTACK.display(player, 0f, 0f, 0f, 0f, 1, l, 40.0);
								}
							}
						}
					}
					d += 40.0d;
					if (d >= 150.0) {
						this.cancel();
					}
				}
			}.runTaskTimer(mPlugin, 0, 1);
			// Ends the spin; the `cancel` override also removes the slowness and clears
			// `mRunnable`.
			mRunnable.cancel();
			return true;
		}
		return false;
	}

	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();
		World world = player.getWorld();
		double range = weapon.mAttackRange;
		Ability abil = this;
		// Duration in ticks of the every-tick task below, 90 with upgrade level 1 and 60 without;
		// it also sets the slowness duration.
		int duration = mUpgradeLevel >= 1 ? 90 : 60;
		TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.WHIRLWIND_SLOWNESS);
		status.mEntity = player;
		status.mTime = duration;
		status.run();
		mRunnable = new BukkitRunnable() {
			int t = 0;
			double rotation = 0.0;
			double radius = range;
			double y = 0.0;

			// Overridden so that every way the spin stops (timeout, recast, another cast) also
			// ends the slowness and marks the spin as over.
			@Override
			public void cancel() {
				super.cancel();
				status.cancel();
				mRunnable = null;
			}

			@Override
			public void run() {
				Location loc = player.getLocation();
				// Damage pulses fall on ticks 0, 15, 30 and 45 for a 60-tick spin, which is 4
				// hits, and on 0 through 75 for 90 ticks, which is 6 hits.
				if (t % 15 == 0) {
					// Bukkit's `getNearbyEntities` leaves out the player itself.
					for (Entity e : player.getNearbyEntities(range, 3.0, range)) {
						if (Utils.canBeDamaged(player, e)) {
							LivingEntity entity = (LivingEntity) e;
							data.abilityDamage(weapon, new double[]{ 0.8, 0.0 }, entity, 2.0, 0.1, false, 0.0, abil);
							Location l = entity.getLocation().add(0.0, 1.0, 0.0);
							ParticleEffect.SMOKE_NORMAL.display(player, 0f, 0f, 0f, 0.2f, 30, l, 40.0);
						}
					}
				}
				t++;

				boolean sound = false;
				// Two slashes per tick, each advancing rotation by 15 degrees, so 30 degrees per
				// tick. The height offset 1 + sin(y) rises and falls between 0 and 2 as y grows by
				// 0.15.
				for (int i = 0; i < 2; i++) {
					double radian = Math.toRadians(rotation);
					// Shifts loc from the feet to the slash tip; the loop below walks l in 0.4
					// steps for at most 100 steps and stops once it is within 0.5 of that tip.
					loc.add(Math.cos(radian) * radius, 1.0 + (Math.sin(y)), Math.sin(radian) * radius);
					Location l = loc.clone().add(0.0, 1.0, 0.0);
					Vector dir = Utils.getDirectionTo(loc, l).multiply(0.4);
					for (int j = 0; j < 100; j++) {
						l.add(dir);
						ParticleEffect.CRIT.display(player, 0.1f, 0.1f, 0.1f, 0.05f, 2, l, 40.0);
						ParticleEffect.SMOKE_NORMAL.display(player, 0.1f, 0.1f, 0.1f, 0.05f, 1, l, 40.0);
						if (l.distance(loc) <= 1.0) {
							ParticleEffect.SWEEP_ATTACK.display(player, 0f, 0f, 0f, 0f, 1, l, 40.0);
						}
						if (l.distance(loc) < 0.5) {
							break;
						}
					}
					ParticleEffect.SWEEP_ATTACK.display(player, 0f, 0f, 0f, 0f, 1, loc, 40.0);
					ParticleEffect.CRIT.display(player, 0.3f, 0.3f, 0.3f, 0.4f, 15, loc, 40.0);
					// The flag keeps the sounds to once per tick instead of once per slash; pitch
					// varies from 0.8 to 1.3 and from 0.7 to 1.2.
					if (!sound) {
						world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.8f + RANDOM.nextFloat() * 0.5f);
						world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1f, 0.7f + RANDOM.nextFloat() * 0.5f);
						sound = true;
					}
					// Undoes the offset with the same angle and height, so the next slash starts
					// from the feet again and offsets never pile up.
					loc.subtract(Math.cos(radian) * radius, 1.0 + (Math.sin(y)), Math.sin(radian) * radius);
					rotation += 15.0;
					y += 0.15;
				}
				// Ends after duration ticks; t has already been incremented, so a 60-tick spin
				// stops on its 60th run.
				if (t >= duration) {
					this.cancel();
				}
			}
		};
		// Runs every tick with no delay; the cooldown starts at cast, not when the spin ends.
		mRunnable.runTaskTimer(mPlugin, 0, 1);
		putOnCooldown();
		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Increase spin duration to 4.5 seconds.", 1);
		upgrades.addUpgrade("Casting Whirlwind again while spinning causes you to end the skill with a powerful frontal cleave dealing 140% physical damage.", 2);
		// Implemented by `onAbilityDamaged`, which applies while `mRunnable` is set.
		upgrades.addUpgrade("While spinning take 20% less physical damage.", 1);
		return upgrades;
	}

}
