/*
 * Turns bow auto-attacks into a limited burst of replacement shots after a cast. cast() clears the
 * per-target hit counts, ends any running status, adds a new attack-speed status and resets the
 * shot counter. While that status is held with mTime above zero, onBowAutoShoot cancels each
 * charged or quickshot auto-attack and launches its own arrow, whose impact snippet deals the
 * damage. The status is dropped after the shot limit is reached, or by onAbilityCast when any
 * non-auto-attack ability is cast. The mStatus, mAttacks and mHits fields are shared across all
 * three entry points.
 */
package me.Ralvimex.abilities.weapons.bows;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.ArrowAutoAttackCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Sound;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class Hailstorm extends Ability {

	/**
	 * Status from the latest cast. Null, or an mTime of zero or less, means Hailstorm is inactive,
	 * and every method checks it that way.
	 */
	private TemporaryStatus mStatus = null;
	/**
	 * Counts the replacement shots fired since the last cast; it is compared against the 6 or 12
	 * limit.
	 */
	private int mAttacks = 0;
	/**
	 * Counts hits per target UUID since the last cast. It is read and written only from upgrade
	 * level 2.
	 */
	private Map<UUID, Integer> mHits = new HashMap<UUID, Integer>();

	public Hailstorm(Core plugin, Player player) {
		super(plugin, player);
		mId = "Salvo";
		mName = "Hailstorm";
		mShortName = "HAIL";
		mCooldown = 420;
		mWeapon = WeaponType.BOW;
		mCastable = true;
		mManaCost = 12;
		mDescription = "Gain 85% Attack Speed for 8 seconds, and causes your next 6 Charged Bow shots to deal 110% physical damage. "
				+ "Normal Shots will deal 90% physical damage and have slightly less velocity."
				+ "Using an ability while this is active will cancel it.";
		mLore = "'FRICKIN JUMPING BEEEEAAAANNNNSSS!!!!!!'";
	}

	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		// Casting any ability other than an auto attack ends an active Hailstorm
		if (mStatus != null && mStatus.mTime > 0 && !event.isAutoAttack()) {
			mStatus.cancel();
			mStatus = null;
		}
		return true;
	}
	
	@Override
	public boolean onBowAutoShoot(ArrowAutoAttackCastEvent event) {
		// Only while Hailstorm is active, and only for charged (critical) shots or quickshots
		if (mStatus == null || mStatus.mTime <= 0 || (!event.getArrow().isCritical() && !event.isQuickshot())) {
			return true;
		}
		
		// Captured as final for the impact snippet: a quickshot gets lower velocity and a base
		// damage of 1 instead of 1.1.
		final boolean quickshot = event.isQuickshot();
		
		final Player player = mPlayer;
		final Ability abil = this;
		final PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		final RPGWeapon weapon = data.getMainWeapon();
		
		ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.55f, 8, 
				player.getEyeLocation().add(player.getLocation().getDirection().multiply(1.125)), 40.0);
		player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1f, 1.5f);
		
		Arrow arrow = player.launchProjectile(Arrow.class);
		arrow.setCritical(true);
		// The two multiplications chain. For a charged shot with mAttackRange 20, the factor is
		// 0.85 * (0.06 * 20) = 1.02 of launch velocity; a quickshot gets 0.65 * 1.2 = 0.78.
		arrow.setVelocity(arrow.getVelocity().multiply(quickshot ? 0.65 : 0.85));
		arrow.setVelocity(arrow.getVelocity().multiply(0.06 * weapon.mAttackRange));
		SpecializedProjectile sProj = new SpecializedProjectile(arrow);
		sProj.setImpact(new CodeSnip() {
			@Override
			public void runOnTarget(Entity entity) {
				if (entity instanceof LivingEntity && Utils.canBeDamaged(player, entity)) {
					double damage = quickshot ? 1 : 1.1;
					if (mUpgradeLevel >= 2) {
						// The damage ramp works per target. For example, on the third hit against
						// the same entity, hits is 2, so damage is 1.1 + 0.1 = 1.2, and the stored
						// count becomes 3.
						Integer hits = mHits.get(entity.getUniqueId());
						if (hits == null) {
							hits = 0;
						}
						damage += 0.05 * hits;
						mHits.put(entity.getUniqueId(), hits + 1);
						if (mUpgradeLevel >= 3) {
							// From level 3, each damaging hit also lowers Hailstorm's own cooldown
							// by 10.
							mPlugin.mCooldowns.updateCooldown(mPlayer, abil, -10);
						}
					}
					// Passing abil credits the damage to Hailstorm.
					data.abilityDamage(weapon, new double[] {damage, 0}, (LivingEntity) entity, 2, 0.02, false, 0, abil);
				}
			}
		});
		// Draws the trail every tick (delay 0, period 1) and stops once the arrow lands or is no
		// longer valid.
		new BukkitRunnable() {
			@Override
			public void run() {
				ParticleEffect.WHITE_ASH.display(player, 0.075f, 0.075f, 0.075f, 0f, 9, arrow.getLocation(), 40.0);
				ParticleEffect.SMOKE_NORMAL.display(player, 0.075f, 0.075f, 0.075f, 0.05f, 6, arrow.getLocation(), 40.0);
				if (arrow.isOnGround() || !arrow.isValid() || arrow.isDead() || arrow == null) {
					cancel();
				}			
			}
		}.runTaskTimer(Core.getInstance(), 0, 1);
		// Cancels the original auto-attack so that only the replacement arrow fires.
		event.setCancelled(true);
		mAttacks++;
		// The limit is 12 from level 1, otherwise 6. Nulling mStatus makes later shots fall
		// through at the first check in this method.
		if (mAttacks >= (mUpgradeLevel >= 1 ? 12 : 6)) {
			mStatus.cancel();
			mStatus = null;
		}
		return true;
	}

	@Override
	public String cast() {
		// Clears the counts so the damage ramp restarts from zero on every cast.
		mHits.clear();
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		// A recast while active ends the old status before adding the new one.
		if (mStatus != null && mStatus.mTime > 0) {
			mStatus.cancel();
			mStatus = null;
		}
		
		mStatus = data.addTemporaryStatus(mUpgradeLevel >= 1 ? TemporaryStatuses.SALVO_ATTACK_SPEED_II : 
			TemporaryStatuses.SALVO_ATTACK_SPEED);
		mStatus.mEntity = player;
		// 20 * 8 = 160. This is set before run() so the status starts with its full duration.
		mStatus.mTime = 20 * 8;
		mStatus.run();
		
		mAttacks = 0;
		
		putOnCooldown();
		return null;
	}
	
	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Increases the arrow amount to 12, and the Attack Speed" + 
				" bonus to 110%.", 1);
		upgrades.addUpgrade("Every arrow that hits a target causes that same target " +
				"to take 5% more damage from the next Hailstorm arrow", 2);
		upgrades.addUpgrade("Every successful arrow landed on a target reduces the cooldown of Hailstorm " + 
				"by 0.5 seconds.", 1);
		return upgrades;
	}

}
