/*
 * Implements a sword skill whose work happens in cast(). cast() plays effects at the player and
 * drives the player downward when airborne. It then damages every damageable entity in a 4-block
 * box that lies roughly ahead of the look direction, and starts a per-tick task that draws the
 * slash arc. Upgrade level unlocks three extras inside cast(): higher mid-air damage, slamming
 * airborne targets downward, and an attack-speed status after a mid-air hit. getUpgrades() only
 * supplies the text shown for each level.
 */
package me.Ralvimex.abilities.weapons.swords;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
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

public class FallingSlash extends Ability {

	/**
	 * Tests whether the block 0.1 below the player's feet is solid, so standing on a non-solid
	 * block such as water or tall grass counts as airborne.
	 */
	private boolean isOnGround() {
		
		return mPlayer.getLocation().subtract(0,0.1,0).getBlock().getType().isSolid();
		
	}
	
	/**
	 * Fills the inherited descriptor fields; the 120% in the description matches the 1.2
	 * multiplier chosen in cast().
	 */
	public FallingSlash(Core plugin, Player player) {
		super(plugin, player);

		mId = "Falling Slash";
		mName = "Falling Slash";
		mShortName = "FaS";
		mCooldown = 140;
		mWeapon = WeaponType.SWORD;
		mCastable = true;
		mManaCost = 4;
		mDescription = "Slashes in a downwards arc, dealing 120% physical damage. Using this skill mid-air causes you to accelerate towards the ground.";
		
	}

	/**
	 * Runs once per cast and returns null; hit detection and damage happen at once, while the
	 * visual arc is spread over the next ticks by a scheduled task.
	 */
	@Override
	public String cast() {
		
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();
		// Chest-height anchor used as sound origin, facing-test origin, knockback source and arc
		// pivot; its pitch and yaw are captured now, so the arc keeps the cast-time facing even if
		// the player turns afterward.
		Location loc = player.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();
		
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40f);
		ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40f);
		
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.65f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 0.85f);
		world.playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1f, 1.25f);
		
		Vector dir = player.getEyeLocation().getDirection().normalize();
		boolean hit = false;
		// Mid-air with upgrade 1 or higher deals 1.5, otherwise 1.2. The player does not move until
		// the next tick, so every isOnGround read in this cast sees the same state.
		double damage = (!isOnGround() && mUpgradeLevel >= 1) ? 1.5 : 1.2;
		
		if (!isOnGround()) {
			
			// The pull is almost straight down: horizontal facing is flattened, normalised and
			// scaled to 0.015, then -0.8 is added to Y, so looking due east gives a velocity of
			// (0.015, -0.8, 0).
			Utils.setVelocity(player, dir.clone().setY(0).normalize().multiply(0.015).add(new Vector(0, -0.8, 0)));
			
		}
		
		// The query is a box reaching 4 blocks each way from the feet, not a sphere, so a target
		// near a corner can be up to about 6.9 blocks away.
		for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), 4, 4, 4)) {

			if (Utils.canBeDamaged(player, e)) {

				// A dot product above 0.2 keeps targets within about 78 degrees of the look
				// direction, since cos 78° is roughly 0.2.
				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

				// Only hit mobs roughly in front of the player
				if (dir.dot(toMobVector) > 0.2) {

					LivingEntity le = (LivingEntity) e;
					// Every qualifying target gets the same multiplier chosen before the loop; hit
					// records whether at least one was struck, gating the impact sounds and
					// upgrade 3.
					data.abilityPhysicalDamage(weapon, damage, le, this);
					hit = true;
					
					Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.125f, 12, l, 40f);
					ParticleEffect.CRIT.display(player, 0, 0, 0, 0.7f, 20, l, 40f);
					
					// Upgrade 2 only affects targets that are airborne when hit; KnockAway
					// receives the chest anchor and the values 0 and -0.825.
					if (mUpgradeLevel >= 2 && !le.isOnGround()) {
						
						Utils.KnockAway(loc, le, 0, -0.825f);
						
					}

				}

			}

		}
		
		if (hit) {
			
			world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1.25f, 1.1f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
			world.playSound(loc, Sound.ENTITY_PLAYER_BIG_FALL, 1.25f, 0.5f);
			world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);
			
			// Needs both a hit and an airborne cast; the status lasts 4 * 20 = 80 ticks, which is
			// 4 seconds at 20 ticks per second.
			if (mUpgradeLevel >= 3 && !isOnGround()) {
				
				// The status is given its owner and duration before run() starts it.
				TemporaryStatus status = TemporaryStatuses.FALLING_SLASH_ATTACK_SPEED.getStatus();
				status.mEntity = player;
				status.mTime = 4 * 20;
				status.run();
				
			}
			
		}
		
		// Draws the slash over two runs: d starts at 30, each run sweeps a 60-degree band in
		// 5-degree steps for radii 1 to 3.5 (72 points), then d grows by 60; after the second run
		// d is 150 and the task cancels itself.
		new BukkitRunnable() {
			
			double d = 30;
			
			@Override
			public void run() {
				
				for (double r = 1; r < 4; r += 0.5) {
					
					for (double degree = d; degree < d + 60; degree += 5) {
						
						double radian1 = Math.toRadians(degree);
						Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
						// Rotation order matters: each point on the flat circle is tilted about Z
						// by a fixed -70, then about X by the cast pitch offset by 25, then turned
						// about Y by the cast yaw.
						vec = VectorUtils.rotateZAxis(vec, -70);
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 25);
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
						Location l = loc.clone().add(vec);
						ParticleEffect.CRIT.display(player, 0, 0, 0, 0.1f, 1, l, 40f);
						
						// Cloud particles mark only the outer rim, radii 3 and 3.5.
						if (r >= 3) {
							
							ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.015f, 1, l, 40f);
							
						}
						
					}
					
				}
				
				d += 60;
				
				if (d >= 150) {
					
					cancel();
					
				}
				
			}
			
		}.runTaskTimer(mPlugin, 0, 1);
		
		// The cooldown starts whether or not anything was hit.
		putOnCooldown();
		
		return null;
		
	}

	/**
	 * Only builds display text; the effects come from the mUpgradeLevel checks in cast().
	 */
	@Override
	public AbilityUpgrade getUpgrades() {

		AbilityUpgrade upgrades = new AbilityUpgrade(this);

		upgrades.addUpgrade("Using this skill mid-air increases its base damage to 150% physical damage", 1);
		upgrades.addUpgrade("Using this skill on a mid-air target slams them to the ground and stuns them for 1.5 seconds", 2);
		upgrades.addUpgrade("Successfully hitting a target with this skill while in midair will grant you Falling Fury, increasing your attack speed by 30% for 4 seconds.", 1);
		
		return upgrades;

	}

}
