/*
 * Charges a single hitscan bow shot. cast resets the shot multiplier to 1.2, applies the
 * CHARGED_SHOT_SPEED status and starts a one-tick timer that grows mDamage until the charge time
 * runs out. While that timer exists, onBowAutoShoot takes a full-force auto attack, cancels the
 * normal arrow, walks a ray forward and damages the living entities it meets. Any bow shot event
 * during the charge ends it, whether or not it fired. The timer's overridden cancel also ends the
 * speed status and clears mRunnable, so the timer and the status always stop together.
 */
package me.Ralvimex.abilities.weapons.bows;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.ArrowAutoAttackCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class ChargedShot extends Ability {
	/**
	 * A non-null value means a charge is active. onBowAutoShoot uses this as its only gate.
	 */
	private BukkitRunnable mRunnable = null;
	/**
	 * The current physical multiplier. The charging timer raises it, and each pierced target
	 * lowers it. cast sets it back to 1.2.
	 */
	private double mDamage = 1.2;
	
	public ChargedShot(Core plugin, Player player) {
		super(plugin, player);
		mId = "Phasing Shot";
		mName = "Charged Shot";
		mShortName = "ChS";
		mCooldown = 220;
		mWeapon = WeaponType.BOW;
		mCastable = true;
		mManaCost = 6;
		mDescription = "Loses 30% of your total movement speed for 6 seconds. Your next charged basic attack " +
					   "will fire off an arrow that travels instantaneously, dealing 120% damage. " +
					   "The shot gains 20% more damage for every second it's charged. " +
					   "Using another ability during this period will cancel this.";
	}
	
	@Override
	public boolean onBowAutoShoot(ArrowAutoAttackCastEvent event) {
		if (mRunnable != null) {
			// A shot below full force, or one that is not an auto attack, fires nothing here but
			// still falls through and ends the charge.
			if (event.isAutoAttack() && event.getNewForce() >= 1) {
				event.setCancelled(true);
				Player player = mPlayer;
				PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
				RPGWeapon weapon = data.getMainWeapon();
				World world = player.getWorld();
				Location loc = player.getLocation();
				world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5f, 0.85f);
				world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.5f, 0.85f);
				world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.5f, 1.1f);
				world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.5f, 0.85f);
				Vector dir = loc.getDirection();
				loc.add(0, 1.25, 0);
				List<LivingEntity> hit = new ArrayList<>();
				// getDirection gives a unit vector, so each step moves one block, and the ray
				// reaches twice the weapon's attack range. For example, range 10 gives 20
				// one-block steps.
				for (int i = 0; i < weapon.mAttackRange * 2; i++) {
					loc.add(dir);
					ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.3f, 15, loc, 40);
					ParticleEffect.FLAME.display(player, 0.15f, 0.15f, 0.15f, 0.05f, 3, loc, 40);
					ParticleEffect.CRIT.display(player, 0.05f, 0.05f, 0.05f, 0.05f, 8, loc, 40);
					ParticleEffect.SMOKE_NORMAL.display(player, 0.05f, 0.05f, 0.05f, 0.05f, 5, loc, 40);
					// A 1-block half-extent box is searched at every step. Boxes overlap between
					// steps, so the hit list stops the same entity from being damaged twice.
					for (Entity e : loc.getWorld().getNearbyEntities(loc, 1, 1, 1)) {
						if (hit.contains(e)) {
							continue;
						}
						if (Utils.canBeDamaged(player, e)) {
							LivingEntity le = (LivingEntity)e;
							ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte)0),
															  0f, 0f, 0f, 0.15f, 25, loc, 40);
							ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte)0),
															  0f, 0f, 0f, 0.15f, 40, loc, 40);
							// mDamage is passed as the physical multiplier with no magical part.
							// Level 3 passes 0.15 in the last numeric slot, which the upgrade text
							// calls Defense Penetration.
							data.abilityDamage(weapon, new double[] {mDamage, 0}, le, 2, 0.02,
											   false, 0, 0, mUpgradeLevel >= 3 ? 0.15 : 0, this);
							
							hit.add(le);
							// Piercing example, starting from 2.4: 2.4 then 2.25, then 2.1, and so
							// on. It never falls below the 0.5 floor.
							mDamage -= 0.15;
							if (mDamage < 0.5) {
								mDamage = 0.5;
							}
							// Below level 1 the search stops at the first target. The check after
							// the loop then ends the ray.
							if (mUpgradeLevel < 1) {
								break;
							}
						}
					}
					// && binds tighter than ||. A solid block always stops the ray, but having hit
					// something stops it only below level 1.
					if (loc.getBlock().getType().isSolid() || hit.size() > 0 && mUpgradeLevel < 1) {
						break;
					}
				}
			}
			// cancel runs the override, which also ends the speed status.
			mRunnable.cancel();
			mRunnable = null;
		}
		return true;
	}
	
	@Override
	public String cast() {
		mDamage = 1.2;
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		World world = player.getWorld();
		world.playSound(player.getLocation(), Sound.BLOCK_IRON_DOOR_OPEN, 1, 1.45f);
		world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.1f);
		
		// Both branches reach the same cap. At 20 ticks per second the timer adds damageCharge/20
		// each tick, so level 0 gives 120 ticks at 0.01 and level 2 gives 80 ticks at 0.015.
		// Either way the cap is 1.2 + 1.2 = 2.4.
		int time = mUpgradeLevel >= 2 ? 80 : 120;
		double damageCharge = mUpgradeLevel >= 2 ? 0.3 : 0.2;
		TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.CHARGED_SHOT_SPEED);
		status.mEntity = mPlayer;
		status.mTime = time;
		status.run();
		
		mRunnable = new BukkitRunnable() {
			// t counts ticks since the cast. Every 20th tick plays a stronger cue, and the timer
			// ends itself at the charge time.
			int t = 0;
			@Override
			public void cancel() {
				super.cancel();
				status.cancel();
				mRunnable = null;
			}
			@Override
			public void run() {
				t++;
				
				mDamage += (damageCharge / 20);
				Location loc = player.getLocation();
				ParticleEffect.CLOUD.display(player, 0f, 0f, 0f, 0.125f, 2, loc, 40);
				ParticleEffect.CRIT.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 2, loc.clone().add(0, 1, 0), 40);
				if (t % 20 == 0) {
					world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.15f);
					world.playSound(player.getLocation(), Sound.BLOCK_ENDER_CHEST_OPEN, 1, 1.5f);
					ParticleEffect.FLAME.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 15, player.getLocation().add(0, 1, 0), 40);
					ParticleEffect.CRIT.display(player, 0.4f, 0.4f, 0.4f, 0.3f, 45, player.getLocation().add(0, 1, 0), 40);
				}
				if (t >= time) {
					cancel();
				}
			}
		};
		mRunnable.runTaskTimer(mPlugin, 0, 1);
		
		// The cooldown starts at cast, not when the shot is fired.
		putOnCooldown();
		return null;
	}
	
	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Charged Shot pierces through enemies, but every passthrough reduces its damage by 15%, down to 50%.", 1);
		upgrades.addUpgrade("Reduce the maximum charge time by 2 seconds, but increase the damage per second of charge to 30%.", 2);
		upgrades.addUpgrade("Charged Shot now has 15% Defense Penetration.", 1);
		return upgrades;
	}
}
