/*
 * Casts a horizontal spear sweep that damages living targets in a forward cone; upgrades add
 * knockback, cooldown refunds and extra reach. cast sets the cooldown first. At upgrade level 2,
 * each hit then trims that cooldown by 10 ticks, and onAbilityDamage trims a further 40 ticks for
 * a critical ability hit. A four-frame particle arc is scheduled afterwards, drawn with the same
 * range as the hit search.
 */
package me.Ralvimex.abilities.weapons.spears;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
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

public class ArcSwing extends Ability {

	public ArcSwing(Core plugin, Player player) {
		super(plugin, player);

		mId = "Arc Swing";
		mName = "Arc Swing";
		mShortName = "ARC";
		mCooldown = (20 * 7);
		mWeapon = WeaponType.SPEAR;
		mCastable = true;
		mManaCost = 5;

		mDescription = "Sweeps your spear horizontally in a 180 degree arc, dealing 100% physical damage to enemies.";
	}

	@Override
	public boolean onAbilityDamage(AbilityDamageEvent event) {
		// At level 2, each critical ability damage event this ability receives cuts 40 ticks, two
		// seconds, off its cooldown.
		if(mUpgradeLevel >= 2 && event.isCrit()) {
			mPlugin.mCooldowns.updateCooldown(mPlayer, this, -40);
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
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 18, player.getLocation(), 40);
		ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.65f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 0.85f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.0f, 1.25f);

		Vector dir = player.getEyeLocation().getDirection();
		dir.normalize();

		// Level 3 adds one block to the weapon's reach, so a 3-block weapon sweeps 4 blocks; the
		// search box and the drawn arc both use this value.
		double range = weapon.mAttackRange + (mUpgradeLevel >= 3 ? 1 : 0);
		boolean hit = false;

		// Put on cooldown before the hits, so the refunds they give shorten this cooldown.
		putOnCooldown();
		for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
			if (Utils.canBeDamaged(player, e)) {
				Vector toMobVector = (e.getLocation().toVector().subtract(loc.toVector())).normalize();
				// The cosine test keeps targets within about 78 degrees either side of the look
				// direction, roughly a 157-degree cone.
				if (dir.dot(toMobVector) > 0.2) {
					LivingEntity le = (LivingEntity) e;

					data.abilityPhysicalDamage(weapon, 1, le, this);

					hit = true;
					Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
					ParticleEffect.CRIT.display(player, 0, 0, 0, 0.7f, 20, l, 40);

					if (mUpgradeLevel >= 1) {
						// Knockback and the per-hit refund both sit under the level 1 check, and
						// level 2 adds the refund; for example, three targets hit refund 30 ticks.
						Utils.KnockAway(loc, le, 0.3f, 0.425f);

						if(mUpgradeLevel >= 2) {
							// Reduce the cooldown by 0.5 seconds
							mPlugin.mCooldowns.updateCooldown(mPlayer, this, -10);
						}
					}
				}
			}
		}

		if (hit) {
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 0.8f);
		}

		new BukkitRunnable() {
			// Arc start angle. It advances 30 degrees per tick, giving frames at 30, 60, 90 and
			// 120 before the task cancels at 150, so four 60-degree slices span 30 to 180 degrees.
			double d = 30;
			@Override
			public void run() {
				for (double r = 1; r < range; r += 0.5) {
					for (double degree = d; degree < d + 60; degree += 5) {
						double radian1 = Math.toRadians(degree);
						Vector vec = new Vector(Math.cos(radian1) * r, 0,
								Math.sin(radian1) * r);
						// The arc is tilted only 15 degrees about Z and follows the cast-time
						// pitch and yaw with no offset, so it stays close to the player's facing
						// plane.
						vec = VectorUtils.rotateZAxis(vec, 15);
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

						Location l = loc.clone().add(vec);
						ParticleEffect.CRIT.display(player, 0, 0, 0, 0.1f, 1, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.1f, 1, l, 40);
						if (r >= range - 1) {
							// Sweep particles mark only the outer ring, within one block of range.
							ParticleEffect.SWEEP_ATTACK.display(player, 0.0f, 0.0f, 0.0f, 0, 1, l, 40);
						}
					}
				}

				d += 30;
				if (d >= 150) {
					this.cancel();
				}
			}

		}.runTaskTimer(mPlugin, 0, 1);

		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);

		upgrades.addUpgrade("Knockback enemies slightly on hit.", 1);
		upgrades.addUpgrade("Every target hit reduces the cooldown by 0.5 seconds.", 2);
		upgrades.addUpgrade("Extend the range of Arc Swing by 1 block.", 1);

		return upgrades;
	}

}
