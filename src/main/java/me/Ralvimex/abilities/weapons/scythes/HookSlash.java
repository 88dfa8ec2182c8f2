/*
 * Implements a scythe hook ability. cast plays the cast effects, then damages and pulls each
 * damageable entity inside a forward cone, and buffs the player once if anything was hit. It draws
 * the swept arc with a two-tick particle task plus a one-off cloud edge, and only then puts the
 * ability on cooldown. Upgrade levels widen the reach, add the buff and strengthen the pull.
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

public class HookSlash extends Ability {

	public HookSlash(Core plugin, Player player) {
		super(plugin, player);
		mId = "Seizing Slash";
		mName = "Seizing Slash";
		mShortName = "SEIZ";
		mCooldown = 160;
		mWeapon = WeaponType.SCYTHE;
		mCastable = true;
		mManaCost = 3;
		mDescription = "Thrust your scythe forward and pull it towards you," + " pulling all mobs in an arc towards you"
				+ " and dealing 90% physical damage. This has an additional base range of 2 blocks";
	}

	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();
		// This origin is about chest height: the cone test and all arc particles are measured from
		// it, while the entity search is centred on the feet.
		Location loc = player.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
		ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.85f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.8f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.9f);
		Vector dir = player.getEyeLocation().getDirection().normalize();
		// For example, an attack range of 3 gives 5 blocks, or 6 from upgrade 1.
		double range = weapon.mAttackRange + (mUpgradeLevel >= 1 ? 3 : 2);
		// A negative magnitude passed to KnockAway gives the pull the description names; upgrade 3
		// raises its size from 1.4 to 1.5.
		float magnitude = mUpgradeLevel >= 3 ? -1.5f : -1.4f;
		boolean hit = false;
		for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
			if (Utils.canBeDamaged(player, e)) {
				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
				// Both vectors have unit length, so this keeps entities within about 78 degrees of
				// the aim. An entity straight ahead scores 1, while one square to the side scores
				// 0 and is skipped.
				if (dir.dot(toMobVector) > 0.2) {
					LivingEntity le = (LivingEntity) e;
					data.abilityPhysicalDamage(weapon, 0.9, le, this);
					hit = true;
					Utils.KnockAway(player.getLocation(), le, magnitude, 0.325f);
				}
			}
		}
		// The sounds and buff run once per cast, however many entities were hit.
		if (hit) {
			world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 0.75f, 1.4f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 0.75f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 0.75f, 1.5f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 0.75f, 0.85f);
			if (mUpgradeLevel >= 2) {
				TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.HOOK_SLASH_ATTACK_SPEED);
				status.mEntity = player;
				// 80 is the buff length that the upgrade text gives as 4 seconds.
				status.mTime = 80;
				status.run();
			}
		}
		new BukkitRunnable() {
			// d is the start angle of a 60-degree band. The first tick draws 30 to 90, the second
			// 90 to 150; then d reaches 150 and the task ends, so the arc appears over two ticks.
			double d = 30;

			@Override
			public void run() {
				// Fills the arc from radius 1 out to just under range, 0.5 apart; the last block
				// of radii also gets sweep particles.
				for (double r = 1; r < range; r += 0.5) {
					for (double degree = d; degree < d + 60; degree += 5) {
						double radian1 = Math.toRadians(degree);
						// Angles lie in the XZ plane centred on 90 degrees, the +Z axis. The point
						// is tilted 15 degrees about Z, then turned by the pitch and yaw stored in
						// loc at cast, so the arc faces the cast-time aim.
						Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
						vec = VectorUtils.rotateZAxis(vec, 15);
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
						Location l = loc.clone().add(vec);
						ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.035f, 1, l, 40);
						if (r >= range - 1) {
							ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, l, 40);
						}
					}
				}
				d += 60;
				if (d >= 150) {
					this.cancel();
					return;
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
		// pLoc lies 3 blocks along the aim, and every cloud particle gets the same half-length
		// direction from the eyes toward it.
		Location pLoc = loc.clone().add(dir.clone().multiply(3));
		for (double degree = 30; degree < 150; degree += 5) {
			double radian1 = Math.toRadians(degree);
			Vector vec = new Vector(Math.cos(radian1) * range, 0, Math.sin(radian1) * range);
			vec = VectorUtils.rotateZAxis(vec, 15);
			vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
			vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
			Location l = loc.clone().add(vec);
			Vector to = Utils.getDirectionTo(player.getEyeLocation(), pLoc).multiply(0.5);
			for (int i = 0; i < 2; i++) {
				ParticleEffect.CLOUD.display(player, (float) to.getX(), (float) to.getY(), (float) to.getZ(), 0.5f, 0, l,
						40);
			}
		}
		// The cooldown is set last, and no step in this cast adjusts it afterwards.
		putOnCooldown();
		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Increase the additional base range of Seizing Slash to 3 blocks.", 1);
		upgrades.addUpgrade("Successfully hitting an enemy with Seizing Slash will buff "
				+ "you with Reaper's Frenzy, granting 20% Attack Speed for 4 seconds.", 2);
		upgrades.addUpgrade("Seizing Slash will now pull harder.", 1);
		return upgrades;
	}

}
