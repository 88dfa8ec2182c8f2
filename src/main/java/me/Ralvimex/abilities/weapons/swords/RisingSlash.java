/*
 * Implements a castable sword ability that damages and launches enemies in front of the player,
 * lifts the player on a hit, and arms short follow-up bonuses. cast does the hit, effects and
 * cooldown; on a hit at upgrade 1 it raises mSpeed for 20 ticks, and at upgrade 2 it starts the
 * damage-bonus status kept in mStatus. onAbilityDamage spends them: the flag becomes a speed
 * status on the next ability damage, and the bonus is cancelled after the next non-melee ability
 * damage.
 */
package me.Ralvimex.abilities.weapons.swords;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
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

public class RisingSlash extends Ability {
	/**
	 * Damage-bonus status started by an upgraded hit; null when none is armed or once it has been
	 * spent.
	 */
	private TemporaryStatus mStatus;
	
	/**
	 * True during the 20-tick window after an upgraded hit in which the next ability damage grants
	 * the speed status.
	 */
	private boolean mSpeed = false;
	
	public RisingSlash(Core plugin, Player player) {
		super(plugin, player);
		
		mId = "Rising Slash";
		mName = "Rising Slash";
		mShortName = "RiS.";
		
		mCooldown = 160;
		
		mWeapon = WeaponType.SWORD;
		
		mCastable = true;
		
		mManaCost = 5;
		
		mDescription = "Slashes in an upwards arc, dealing 100% Physical Damage"
					+ " and knocking you and enemies hit upward.";
	}
	
	@Override
	public boolean onAbilityDamage(AbilityDamageEvent event) {
		// Clearing the flag first means one speed status per window, even if several damage events
		// arrive.
		if(mSpeed) {
			mSpeed = false;

			Player player = mPlayer;
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
			TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.RISING_SLASH_SPEED);
			status.mEntity = player;
			
			status.mTime = 80;
			
			status.run();
		}
		
		// Melee damage leaves the bonus in place; any other ability damage spends it.
		if(mStatus != null &&
				!event.isMelee()) {
			// The status is copied into the runnable because mStatus is nulled just below;
			// cancelling a tick later keeps it in place for the rest of the current tick.
			new BukkitRunnable() {
				TemporaryStatus status = mStatus;
				public void run() {
					status.cancel();
				}
			}.runTaskLater(mPlugin, 1L);
			
			mStatus = null;
		}
		
		return true;
	}
	
	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();
		
		Location loc = player.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();
		
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
		ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.65f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 0.85f);
		
		Vector dir = player.getEyeLocation().getDirection().normalize();
		
		boolean hit = false;
		
		for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), 4, 4, 4)) {
			if (Utils.canBeDamaged(player, e)) {
				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
				
				// A dot product above 0.2 keeps targets within about 78 degrees of the look
				// direction; a mob straight to the side gives 0 and is skipped.
				if (dir.dot(toMobVector) > 0.2) {
					LivingEntity le = (LivingEntity) e;
					data.abilityPhysicalDamage(weapon, 1.0, le, this);
					
					hit = true;
					Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.125f, 12, l, 40);
					ParticleEffect.CRIT.display(player, 0, 0, 0, 0.7f, 20, l, 40);
					Utils.KnockAway(loc, le, -0.5f, 0.825f);
				}
			}
		}
		
		if (hit) {
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
			world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);
			world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.7f);
			
			// The launch is almost pure lift: 0.015 along the flattened look direction plus 0.78
			// upward.
			Utils.setVelocity(player, 
					dir.clone().setY(0).normalize().multiply(0.015).add(new Vector(0, 0.78, 0)));
			
			if(mUpgradeLevel >= 1) {
				// The flag is raised after the damage loop, so this cast's own hits come before
				// it.
				mSpeed = true;
				
				new BukkitRunnable() {
					public void run() {
						mSpeed = false;
					}
				}.runTaskLater(mPlugin, 20L);
			}
			
			if(mUpgradeLevel >= 2) {
				mStatus = TemporaryStatuses.RISING_SLASH_DAMAGE_BONUS.getStatus();
				
				mStatus.mEntity = player;
				mStatus.mTime = 20;
				mStatus.run();
			}
		}
		
		// Draws the arc over two ticks: d is 30, then 90, each tick covering 60 degrees in
		// 5-degree steps at radii 1 to 3.5, with clouds on the outer two radii; after the second
		// tick d reaches 150 and the task stops.
		new BukkitRunnable() {
			double d = 30;
			public void run() {
				for (double r = 1; r < 4; r += 0.5) {
					for (double degree = d; degree < d+60; degree += 5) {
			            double radian1 = Math.toRadians(degree);
			            Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
			            vec = VectorUtils.rotateZAxis(vec, 65);
			            vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 25);
			            vec = VectorUtils.rotateYAxis(vec, loc.getYaw() + 15);
			            
			            Location l = loc.clone().add(vec);
			            ParticleEffect.CRIT.display(player, 0, 0, 0, 0.1f, 1, l, 40);
			            if (r >= 3) {
			            	ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.015f, 1, l, 40);
			            }
					}
				}
				d += 60;
				if (d >= 150) {
					this.cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
		
		putOnCooldown();
		
		return null;
	}
	
	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		
		upgrades.addUpgrade("Your next damaging ability within the next 1 second will grant Quick Followup, which will "
				+ "give you 12% Movement Speed for 4 seconds", 1);
		upgrades.addUpgrade("Your next damaging ability within the next 1 second will deal 15% more Ability Damage", 2);
		
		return upgrades;
	}
}
