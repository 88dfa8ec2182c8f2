/*
 * Turns axe auto attacks into forward-lunging cleaves for a five-second window after a cast.
 * cast() opens the window by creating a temporary status and resetting the swing counter.
 * onAbilityCast then intercepts every later cast while the window runs: an axe auto attack is
 * cancelled and replaced by a cleave, and any other cast closes the window. The fifth cleave also
 * closes it. onAbilityDamaged reads the same status to scale damage events to 80% at upgrade level
 * 1 or higher, so mStatus and mAttacks are the state that all three methods share.
 */
package me.Ralvimex.abilities.weapons.axes;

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

public class WildAdvance extends Ability {

	/**
	 * The window counts as active only while this is non-null and its mTime is above zero, and
	 * every check here tests both conditions.
	 */
	private TemporaryStatus mStatus = null;
	
	/**
	 * Counts cleaves done in the current window. cast() resets it, it picks the upgraded damage
	 * for the last swings, and its parity picks the tilt of the telegraph arc.
	 */
	private int mAttacks = 0;
	
	public WildAdvance(Core plugin, Player player) {
		super(plugin, player);
		
		mId = mName = "Wild Advance";
		mShortName = "WiA";
		
		mCooldown = 300;
		
		mWeapon = WeaponType.AXE;
		mCastable = true;
		mManaCost = 9;
		
		mDescription = "For the next 5 seconds, increase your attack speed by 55%, " + 
		"and enhance your next 5 basic attacks to cleave all enemies in front of you " + 
		"dealing 95% physical damage and launching you forward. Using another skill while swinging " + 
		"will cancel Wild Advance. If you have Massive active, Wild Advance will take priority.";
	}

	@Override
	public boolean onAbilityDamaged(AbilityDamageEvent event) {
		// At upgrade 1 or higher with the window open, both damage parts are scaled, so 50
		// physical becomes 40.
		if(mUpgradeLevel >= 1 && mStatus != null && mStatus.mTime > 0) {
			event.setMagicalDamage(event.getMagicalDamage() * 0.8);
			event.setPhysicalDamage(event.getPhysicalDamage() * 0.8);
		}
		
		return true;
	}

	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		// While the window is open, every cast event is handled here: it either becomes a cleave
		// or it ends the window in the else branch.
		if(mStatus != null && mStatus.mTime > 0) {
			Player player = mPlayer;
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
			RPGWeapon weapon = data.getMainWeapon();
			
			if(event.isAutoAttack() && weapon.mWeapon == WeaponType.AXE) {
				// Cancelling the auto attack stops the normal swing, so the cleave below replaces
				// it.
				event.setCancelled(true);
				
				Location loc = player.getLocation().add(0, 1.15D, 0);
				World world = loc.getWorld();
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0F, 0F, 0F, 0.15F, 18, player.getLocation(), 40);
				ParticleEffect.CRIT.display(player, 0F, 0F, 0F, 0.75F, 70, player.getLocation(), 40);
				world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.85F);
				world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.64F);
				
				Vector dir = player.getEyeLocation().getDirection().normalize();
				// Y is forced to 0.25 before renormalizing, which gives the lunge some upward lift
				// even when the player looks down. The vector is then scaled to length 0.65.
				Vector vel = dir.clone().setY(0.25D).normalize().multiply(0.65);
				Utils.setVelocity(player, vel);
				
				// Targets are searched in a box reaching this far horizontally and 4 blocks
				// vertically.
				double range = weapon.mAttackRange + 0.5;
				boolean hit = false;
				double damage = 0.95;
				// mAttacks holds the number of swings already done, so with the upgrade the fourth
				// swing (mAttacks 3) uses 1.05 and the fifth (mAttacks 4) uses 1.15. The first
				// three swings stay at 0.95.
				if(mAttacks >= 3 && mUpgradeLevel >= 1) {
					if(mAttacks >= 4) damage = 1.15;
					else damage = 1.05;
				}
				
				for(Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
					if(Utils.canBeDamaged(player, e)) {
						Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
						// Cone test between the normalized look direction and the direction from
						// chest height to the target. A dot product above 0.2 means the target is
						// within roughly 78 degrees of where the player looks.
						if(dir.dot(toMobVector) > 0.2) {
							LivingEntity le = (LivingEntity)e;
							data.abilityDamage(weapon, new double[] {damage, 0}, le, 2, 0.02, false, 0, this);
							Location l = le.getLocation().add(0, 1, 0);
							ParticleEffect.EXPLOSION_NORMAL.display(player, 0F, 0F, 0F, 0.125F, 10, l, 40);
							ParticleEffect.CRIT.display(player, 0F, 0F, 0F, 0.65F, 30, l, 40);
							hit = true;
							
							if(mUpgradeLevel >= 2)
								Utils.KnockAway(loc, le, 0.33F, 0.4F);
						}
					}
				}
				
				if(hit) {
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.75F);
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 1);
					// The 2 mana is granted once per swing that hit anything, not once per target.
					if(mUpgradeLevel >= 3)
						data.updateMana(2);
				} else {
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_WEAK, 1, 0.75F);
				}

				// Effect telegraph
				new BukkitRunnable() {
					// Start angle of the 30-degree slice drawn on each run. Starting at 30 and
					// stopping at 150 gives four runs, which sweep a 120-degree arc.
					double d = 30;
					
					@Override
					public void run() {
						for(double r = 1D; r < range; r += 0.5) {
							for (double degree = d; degree < d + 30; degree += 5) {
								double radian1 = Math.toRadians(degree);
						        Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
						        // mAttacks is read when the task runs rather than captured, so the
						        // tilt follows whatever value the field holds at that time.
						        vec = VectorUtils.rotateZAxis(vec, mAttacks % 2 == 0 ? 15 : -15);
						        // The flat arc is rotated by the pitch and yaw stored in loc, so
						        // it follows the look direction at the moment of the swing.
						        vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
				        		vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
	
				        		Location l = loc.clone().add(vec);
				        		ParticleEffect.CRIT.display(player, 0F, 0F, 0F, 0.1F, 1, l, 40);
				        		// Points within the last block of reach also get a cloud particle
				        		// to mark the edge of the cleave.
				        		if(r >= range - 1)
				        			ParticleEffect.CLOUD.display(player, 0F, 0F, 0F, 0.015F, 1, l, 40);
					        }
						}
						
						d += 30;
						if(d >= 150)
							cancel();
					}
				}.runTaskTimer(mPlugin, 0, 1);
				
				mAttacks++;
				// The item cooldown of one attack-speed period gates how soon the next cleave can
				// come.
				player.setCooldown(weapon.mMaterial, weapon.getAttackSpeedTime());
				if(mAttacks >= 5) {
					mStatus.cancel();
					mStatus = null;
				}
			} else {
				// Any cast that is not an axe auto attack ends the window without a cleave.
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
		
		// On a recast during an active window, the old status is cancelled before a new one is
		// made, so two never run at once.
		if(mStatus != null && mStatus.mTime > 0) {
			mStatus.cancel();
			mStatus = null;
		}
		
		mStatus = data.addTemporaryStatus(TemporaryStatuses.WILD_ADVANCE_ATTACK_SPEED);
		mStatus.mEntity = player;
		// 5 * 20 = 100 ticks, which is five seconds at 20 ticks per second.
		mStatus.mTime = 5 * 20;
		mStatus.run();
		mAttacks = 0;
		
		putOnCooldown();
		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		// The upgrades are listed in the order of the mUpgradeLevel thresholds checked above: 1
		// for the swing damage, 2 for knockback and 3 for the mana refund.
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		
		upgrades.addUpgrade("Increase the damage of the last 2 swings to 105% and 115% respectively.", 1);
		upgrades.addUpgrade("Wild Advance’s swings knock back targets on hit now.", 2);
		upgrades.addUpgrade("On successful hits, you regain 2 mana.", 1);
		
		return upgrades;
	}

}
