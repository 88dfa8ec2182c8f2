/*
 * Spear ability that strikes every qualifying entity in front of the caster at once on cast, then
 * plays a two-frame downward arc of particles. Targets come from a box around the player and are
 * kept only if they lie roughly in the player's facing. Upgrades raise damage on airborne targets,
 * push airborne targets through Utils.KnockAway and give the caster a timed status after any hit.
 * Damage and effects are all settled inside cast before the animation runnable is scheduled and
 * the cooldown starts.
 */
package me.Ralvimex.abilities.weapons.spears;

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

public class PlungingStrike extends Ability {
	
	public PlungingStrike(Core plugin, Player player){
		super(plugin, player);
		mId = "Plunging Strike";
		mName = "Plunging Strike";
		mShortName = "PLUNG";
		mCooldown = 160;
		mWeapon = WeaponType.SPEAR;
		mCastable = true;
		mManaCost = 4;
		mDescription = "Aim your spear upward and swings downwards in an arc, dealing 110% physical damage to enemies and knocking them down.";
	}
	
	@Override
	public String cast(){
		final Player player = mPlayer;
		final PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		final RPGWeapon weapon = data.getMainWeapon();
		// Origin at about chest height, used both for the facing test and as the pivot of the arc
		// animation.
		Location loc = player.getLocation().add(0, 1.15, 0);
		final World world = loc.getWorld();
		
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
		ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.65f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.85f);
		world.playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1, 1.25f);
		
		Vector dir = player.getEyeLocation().getDirection().normalize();
		boolean hit = false;
		double range = weapon.mAttackRange;
		// The box reaches range blocks on each horizontal side and 4 up and down, centred on the
		// player's feet rather than on loc.
		for(Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)){
			if(Utils.canBeDamaged(player, e)){
				// Unit vector from loc to the target's feet; a dot product above 0.2 keeps targets
				// within about 78 degrees (acos 0.2) of the view direction.
				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
				if(dir.dot(toMobVector) > 0.2){
					LivingEntity le = (LivingEntity) e;
					// The multiplier is 1.2 by default; airborne targets get 1.5 once upgrade 1 is
					// owned.
					data.abilityPhysicalDamage(weapon, (le.isOnGround() || mUpgradeLevel < 1 ? 1.2 : 1.5), le, this);
					
					hit = true;
					
					Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.125f, 12, l, 40);
					ParticleEffect.CRIT.display(player, 0, 0, 0, 0.7f, 20, l, 40);
					
					// Upgrade 2 applies only to targets that are off the ground at the moment of
					// the hit.
					if(mUpgradeLevel >= 2 && !le.isOnGround()){
						Utils.KnockAway(loc, le, 0, -0.825f);
					}
				}
			}
		}
		
		if(hit){
			world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1.25f, 1.1f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.45f);
			world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 0.8f);
			if(mUpgradeLevel >= 3){
				// Upgrade 3 gives the caster a status with mTime 60 and starts it here, once per
				// cast however many targets were hit.
				TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.PLUNGING_STRIKE_SPEED);
				status.mEntity = player;
				status.mTime = 60;
				status.run();
			}
		}
		
		new BukkitRunnable(){
			// Starting angle of the current animation frame; each tick draws a 60-degree slice in
			// 5-degree steps, then moves it on.
			double d = 30;
			@Override
			public void run(){
				// Radii run from 1 to below range in half-block steps: for range 3 that is 1, 1.5,
				// 2 and 2.5, with sweep particles at 2 and 2.5 only.
				for(double r = 1; r < range; r += 0.5){
					for(double degree = d; degree < (d + 60); degree += 5){
						double radian1 = Math.toRadians(degree);
						Vector vec = new Vector(Math.cos(radian1) * r, 0.0, Math.sin(radian1) * r);
						// The flat ring is tilted by a fixed -70 about Z, then turned by the saved
						// pitch (offset by 25) and yaw of loc, so the arc matches where the player
						// looked at cast time.
						vec = VectorUtils.rotateZAxis(vec, -70);
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 25);
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
						Location l = loc.clone().add(vec);
						ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.1f, 1, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(player, 0f, 0f, 0f, 0.1f, 1, l, 40);
						if(r >= (range - 1)){
							ParticleEffect.SWEEP_ATTACK.display(player, 0f, 0f, 0f, 0f, 1, l, 40);
						}
					}
				}
				d += 60;
				// d takes 30, then 90, then 150, so exactly two frames are drawn (30 to 85 and 90
				// to 145 degrees) before the task cancels.
				if(d >= 150){
					this.cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
		
		putOnCooldown();
		return null;
	}
	
	@Override
	public AbilityUpgrade getUpgrades(){
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Hitting enemies that are currently airborne increases the base damage by 30%.", 1);
		upgrades.addUpgrade("A successful hit on an airborne target stuns them for 1.5 seconds when they hit the ground.", 2);
		upgrades.addUpgrade("Applies Plunging Rushdown you, granting 15% movement speed for 3 seconds after using Plunging Strike.", 1);
		return upgrades;
	}
}
