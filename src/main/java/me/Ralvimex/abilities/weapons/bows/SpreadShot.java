/*
 * Fires a fan of seven arrows from the bow in one cast, each aimed by adding a yaw-only offset
 * from rotateYAxis to the player's look direction. cast spawns every arrow at once and gives each
 * a SpecializedProjectile impact snippet that deals scaled ability damage. It also starts a
 * per-tick particle trail for each arrow, then puts the ability on cooldown. mUpgradeLevel turns
 * on piercing at 1, a second charge at 2 through refreshAbilityProperties, and knockback at 3.
 */
package me.Ralvimex.abilities.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.apache.commons.math3.util.FastMath;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SpreadShot extends Ability {

	//make sure never to have two abilities with the same id, otherwise you messed up
	
	public SpreadShot(Core plugin, Player player) {
		super(plugin, player);
		mId = "Spread Shot";
		mName = "Spread Shot";
		mShortName = "SprSh";
		mCooldown = 140;
		mWeapon = WeaponType.BOW;
		mCastable = true;
		mManaCost = 4;
		mDescription = "Instantaneously fires 7 arrows in a cone shape, each dealing 60% physical damage.";
	}

	@Override
	public void refreshAbilityProperties() {
		// Sets the current charges as well as the maximum, so each refresh also refills them.
		if (mUpgradeLevel >= 2) {
			mMaxCharges = 2;
			mCharges = 2;
		} else {
			mMaxCharges = 1;
			mCharges = 1;
		}
	}
	
	public boolean mCasting = false;
	
	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();
		
		player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1f, 1.25f);
		player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1f, 1f);
		player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1f, 0.75f);
		
		// Yaw offsets in degrees, 10 apart, giving a 60-degree fan centred on the aim.
		int[] angles = {- 30, - 20, - 10, 0, 10, 20, 30};
		Location loc = player.getLocation();
		Vector dir = loc.getDirection();
		Location arLoc = loc.clone().add(0, 1.5, 0);	
		// Horizontal unit vector of the player's yaw with pitch forced to 0, used as the base that
		// each offset is measured from.
		Vector play = new Location(loc.getWorld(), 0, 0, 0, loc.getYaw(), 0).getDirection().normalize();
		for (int angle : angles) {
			
			Vector vel;
			if (angle != 0) {
		 		// The offset is the rotated heading minus the unrotated one, added to the full
		 		// look direction so the pitch is kept. When looking level, dir equals play, so dir
		 		// plus the offset is just the rotated heading: angle 30 gives an arrow turned
		 		// exactly 30 degrees from the aim.
		 		vel = rotateYAxis(play, angle);
		 		vel.multiply(Math.sqrt(vel.getX() * vel.getX() + vel.getZ() * vel.getZ()));
		 		vel.subtract(play);
		 		vel = dir.clone().add(vel).normalize();
			} else {
				vel = dir.clone();
			}
	 		
			// Spawned 1.5 blocks above the feet and half a block along its own heading, so the
			// arrows of the fan start apart from each other.
			final Arrow arrow = (Arrow) loc.getWorld().spawn(arLoc.clone().add(vel.clone().multiply(0.5)), Arrow.class);
			arrow.setShooter(player);
			// Unit velocity, so every arrow in the fan travels at the same speed whatever the
			// length of its offset.
			arrow.setVelocity(vel.clone().normalize());
			arrow.setPierceLevel(mUpgradeLevel >= 1 ? 3 : 0);
			
			AutoAttackBow.amplifyArrow(arrow, 1, 1);
			
			SpecializedProjectile sProj = new SpecializedProjectile(arrow);
			sProj.setImpact(new CodeSnip() {
	            @Override
	            public void runOnTarget(Entity entity) {
	            	if (entity instanceof LivingEntity) {
	            		if (Utils.canBeDamaged(player, entity)) {
	            			// The multiplier drops by 0.05 per recorded pierce: 0.6 before any
	            			// pierce, 0.5 once sProj.pierces is 2.
	            			data.abilityDamage(weapon, new double[] {0.6 - 0.05 * sProj.pierces, 0}, (LivingEntity)entity, 2, 0.02, false);
	            			if (mUpgradeLevel >= 3) {
	            				Utils.KnockAway(arrow.getLocation(), (LivingEntity)entity, 0.25f, 0.25f);
	            			}
	            		}
	            	}
	            }
	        });
			
			// Runs every tick from the spawn tick, drawing a crit particle at the arrow until it
			// lands or is no longer valid or alive.
			new BukkitRunnable() {
				
				@Override
				public void run() {		
					
					ParticleEffect.CRIT.display(player, 0, 0, 0, 0, 1, arrow.getLocation(), 40);
					
					if (arrow.isOnGround() || !arrow.isValid() || arrow.isDead() || arrow == null) {
						cancel();
					}
					
				}
			}.runTaskTimer(Core.getInstance(), 0, 1);
		}
		
		putOnCooldown();

		return null;
	}
	
	
	/**
	 * Rotates vec about the Y axis by cwAngle degrees and returns a new horizontal unit vector
	 * with the y component dropped. For example, (1, 0, 0) gives (0, 0, 1) at 90 and (0, 0, -1) at
	 * -90.
	 */
	public static Vector rotateYAxis(Vector vec, double cwAngle) {
	    double c, s, t;
	    cwAngle = FastMath.toRadians(cwAngle);
	    s = FastMath.sin(cwAngle);
	    c = FastMath.cos(cwAngle);
	    t = vec.getX() * c + vec.getZ() * -s;
	    
	    return new Vector(t, 0, vec.getX() * s + vec.getZ() * c).normalize();
	}
	
	@Override
	public AbilityUpgrade getUpgrades() {
		// The entries' texts follow the mUpgradeLevel thresholds 1, 2 and 3 that cast and
		// refreshAbilityProperties test.
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Spread Shot arrows can pass through enemies 3 times, but each passthrough reduces the arrow’s damage by 5%."
				, 1);
		upgrades.addUpgrade("Gain a 2nd charge of Spread Shot."
				, 2);	
		upgrades.addUpgrade("Spread Shot now knocks back enemies slightly on hit."
				, 1);	
		return upgrades;
	}

}
