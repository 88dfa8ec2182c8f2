/*
 * Implements a scythe dash-and-spin ability. cast damages each damageable entity in a box around
 * the player and hops them forward, raising the hop while airborne from upgrade 2. It then starts
 * a per-tick task that draws a ring of particle beams. refreshAbilityProperties sets the charge
 * count from the upgrade level, and getUpgrades supplies the three upgrade texts.
 */
package me.Ralvimex.abilities.weapons.scythes;

import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class HatefulTwirl extends Ability {

	/**
	 * True when the block 0.1 below the player's feet is solid; cast uses it only to decide the
	 * airborne boost.
	 */
	private boolean isOnGround() {
		return mPlayer.getLocation().subtract(0, 0.1, 0).getBlock().getType().isSolid();
	}

	private static final Random RANDOM = new Random();

	public HatefulTwirl(Core plugin, Player player) {
		super(plugin, player);
		mId = "Hateful Twirl";
		mName = "Hateful Twirl";
		mShortName = "TWI";
		mCooldown = 140;
		mWeapon = WeaponType.SCYTHE;
		mCastable = true;
		mManaCost = 5;
		mDescription = "Dash forward slightly and spins your"
				+ " scythe in a horizontal circle dealing 95% physical damage. This skill has 2 charges.";
	}

	/**
	 * Sets both the maximum and the current charges, so every call also refills charges to full: 3
	 * from upgrade 1, otherwise 2.
	 */
	@Override
	public void refreshAbilityProperties() {
		if (mUpgradeLevel >= 1) {
			mMaxCharges = 3;
			mCharges = 3;
		} else {
			mMaxCharges = 2;
			mCharges = 2;
		}
	}

	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();
		World world = player.getWorld();
		double range = (weapon.mAttackRange);
		// Put on cooldown before the hits, so the refunds they give shorten this cooldown.
		putOnCooldown();
		// The half-extents range, 3, range make a box, not a circle, so corner entities are
		// reached up to range times 1.41 horizontally and 3 blocks up or down.
		for (Entity e : player.getNearbyEntities(range, 3, range)) {
			if (Utils.canBeDamaged(player, e)) {
				LivingEntity entity = (LivingEntity) e;
				data.abilityDamage(weapon, new double[] { 0.95, 0 }, entity, 2, 0.02, false, 0, this);
				Location loc = entity.getLocation().add(0, 1, 0);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 15, loc, 40);
				ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.2f, 30, loc, 40);
				// Runs once per entity damaged, after putOnCooldown above; three targets give
				// three -20 updates.
				if (mUpgradeLevel >= 3) {
					mPlugin.mCooldowns.updateCooldown(mPlayer, this, -20);
				}
			}
		}
		// Vertical aim is replaced by 0.25 before normalising. Looking level along X, (1, 0.25, 0)
		// normalises to about (0.970, 0.243, 0), then scales to (0.534, 0.133, 0). Looking
		// straight up leaves only (0, 0.25, 0), giving a 0.55 vertical push.
		Vector vel = player.getLocation().getDirection().setY(0.25).normalize().multiply(0.55);
		// The extra 0.1 is only added while airborne.
		if (mUpgradeLevel >= 2 && !isOnGround()) {
			vel.add(new Vector(0, 0.1, 0));
		}
		Utils.setVelocity(player, vel);
		// The fields are set when the task object is built, so loc and _loc both hold the
		// cast-time location and the ring stays there as the player moves.
		new BukkitRunnable() {
			double rotation = 0;
			double radius = range;
			Location loc = player.getLocation();
			Location _loc = player.getLocation();
			double y = 0;

			@Override
			public void run() {
				// sound is reset on each tick, so the two sounds play once per tick rather than
				// once per step.
				boolean sound = false;
				for (int i = 0; i < 2; i++) {
					double radian = Math.toRadians(rotation);
					// Moves loc to a point on the circle of radius range at the current angle. The
					// height is 1 + sin(y), which bobs between 0 and 2 blocks above the start as y
					// grows by 0.15 per step.
					loc.add(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);
					Location l = _loc.clone().add(0, 1, 0);
					// The beam runs from one block above the centre toward the ring point in
					// 0.4-block steps. It stops within 0.5 of the point or after 100 steps, which
					// is 40 blocks.
					Vector dir = Utils.getDirectionTo(loc, l).multiply(0.4);
					for (int j = 0; j < 100; j++) {
						l.add(dir);
						ParticleEffect.CRIT_MAGIC.display(player, 0.1f, 0.1f, 0.1f, 0.05f, 2, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(player, 0.1f, 0.1f, 0.1f, 0.05f, 1, l, 40);
						if (l.distance(loc) <= 1) {
							ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, l, 40);
						}
						if (l.distance(loc) < 0.5) {
							break;
						}
					}
					ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, loc, 40);
					ParticleEffect.CRIT_MAGIC.display(player, 0.3f, 0.3f, 0.3f, 0.4f, 15, loc, 40);
					if (!sound) {
						world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.75f + RANDOM.nextFloat() * 0.5f);
						world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1, 0.65f + RANDOM.nextFloat() * 0.5f);
						sound = true;
					}
					// Undoes the shift so that loc is back at the centre before the next step's
					// offset.
					loc.subtract(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);
					// There are two 15-degree steps per tick, so rotation reaches 360 on the 24th
					// step and the task cancels during its 12th tick.
					rotation += 15;
					y += 0.15;
					if (rotation >= 360) {
						this.cancel();
						return;
					}
				}
			}

		}.runTaskTimer(mPlugin, 0, 1);
		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		// The entries in order are an extra charge, a higher airborne leap and a cooldown cut per
		// hit; refreshAbilityProperties and cast test levels 1, 2 and 3 for them.
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Increase charges from 2 to 3.", 1);
		upgrades.addUpgrade("Casting Hateful Twirl mid-air causes you to leap slightly higher into the air", 2);
		upgrades.addUpgrade("Successful hits reduce the cooldown of Hateful Twirl by 2 seconds.", 1);
		return upgrades;
	}

}
