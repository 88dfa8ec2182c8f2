/*
 * Performs two frontal axe swings per cast. cast runs the first swing at once and schedules the
 * second swing a number of ticks later, computed from the weapon's attack speed. Each swing
 * damages living targets inside a cone in front of the player and draws a three-tick arc of
 * particles. From upgrade level 1, the hits map counts the swings that land on each entity during
 * one cast; an entity hit twice gets a temporary damage-bonus status. Casting any other ability
 * before the second swing cancels it.
 */
package me.Ralvimex.abilities.weapons.axes;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityCastEvent;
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

public class CrossSlash extends Ability {

	/**
	 * Per-cast hit counts by entity id. cast clears the map, and it is filled only from upgrade
	 * level 1.
	 */
	private Map<UUID, Integer> hits = new HashMap<UUID, Integer>();
	private BukkitRunnable mRunnable = null;
	
	public CrossSlash(Core plugin, Player p) {
		super(plugin, p);
		mId = "Cross Slash";
		mName = "Cross Slash";
		mShortName = "CROS";
		mCooldown = 180;
		mWeapon = WeaponType.AXE;
		mCastable = true;
		mManaCost = 4;
		
		mDescription = "Instantly swings your axe diagonally, then follows it up with another swing that occurs" +
				" at 1.5x your attack speed. Each attack deals 115% physical damage.";
	}
	
	@Override
	public boolean onAbilityCast(AbilityCastEvent e) {
		if (mRunnable != null && e.isAutoAttack() == false) {
			mRunnable.cancel();
			mRunnable = null;
		}
		return true;
	}
	
	/**
	 * The range is the weapon's attack range, used for both the horizontal search box and the arc
	 * radius. flipped only changes the tilt of the drawn arc.
	 */
	private void swing(Player p, PlayerData data, double range, boolean flipped, RPGWeapon weapon) {
		Location loc = p.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();
		
		ParticleEffect.EXPLOSION_NORMAL.display(p, 0F, 0F, 0F, 0.15F, 18, p.getLocation(), 40.0);
		ParticleEffect.CRIT.display(p, 0F, 0F, 0F, 0.75F, 40, p.getLocation(), 40.0);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.80f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.80f);
		
		Vector dir = p.getEyeLocation().getDirection().normalize();
		
		boolean hit = false;
		
		double crit = 0.02 + (mUpgradeLevel >= 3 ? 0.05 : 0);
		// The box is centred on the player's feet and reaches 4 blocks vertically, while the cone
		// test below measures from chest height.
		for (Entity e : loc.getWorld().getNearbyEntities(p.getLocation(), range, 4, range)) {
			if (Utils.canBeDamaged(p, e)) {
				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
				// A dot product above 0.2 between two unit vectors keeps targets within about 78
				// degrees of where the player looks.
				if (dir.dot(toMobVector) > 0.2) {
					LivingEntity le = (LivingEntity) e;
					data.physicalDamage(weapon, 1.15, le, 2, crit);
					if (mUpgradeLevel >= 1) {
						Integer hitCount = hits.get(le.getUniqueId());
						if (hitCount == null) {
							hitCount = 1;
						} else {
							hitCount++;
						}
						EntityData eData = mPlugin.mEntityManager.getEntityData(le);
						// The status is applied only on a second or later hit and only if the
						// entity has entity data; the count is stored either way.
						if (hitCount >= 2 && eData != null) {
							TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.CROSS_SLASH_DAMAGE_BONUS);
							status.mEntity = le;
							status.mTime = 80;
							status.run();
						}
						hits.put(le.getUniqueId(), hitCount);
					}
					hit = true;
					Location l = e.getLocation().add(0, e.getHeight() / 2.0, 0);
					ParticleEffect.CRIT.display(p, 0F, 0F, 0F, 0.7F, 30, l, 40.0);
				}
			}
		}
		
		if (hit) {
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 1.15f);
		}
		new BukkitRunnable() {
			
			// The start angle of the arc; each tick draws a 60-degree span. It advances 30, 70,
			// 110 and then stops, so the arc lasts three ticks.
			double d = 30;
			
			@Override
			public void run() {
				for (double r = 1; r < range; r += 0.5) {
					for (double degree = d; degree < d + 60; degree += 5) {
						double radian1 = Math.toRadians(degree);
						Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
						// The Z rotation tilts the arc diagonally (220 or 310 degrees), then pitch
						// and yaw align it with the look direction captured when the swing
						// started.
						vec = VectorUtils.rotateZAxis(vec, 180 + (flipped ? 130 : 40));
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
						Location l = loc.clone().add(vec);
						ParticleEffect.CRIT.display(p, 0F, 0F, 0F, 0.1F, 1, l, 40.0);
						// Smoke marks the outer 1.5 blocks and sweep particles mark the outermost
						// 0.5, drawn every 10 degrees.
						if (r >= range - 1.5) {
							ParticleEffect.SMOKE_NORMAL.display(p, 0F, 0F, 0F, 0.05F, 1, l, 40.0);
							if (r >= range - 0.5 && degree % 10 == 0) {
								ParticleEffect.SWEEP_ATTACK.display(p, 0F, 0F, 0F, 0F, 1, l, 40.0);
							}
						}
					}
				}
				
				d += 40;
				
				if (d >= 150) {
					this.cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}
	
	@Override
	public String cast() {
		hits.clear();
		
		Player p = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(p.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();
		World world = p.getWorld();
		
		world.playSound(p.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.0f);
		
		// The range, data and weapon are captured here, so the delayed second swing uses the same
		// weapon and range as the first.
		final double range = weapon.mAttackRange;
		
		swing(p, data, range, false, weapon);
		
		// The 1.5x attack speed value goes to getAttackSpeedTime. From upgrade level 2 the result
		// is scaled by 0.7 and truncated to an int; for example, 20 becomes 14.
		final int time = (int) (RPGWeapon.getAttackSpeedTime(weapon.mAttackSpeed * 1.5) * (mUpgradeLevel >= 2 ? 0.7 : 1));
		
		mRunnable = new BukkitRunnable() {
			
			int t = 0;
			
			@Override
			public void run() {
				t++;
				ParticleEffect.CRIT.display(p, 0.4F, 0.4F, 0.4F, 0F, 2, p.getLocation().add(0, 1, 0), 40.0);
				if (t >= time) {
					this.cancel();
					swing(p, data, range, true, weapon);
					// Clearing the handle after the second swing stops a later cast from
					// cancelling an already finished task.
					mRunnable = null;
				}
			}
			
		};
		mRunnable.runTaskTimer(mPlugin, 0, 1);
		
		putOnCooldown();
		return null;
	}
	
	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Enemies hit by both slashes become crippled, causing them to take 15% more damage for 4 seconds.", 1);
		
		upgrades.addUpgrade("Reduce the time in between slashes by 30%.", 2);
		
		upgrades.addUpgrade("Increase Cross Slash Critical Strike Chance by 5%.", 1);
		return upgrades;
	}

}
