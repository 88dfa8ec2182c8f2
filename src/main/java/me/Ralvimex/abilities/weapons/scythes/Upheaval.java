/*
 * Casts an upward scythe strike that damages and knocks up living targets in a forward cone, then
 * plays a short particle arc. cast reads the main weapon's attack range and uses it both for the
 * hit search and for the radius of the drawn arc. It hits every damageable entity whose direction
 * lies inside the cone. At upgrade level 2, it also grants a timed damage status if anything was
 * hit. The cooldown is applied only after the hits are dealt and the animation is scheduled.
 */
package me.Ralvimex.abilities.weapons.scythes;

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

public class Upheaval extends Ability {

	public Upheaval(Core plugin, Player player) {
		super(plugin, player);

		mId = "Upheaval";
		mName = "Upheaval";
		mShortName = "UP";
		// Cooldown in ticks: 20 * 8 is 160 ticks, eight seconds at 20 ticks per second.
		mCooldown = (20 * 8);
		mWeapon = WeaponType.SCYTHE;
		mCastable = true;
		mManaCost = 4;

		mDescription = "Perform a quick upward strike and knock up enemies slightly and dealing 90% physical damage.";
	}

	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();

		Location loc = player.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 18, player.getLocation(), 40);
		ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.65f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 0.8f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.0f, 0.7f);
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.25f);

		Vector dir = player.getEyeLocation().getDirection();
		dir.normalize();

		boolean hit = false;
		// Needs an equipped main weapon, whose attack range sets both the search box and the arc
		// radius.
		double range = weapon.mAttackRange;
		// Passed to KnockAway for every target hit.
		float magnitude = mUpgradeLevel >= 1 ? 0.8f : 0.7f;

		// The search box spans range horizontally and 4 blocks vertically around the feet, and the
		// dot test below narrows it to the front.
		for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
			if (Utils.canBeDamaged(player, e)) {

				Vector toMobVector = (e.getLocation().toVector().subtract(loc.toVector())).normalize();
				// Both vectors are unit length, so the dot product is the cosine of the angle
				// between them; above 0.2 keeps targets within about 78 degrees of the look
				// direction.
				if (dir.dot(toMobVector) > 0.2) {
					LivingEntity le = (LivingEntity) e;

					data.abilityPhysicalDamage(weapon, 0.9, le, this);

					hit = true;
					Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
					ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.7f, 20, l, 40);
					Utils.KnockAway(loc, le, 0, magnitude);
				}
			}
		}

		if(hit) {
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.45f);
			world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 0.8f);

			if(mUpgradeLevel >= 2) {
				// A new status is added on every cast that hits at level 2 or higher, each set to
				// 60 ticks.
				TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.UPHEAVAL_DAMAGE_BONUS);
				status.mEntity = player;
				status.mTime = 60;
				status.run();
			}
		}

		new BukkitRunnable() {
			// Start angle of the slice drawn this tick. It advances 40 degrees per tick, so frames
			// start at 30, 70 and 110, and the task cancels once d reaches 150, giving three
			// frames.
			double d = 30;
			@Override
			public void run() {

				for (double r = 1; r < range; r += 0.5) {
					// Each frame draws a 60-degree slice in 5-degree steps, 12 points per ring,
					// for rings from radius 1 up to just below range.
					for (double degree = d; degree < d + 60; degree += 5) {
						double radian1 = Math.toRadians(degree);
						Vector vec = new Vector(Math.cos(radian1) * r, 0,
								Math.sin(radian1) * r);
						// The flat arc is tilted 65 degrees about Z, then turned by the pitch and
						// yaw of loc with fixed offsets; loc was taken at cast time, so the arc
						// follows where the player faced then.
						vec = VectorUtils.rotateZAxis(vec, 65);
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 25);
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw() + 15);

						Location l = loc.clone().add(vec);
						ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.1f, 1, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.035f, 1, l, 40);

						// Only the outer ring, within one block of range, gets sweep particles.
						if (r >= range - 1) {
							ParticleEffect.SWEEP_ATTACK.display(player, 0.0f, 0.0f, 0.0f, 0, 1, l, 40);
						}
					}
				}

				d += 40;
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

		upgrades.addUpgrade("Increases the knockup magnitude of Upheaval.", 1);
		upgrades.addUpgrade("Successfully hitting an enemy with Upheaval will grant you 30% bonus damage to enemies who are in the air for 3 seconds.", 2);

		return upgrades;
	}

}
