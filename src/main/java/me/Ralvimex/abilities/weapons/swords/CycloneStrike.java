/*
 * Implements a charge-based sword spin that damages every damageable entity within the weapon's
 * range plus 0.5 horizontally and 3 vertically. From level 1 it also starts or refreshes a speed
 * status, then plays a 12-tick spinning particle ring. mAnimation and mStatus persist between
 * casts, so a recast restarts the ring and extends the buff rather than stacking either one.
 * Upgrade levels set the charge count and cooldown through refreshAbilityProperties.
 */
package me.Ralvimex.abilities.weapons.swords;

import java.util.Random;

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

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class CycloneStrike extends Ability {
	/**
	 * Holds the running spin so a recast can cancel it first.
	 */
	private BukkitRunnable mAnimation = null;
	/**
	 * Holds the speed status so a recast while it is active can reset its time.
	 */
	private TemporaryStatus mStatus = null;

	private static final Random RANDOM = new Random();

	public CycloneStrike(Core plugin, Player player) {
		super(plugin, player);
		mId = "Cyclonic Strike";
		mName = "Cyclonic Strike";
		mShortName = "CyS";
		mCooldown = 140;
		mWeapon = WeaponType.SWORD;
		mCastable = true;
		mManaCost = 3;
		mMaxCharges = 2;
		mCharges = 2;
		mDescription = "Spins your sword around you, dealing 90% physical damage to all enemies nearby. This ability has 2 charges.";
	}
	
	@Override
	public void refreshAbilityProperties() {
		// Every call refills charges to the maximum: 3 from level 2, otherwise 2. The cooldown
		// becomes 160, or 140 from level 3, replacing the 140 set in the constructor.
		if (mUpgradeLevel >= 2) {
			mMaxCharges = 3;
			mCharges = 3;
		} else {
			mMaxCharges = 2;
			mCharges = 2;
		}
		
		if (mUpgradeLevel >= 3) {
			mCooldown = 140;
		} else {
			mCooldown = 160;
		}
	}

	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

		RPGWeapon weapon = data.getMainWeapon();
		World world = player.getWorld();
		
		// For example, a weapon range of 3 gives 3.5.
		double range = weapon.mAttackRange + 0.5;
		
		LivingEntity entity;
		
		for (Entity e : player.getNearbyEntities(range, 3, range)) {
			if (Utils.canBeDamaged(player, e)) {
				entity = (LivingEntity) e;
				data.abilityPhysicalDamage(weapon, 0.9, entity, this);
			}
		}
		
		if (mUpgradeLevel >= 1) {
			Location loc = player.getLocation().add(0, 1, 0);
			
			ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.2f, 25, loc, 40);
			ParticleEffect.SMOKE_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);
			
			// If the earlier status still has time left, its time is reset to 60 (3 seconds per
			// the upgrade text) instead of adding a second status.
			if (mStatus != null && mStatus.mTime > 0) {
				mStatus.mTime = 60;
			} else {
				mStatus = data.addTemporaryStatus(TemporaryStatuses.CYCLONE_STRIKE_SPEED);
				mStatus.mEntity = player;
				mStatus.mTime = 60;
				mStatus.run();
			}
		}
		
		if (mAnimation != null) {
			mAnimation.cancel();
		}
		
		// Each tick makes two steps of 15 degrees, so 360 degrees is reached on the 24th step,
		// after 12 ticks. The centre is fixed at the cast position and does not follow the player.
		// The height is 1 + sin(y) with y growing by 0.15 per step, so it swings between 0 and 2.
		mAnimation = new BukkitRunnable() {
			double rotation = 0;
			double radius = range;
			Location loc = player.getLocation();
			double y = 0;

			@Override
			public void run() {
				double radian;
				boolean sound = false;

				for (int i = 0; i < 2; i++) {
					radian = Math.toRadians(rotation);
					// The offset is added and then subtracted on the same Location, so each step
					// starts from the centre again.
					loc.add(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);

					ParticleEffect.SWEEP_ATTACK.display(player, 0.2f, 0.2f, 0.2f, 0.0f, 3, loc, 40);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0.2f, 0.2f, 0.2f, 0.1f, 2, loc, 40);
					ParticleEffect.CRIT.display(player, 0.3f, 0.3f, 0.3f, 0.4f, 15, loc, 40);
					// Plays the sounds once per tick, on the first of the two steps, with a
					// randomly varied pitch.
					if (!sound) {
						world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.8f + RANDOM.nextFloat() * 0.5f);
						world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1f, 0.85f + RANDOM.nextFloat() * 0.5f);
						sound = true;
					}
					loc.subtract(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);

					rotation += 15;
					y += 0.15;

					if (rotation >= 360) {
						this.cancel();
						// Clearing the field means the next cast has no finished task to cancel.
						mAnimation = null;
						break;
					}
				}
			}
		};
		mAnimation.runTaskTimer(Core.getInstance(), 0, 1);

		putOnCooldown();

		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Cyclonic Strike now grants you Cyclonic Speed, which will give you 15% Movement Speed for 3 seconds on casting. This buff is refreshable.", 1);
		upgrades.addUpgrade("Cyclonic Strike now has a maximum of 3 charges.", 2);
		upgrades.addUpgrade("Cooldown per charge reduced by 1 second.", 1);
		return upgrades;
	}

}
