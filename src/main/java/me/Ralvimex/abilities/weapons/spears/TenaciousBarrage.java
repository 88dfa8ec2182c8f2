/*
 * Turns spear auto-attacks into a timed barrage. cast() starts an attack-speed status with mTime
 * 80 and resets the counters. While that status has time left, onAbilityCast cancels each spear
 * auto-attack and performs its own piercing stab. That stab counts toward ten in mAttacks and ends
 * the status on the final stab. At upgrade level 1, the first damage taken during the barrage is
 * cut to 40%, and the next attack becomes the final stab. Switching held items cancels everything.
 */
package me.Ralvimex.abilities.weapons.spears;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.util.Vector;

public class TenaciousBarrage extends Ability {

	private TemporaryStatus mStatus = null;
	/**
	 * Enhanced attacks made in the current activation; a value of 10 or more marks the final stab.
	 */
	private int mAttacks = 0;
	/**
	 * Set once damage has been reduced in this activation. It blocks a second reduction and
	 * enables the stronger final stab at level 2.
	 */
	private boolean mStronger = false;
	
	public TenaciousBarrage(Core plugin, Player player) {
		super(plugin, player);
		mId = "Tenacious Barrage";
		mName = "Tenacious Barrage";
		mShortName = "TEN";
		mCooldown = 280;
		mWeapon = WeaponType.SPEAR;
		mCastable = true;
		mManaCost = 8;
		mDescription = "Lose 75% movement speed and gain 200% attack speed for the next 4 seconds. " + 
		"Your next 10 basic attacks for the duration become enhanced, dealing 60% physical damage. " + 
		"The final 10th basic attack deals 130% physical damage.";
		mNote = "Switching hand items while this is active will cancel the ability.";
		mLore = "The original creator of this technique named it 'The 1.8 Spam Barrage.' " + 
		"For many reasons, the teachers of this skill dubbed it what it is today.";
	}
	
	@Override
	public boolean onItemHeld(PlayerItemHeldEvent event) {
		// Only acts while a barrage is running, and resets all three fields so the next cast
		// starts clean.
		if (mStatus != null && mStatus.mTime > 0) {
			mStatus.cancel();
			mStatus = null;
			mAttacks = 0;
			mStronger = false;
		}
		return true;
	}
	
	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		if (mStatus != null && mStatus.mTime > 0 && event.isAutoAttack()) {
			RPGWeapon weapon = event.getWeapon();
			if (weapon != null && weapon.mWeapon == WeaponType.SPEAR) {
				// Cancels the normal auto-attack; this method supplies the stab, damage and attack
				// cooldowns itself.
				event.setCancelled(true);
				mAttacks++;
				Player player = mPlayer;
				PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
				World world = player.getWorld();
				// From the 8th attack on, both sounds play at a lower pitch.
				world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, mAttacks >= 8 ? 1f : 1.25f);
				world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1f, mAttacks >= 8 ? 0.75f : 0.85f);
				Location loc = player.getLocation().add(0, 1.1, 0);
				Vector dir = loc.getDirection();
				// Only the final stab gains 1.5 blocks at level 3. Attack range 3 becomes 4.5,
				// giving 9 half-block steps.
				double range = weapon.mAttackRange + (mUpgradeLevel >= 3 && mAttacks >= 10 ? 1.5 : 0);
				// Attacks 1 to 9 use 0.8. The final stab uses 1.3, or 2.05 when mStronger and
				// level 2 are both met. mAttacks can read 11 after a reduced hit, and that still
				// counts as final.
				double damage = mAttacks >= 10 ? (mStronger && mUpgradeLevel >= 2 ? 2.05 : 1.3) : 0.8;
				boolean sound = false;
				List<UUID> hit = new ArrayList<UUID>();
				for (int i = 0; i < range * 2; i++) {
					loc.add(dir.clone().multiply(0.5));
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0.05f, 0.05f, 0.05f, 0.05f, 1, loc, 40);
					ParticleEffect.CRIT.display(player, 0.15f, 0.15f, 0.15f, 0.05f, 3, loc, 40);
					if (mAttacks >= 10) {
						ParticleEffect.SMOKE_NORMAL.display(player, 0.15f, 0.15f, 0.15f, 0.05f, 5, loc, 40);
					}
					// The break stops after the first new target at each step. Later steps can
					// still hit others, so the stab pierces one entity per step.
					for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
						if (!hit.contains(e.getUniqueId()) && Utils.canBeDamaged(player, e)) {
							LivingEntity entity = (LivingEntity) e;
							DamageInfo info = new DamageInfo();
							info.weapon = weapon;
							info.multipliers = new double[] {damage, 0};
							info.entity = entity;
							info.melee = true;
							info.knockbackBonus = -100;
							data.abilityDamage(info);
							ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.75f, 35, loc, 40);
							ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0f, 0f, 0f, 0.2f, 20, loc, 40);
							if (!sound) {
								loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT , 1f, 0.85f);
								loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT , 1f, 1.15f);
								sound = true;
							}
							hit.add(e.getUniqueId());
							break;
						}
					}
				}
				ParticleEffect.SWEEP_ATTACK.display(player, 0f, 0f, 0f, 0f, 1, loc, 40);
				// Both the item-material cooldown and the slot cooldown are set from the weapon's
				// attack-speed time.
				player.setCooldown(weapon.mMaterial, weapon.getAttackSpeedTime());
				data.setWeaponSlotCooldown(event.getSlot(), weapon.getAttackSpeedTime());
				// The final stab ends the barrage early rather than waiting for the status to
				// expire.
				if (mAttacks >= 10) {
					mStatus.cancel();
					mStatus = null;
				}
			}
		}
		return true;
	}
	
	@Override
	public boolean onAbilityDamaged(AbilityDamageEvent event) {
		// Triggers on the first damage taken while the barrage is active, and only once per
		// activation.
		if (mUpgradeLevel >= 1 && mStatus != null && mStatus.mTime > 0 && !mStronger) {
			event.setMagicalDamage(event.getMagicalDamage() * 0.4);
			event.setPhysicalDamage(event.getPhysicalDamage() * 0.4);
			mStronger = true;
			// Forcing the counter to 10 makes the next intercepted attack reach 11, which takes
			// the final-stab damage and range.
			mAttacks = 10;
		}
		return true;
	}
	
	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		// Recasting discards any running status before starting a fresh one, then resets the
		// counters.
		if (mStatus != null && mStatus.mTime > 0) {
			mStatus.cancel();
			mStatus = null;
		}
		mStatus = data.addTemporaryStatus(TemporaryStatuses.TENACIOUS_BARRAGE_ATTACK_SPEED);
		mStatus.mEntity = player;
		mStatus.mTime = 80;
		mStatus.run();
		mAttacks = 0;
		mStronger = false;
		putOnCooldown();
		return null;
	}
	
	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("The first instance of damage you take during Tenacious Barrage is nullified by 60%. If you are hit, your next basic attack sends out the final 8th basic attack regardless of how many basic attacks you used beforehand.", 1);
		upgrades.addUpgrade("On successful parries, increase the base damage of the final stab by 75%.", 1);
		upgrades.addUpgrade("Increases the range of the final stab by 1.5 blocks.", 2);
		return upgrades;
	}
	
}
