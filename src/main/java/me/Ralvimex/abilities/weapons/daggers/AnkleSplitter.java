/*
 * Implements an instant dagger slash. cast() damages and slows every damageable entity within
 * weapon range that lies in front of the player. It plays impact sounds if anything was struck,
 * then draws the sweeping arc as a short per-tick particle animation. Damage and slow are applied
 * immediately; the animation is only visual. Upgrade level 1 lengthens the slow and level 3 raises
 * the crit chance.
 */
package me.Ralvimex.abilities.weapons.daggers;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class AnkleSplitter extends Ability {

	public AnkleSplitter(Core plugin, Player player) {
		super(plugin, player);
		mId = "Ankle Splitter";
		mName = "Ankle Splitter";
		mShortName = "ANK";
		mCooldown = 140;
		mWeapon = WeaponType.DAGGER;
		mCastable = true;
		mManaCost = 4;
		mDescription = "Slashes your dagger in a wide horizontal arc, dealing 115% physical damage and reducing the enemy's total movement speed by 35% for 3 seconds.";
	}

	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();
		// Chest-height origin, used for the front test and as the arc's center.
		Location loc = player.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
		ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.4f);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.35f);
		Vector dir = player.getEyeLocation().getDirection().normalize();
		double range = weapon.mAttackRange;
		// Slow length in ticks: 60, or 80 from upgrade level 1.
		int duration = mUpgradeLevel >= 1 ? 80 : 60;
		// Crit chance passed to abilityDamage: 0.02, or 0.07 from upgrade level 3.
		double crit = 0.02 + (mUpgradeLevel >= 3 ? 0.05 : 0);
		boolean hit = false;
		// The box query is centered on the feet and reaches range blocks horizontally and 4 blocks
		// vertically in each direction.
		for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
			if (Utils.canBeDamaged(player, e)) {
				// Unit vector from the chest origin to the entity's feet. With dir also of unit
				// length, the dot product is the cosine of the angle between them, so the test
				// below keeps entities within about 78 degrees of the look direction.
				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
				// Only hit entities roughly in front of the player
				if (dir.dot(toMobVector) > 0.2) {
					LivingEntity le = (LivingEntity) e;
					// Physical multiplier 0.9 and no magic damage.
					data.abilityDamage(weapon, new double[] {0.9, 0}, le, 2, crit, false);
					hit = true;
					Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
					ParticleEffect.CRIT.display(player, 0, 0, 0, 0.7f, 20, l, 40);
					
					EntityData eData = mPlugin.mEntityManager.getEntityData(le);
					// Entities tracked by the entity manager get the ANKLE_SPLITTER_SLOW status.
					// Others fall back to vanilla Slowness at amplifier 1 for the same number of
					// ticks.
					if (eData != null) {
						TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.ANKLE_SPLITTER_SLOW);
						status.mEntity = le;
						status.mTime = duration;
						status.mApplier = player;
						status.run();
					} else le.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, duration, 1));
				}
			}
		}
		// Impact sounds play once per cast, however many entities were hit.
		if (hit) {
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 0.75f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
		}
		// Each tick draws a 60-degree slice of the arc starting at d, at radii from 1 up to just
		// under range in 0.5 steps.
		new BukkitRunnable() {
			
			double d = 30;
			
			@Override
			public void run() {
				for (double r = 1; r < range; r += 0.5) {
					for (double degree = d; degree < d + 60; degree += 5) {
						double radian1 = Math.toRadians(degree);
						Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
						// A fixed Z tilt, followed by the cast pitch and yaw, orients the flat arc
						// along the player's view.
						vec = VectorUtils.rotateZAxis(vec, 195);
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
						Location l = loc.clone().add(vec);
						ParticleEffect.CRIT.display(player, 0, 0, 0, 0.1f, 1, l, 40);
						ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(160, 0, 0), 1), 0, 0, 0, 0.1f, 1, l, 40);
						// d is always a multiple of 30, so this test passes on every tick and
						// sweep particles mark the outermost ring each time.
						if (d % 10 == 0 && r >= range - 0.5) {
							ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, l, 40);
						}
					}
				}
				d += 30;
				// d takes the values 30, 60, 90 and 120, so the arc is drawn over four ticks and
				// covers 30 to 180 degrees.
				if (d >= 150) {
					cancel();
				}
			}
			
		}.runTaskTimer(mPlugin, 0, 1);
		
		putOnCooldown();
		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Increase the duration of the Movement Speed Reduction to 4 seconds.", 1);
		upgrades.addUpgrade("On critical hits, stun enemies for 1 second.", 2);
		upgrades.addUpgrade("Increases the Critical Strike Chance by 5%.", 1);
		return upgrades;
	}

}
