/*
 * Leaps the player backwards and then turns a limited number of quick shots into custom arrows.
 * cast sets the shot count, pushes the player back and applies a 40-tick EVASIVE_SHOT_ATTACK_SPEED
 * status held in mStatus. onBowAutoShoot acts only while shots remain, that status still has time
 * and the event is a quickshot. It launches an arrow whose impact code deals 1.2 physical damage,
 * and it draws a trail each tick until the arrow lands. mStatus is shared by the shot window and
 * the level-3 on-hit extension, so hits lengthen the window for the remaining shots.
 */
package me.Ralvimex.abilities.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.events.ArrowAutoAttackCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class EvasiveShot extends Ability {
	/**
	 * The active attack-speed status. Its remaining time also bounds when shots are converted.
	 */
	private TemporaryStatus mStatus;
	
	/**
	 * The converted shots still left. It is set in cast and counted down per shot fired, not per
	 * hit.
	 */
	private int mShots = 0;
	
	public EvasiveShot(Core plugin, Player player) {
		super(plugin, player);
		mId = "Evasive Shot";
		mName = "Evasive Shot";
		mShortName = "EvS";
		mCooldown = 200;
		mWeapon = WeaponType.BOW;
		mCastable = true;
		mManaCost = 6;
		mDescription = "Leaps backwards a small distance. For the next 2 seconds, gain 25% attack speed and your next 3 normal Bow shots will deal 120% physical melee damage.";
	}
	
	@Override
	public boolean onBowAutoShoot(ArrowAutoAttackCastEvent event) {
		if (mShots > 0 && mStatus.mTime > 0 && event.isQuickshot()) {
			Player player = mPlayer;
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
			RPGWeapon weapon = data.getMainWeapon();
			
			Vector dir = player.getLocation().getDirection().normalize();
			Location loc = player.getEyeLocation().add(dir);
			ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.5f, 20, loc, 40);
			
			player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1, 1.3f);
			
			Arrow arrow = player.launchProjectile(Arrow.class);
			Vector vel = arrow.getVelocity();
			// Velocity scales with attack range. For example, range 15 gives 0.065 * 15 = 0.975 of
			// the default launch speed.
			arrow.setVelocity(vel.multiply(0.065 * weapon.mAttackRange));
			
			// Inside the anonymous CodeSnip, `this` would be the snip, so the ability is captured
			// here for the cooldown call.
			Ability abil = this;
			
			SpecializedProjectile sProj = new SpecializedProjectile(arrow);
			sProj.setImpact(new CodeSnip() {
				@Override
				public void runOnTarget(Entity entity) {
					if (entity instanceof LivingEntity && Utils.canBeDamaged(player, entity)) {
						LivingEntity e = (LivingEntity)entity;
						data.abilityPhysicalDamage(weapon, 1.2, e);
						if (mUpgradeLevel >= 2) {
							// Every landed hit at level 2 and above passes -20 to the cooldown
							// tracker for this ability.
							mPlugin.mCooldowns.updateCooldown(mPlayer, abil, -20);
							if (mUpgradeLevel >= 3) {
								// A live status is extended by 40 ticks. Otherwise a new 40-tick
								// one is created and stored in mStatus.
								if (mStatus != null && mStatus.mTime > 0) {
									mStatus.mTime += 40;
								} else {
									mStatus = data.addTemporaryStatus(TemporaryStatuses.EVASIVE_SHOT_ATTACK_SPEED);
									mStatus.mEntity = player;
									mStatus.mTime = 40;
									mStatus.run();
								}
							}
						}
					}
				}
			});
			
			// Draws a trail every tick at the arrow's position. It stops and removes the arrow
			// once it is invalid, dead or on the ground.
			new BukkitRunnable() {
				@Override
				public void run() {
					ParticleEffect.CRIT.display(player, 0.1f, 0.1f, 0.1f, 0.05f, 2, arrow.getLocation(), 40);
					if (arrow == null || !arrow.isValid() || arrow.isDead() || arrow.isOnGround()) {
						cancel();
						arrow.remove();
					}
				}
			}.runTaskTimer(mPlugin, 0, 1);
			
			mShots--;
			// The last shot ends the status early, even if time remains.
			if (mShots <= 0) {
				mStatus.cancel();
				mStatus = null;
			}
		}
		return true;
	}

	@Override
	public String cast() {
		// Level 2 raises the charges to 5, matching the upgrade text.
		mShots = mUpgradeLevel >= 2 ? 5 : 3;
		Player player = mPlayer;
		World world = player.getWorld();
		Location loc = player.getLocation();
		// The direction is flattened to horizontal and reversed, then scaled to 1.5 with a fixed
		// 0.5 upward push.
		Vector dir = loc.getDirection().setY(0).normalize().multiply(-1);
		Utils.setVelocity(player, dir.multiply(1.5).setY(0.5));
		
		ParticleEffect.CLOUD.display(player, 0f, 0f, 0f, 0.125f, 30, loc, 40);
		ParticleEffect.SMOKE_NORMAL.display(player, 0f, 0f, 0f, 0.125f, 60, loc, 40);
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65f);
		world.playSound(loc, Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.65f);
		world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.8f);
		
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		mStatus = data.addTemporaryStatus(TemporaryStatuses.EVASIVE_SHOT_ATTACK_SPEED);
		mStatus.mEntity = player;
		mStatus.mTime = 40;
		if (mUpgradeLevel >= 1) {
			// Level 1 raises the status level to 2, which the upgrade text ties to 15% physical
			// damage.
			mStatus.mLevel = 2;
		}
		mStatus.run();
		
		putOnCooldown();
		return null;
	}
	
	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Gain 15% physical damage for 2 seconds on use.", 1);
		upgrades.addUpgrade("Applies the damage bonus to your next 5 normal shots. Each shot that hits a target reduces the cooldown of Evasive Shot by 1 second.", 2);
		upgrades.addUpgrade("Each arrow that hits a target gives you 15% movement speed for 2 seconds. " +
						    "If this effect is already up, the duration is increased by 2 seconds.", 1);
		return upgrades;
	}
}
