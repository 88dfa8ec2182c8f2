/*
 * Bow ability that picks a target point up to 12 blocks along the player's aim, plays a launch
 * effect of cosmetic arrows fired upward, and 20 ticks later rains arrows on that point. cast does
 * the aiming and the launch effect, then schedules rainArrows. rainArrows runs a one-tick timer
 * that spawns falling spectral arrows for show, while a separate area sweep deals the damage. The
 * sweep's hit list limits each entity to one hit per 16 ticks. mUpgradeLevel sets the radius, the
 * slow status and the duration.
 */
package me.Ralvimex.abilities.weapons.bows;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.apache.commons.math3.util.FastMath;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Volley extends Ability {

	public Volley(Core plugin, Player player) {
		super(plugin, player);
		mId = "Volley";
		mName = "Volley";
		mShortName = "VOL";
		mCooldown = 300;
		mWeapon = WeaponType.BOW;
		mCastable = true;
		mManaCost = 8;
		mDescription = "Targets the location you're looking at and fires a barrage of arrows into the sky. After 0.5 seconds, begins raining down arrows on that location in an 5 block radius for 4.5 seconds, dealing 55% physical damage. Enemies can only be hit every 0.8 seconds.";
	}

	/**
	 * Shared by every Volley for arrow positions, arrow counts and sound pitch.
	 */
	private static final Random RANDOM = new Random();
	
	/**
	 * Starts the rain centred on loc; the Location passed in is moved and restored in place each
	 * tick.
	 */
	public void rainArrows(RPGWeapon weapon, Location loc) {
		
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		World world = loc.getWorld();
		
		world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.5f, 0.85f);
		world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.5f, 0.85f);
		
		// Spawn half-width is 6 blocks from level 1, else 4; the damage box and the cloud ring use
		// one block more.
		int rainRadius = mUpgradeLevel >= 1 ? 6 : 4;
		// Length in ticks of the one-tick timer below: 130 at level 3, else 70.
		int duration = (int) (mUpgradeLevel >= 3 ? 130 * (1) : 70 * (1));
		
		new BukkitRunnable() {
			
			int minimum = - rainRadius;
			int maximum = rainRadius;
			int t = 0;
			
			List<UUID> hit = new ArrayList<UUID>(); //UUIDs of those that have been hit by rain - avoid double hit
			double radius = rainRadius + 1;
			
			double rotation = 0;
			
			@Override
			public void run() {
				
				t ++;
				
				// Turns the cloud ring by 4 degrees per tick.
				rotation += 4;
				
				// Five cloud particles at 60-degree steps from the current rotation, on a circle
				// of radius rainRadius + 1. Each offset is added to loc and then subtracted, so
				// loc ends each step unchanged.
				for (int i = 0; i < 5; i ++) {
					double radian = FastMath.toRadians(i * 60 + rotation);
					loc.add(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
					ParticleEffect.CLOUD.display(player, 0, 0, 0, 0, 1, loc, 40);
					loc.subtract(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
 				}
  
				world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.5f, 1.1f + RANDOM.nextFloat() * 0.5f);
				// The bound is redrawn on each check, so 4 to 6 arrows are spawned per tick.
				for (int i = 0; i < 4 + RANDOM.nextInt(3); i ++) {
					// nextInt(2R) minus R plus a fraction gives an offset in [-R, R); with R = 4
					// that is -4 up to just under 4.
					double x = RANDOM.nextInt(maximum - minimum) + minimum + RANDOM.nextDouble();
					double z = RANDOM.nextInt(maximum - minimum) + minimum + RANDOM.nextDouble();
					
					Location l = loc.clone().add(x, 15, z);
					
					int tries = 0;
			  		// Steps down through solid blocks. Reaching the target's height resets l to
			  		// the top and counts a try; after 15 tries the arrow spawns wherever l is.
			  		while (l.getBlock().getType().isSolid()) {
			  			l.subtract(0, 1, 0);
			  			if (l.getY() <= loc.getY()) {
			  				l = loc.clone().add(x, 15, z);
			  				tries++;
			  				if (tries >= 15) {
			  					break;
			  				}
			  			}
			  		}
			  		
			  		ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.05f, 1, l, 40);
					ParticleEffect.CRIT.display(player, 0, 0, 0, 0.35f, 6, l, 40);
					
					// Falls straight down at 1.75 blocks per tick. Its impact snippet is empty, so
					// the rain's damage comes from the sweep below.
					SpectralArrow arrow = (SpectralArrow) l.getWorld().spawn(l, SpectralArrow.class);
					arrow.setVelocity(new Vector(0,-1.75,0));
					arrow.setShooter(mPlayer);
					
					SpecializedProjectile sProj = new SpecializedProjectile(arrow);
					sProj.setImpact(new CodeSnip() {
        	            @Override
        	            public void run() {}
        	        });
				}
				
				// Damage starts 10 ticks into the rain and is checked every tick over a cube of
				// half-width radius around loc.
				if (t >= 10) {		
					for (Entity e : loc.getWorld().getNearbyEntities(loc, radius, radius, radius)) {
						// Entities still on the hit list are skipped, which caps each one at one
						// hit per 16 ticks.
						if (!hit.contains(e.getUniqueId()) && Utils.canBeDamaged(player, e)) {
							data.abilityPhysicalDamage(weapon, 0.55, (LivingEntity)e);
							if (mUpgradeLevel >= 2) {

								TemporaryStatus status = null;
								// Reuses an existing VOLLEY_SLOW on the target by resetting its
								// time to 20, so repeat hits extend the slow rather than adding a
								// second one.
								for (TemporaryStatus s : mPlugin.mStatusManager.getStatuses((LivingEntity)e)) {
									if (s.mLinkedStatus != null && s.mLinkedStatus == TemporaryStatuses.VOLLEY_SLOW) {
										status = s;
										break;
									}
								}
								if (status != null) {
									status.mTime = 20;
								} else {
					            	EntityData eData = mPlugin.mEntityManager.getEntityData((LivingEntity)e);
					            	if (eData != null) {
					            		status = eData.addTemporaryStatus(TemporaryStatuses.VOLLEY_SLOW);
						            	status.mApplier = player;
						        		status.mEntity = (LivingEntity)e;
						        		status.mTime = 20;
						        		status.run();
					            	}
				            	}
				            }		
							// Removed again 16 ticks later, which makes the entity open to damage
							// once more.
							hit.add(e.getUniqueId());
							new BukkitRunnable() {
								
								@Override
								public void run() {
									hit.remove(e.getUniqueId());
								}
								
							}.runTaskLater(mPlugin, 16);
						}
					}
				}
		        if (t >= duration) {
		        	cancel();
		        }
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}
	
	@Override
	public String cast() {
		Player player = mPlayer;
		Location loc = player.getEyeLocation();
		Vector dir = loc.getDirection().multiply(0.5);
		World world = loc.getWorld();
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();
		boolean cancel = false;
		
		// Marches up to 24 half-block steps (12 blocks) from the eyes. It stops at the first
		// damageable entity or one step back from a solid block.
		for (int i = 0; i < 24; i ++) {
			loc.add(dir);
			ParticleEffect.CRIT.display(player, 0.1f, 0.1f, 0.1f, 0, 2, loc, player);
			for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
				if (Utils.canBeDamaged(player, e)) {
					cancel = true;
					// Targets the entity's own location rather than the point the ray reached.
					loc = e.getLocation();
					break;
				}
			}
			if (cancel) {
				break;
			}
			if (loc.getBlock().getType().isSolid()) {
				loc.subtract(dir);
				break;
			}
		}
		
		ParticleEffect.CRIT.display(player, 0.1f, 0.1f, 0.1f, 0.75f, 70, loc, player);
		ParticleEffect.CLOUD.display(player, 0.1f, 0.1f, 0.1f, 0.125f, 30, loc, player);
		
		List<SpectralArrow> arrows = new ArrayList<SpectralArrow>();
		// Launch effect that runs at ticks 0 to 5, firing 15 upward cosmetic arrows each time. It
		// runs six times because the cancel check comes before the spawning, and cancel() does not
		// end the current run.
		new BukkitRunnable() {
			int t = 0;
			@Override
			public void run() {
								
				if (t >= 5) {
					cancel();
				}
				
				Location loc = player.getLocation();
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.135f, 30, loc, 40);
				ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.15f, 70, loc, 40);
				ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 60, loc, 40);
				world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.5f, 1.25f);
				world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.5f, 1f);
				world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.5f, 1.4f);
				world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 1.85f);
				world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.5f, 1f);
				
				for (int i = 0; i < 15; i ++) {				
					// Random horizontal drift of 0 to 0.75 on x and z, with a steep upward push of
					// 2.
					Vector vel = new Vector(FastMath.random() * 0.75, 2, FastMath.random() * 0.75);
					SpectralArrow arrow = (SpectralArrow) world.spawn(player.getLocation().add(0, 2.25, 0), SpectralArrow.class);
					arrow.setVelocity(vel);
					arrows.add(arrow);
				}
				
				t ++;
			}
		}.runTaskTimer(mPlugin, 0, 1);
		
		// Removes the cosmetic arrows 15 ticks after the cast.
		new BukkitRunnable() {
			@Override
			public void run() {
				for (SpectralArrow arrow : arrows) {
					arrow.remove();
				}
				arrows.clear();
			}
		}.runTaskLater(mPlugin, 15);
		
		// Copied so the rain gets its own Location, since rainArrows adds to and subtracts from it
		// each tick.
		Location l = loc.clone();
		// The rain begins 20 ticks after the cast.
		new BukkitRunnable() {		
			@Override
			public void run() {
				rainArrows(weapon, l);
			}
		}.runTaskLater(mPlugin, 20);
		
		putOnCooldown();
		
		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Increase the radius of Volley to 7 blocks."
				, 1);
		upgrades.addUpgrade("Enemies hit by Volley lose 10% of their total movement speed for 1 second."
				, 2);	
		upgrades.addUpgrade("Increase the duration of Volley to 6.5 seconds."
				, 1);
		return upgrades;
	}

}
