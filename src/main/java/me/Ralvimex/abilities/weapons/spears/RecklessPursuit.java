/*
 * Gives a spear user a horizontal dash, followed three ticks later by a piercing thrust along the
 * player's current facing. The thrust damages each entity in its path once, at a 1.25 physical
 * multiplier. From upgrade level 2, struck entities are flung along the dash velocity, and the
 * caster gets a temporary damage-bonus status stored in mStatus. The delayed thrust sets mStatus,
 * and onAbilityDamage clears it. When a later non-melee ability damage event fires, the status is
 * cancelled one tick afterwards, so each cast grants one bonus hit.
 */
package me.Ralvimex.abilities.weapons.spears;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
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
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class RecklessPursuit extends Ability {

	/**
	 * Handle to the damage-bonus status created by the delayed thrust. It is null when no bonus is
	 * pending, which is what makes onAbilityDamage consume it only once.
	 */
	private TemporaryStatus mStatus = null;
	
	public RecklessPursuit(Core plugin, Player player) {
		super(plugin, player);
		mId = "Reckless Pursuit";
		mName = "Reckless Pursuit";
		mShortName = "RECK";
		mCooldown = 140;
		mWeapon = WeaponType.SPEAR;
		mCastable = true;
		mManaCost = 4;
		mDescription = "Leap forward a small distance, then thrusts your spear forward after a short time, dealing 125% physical damage.";
	}
	
	@Override
	public boolean onAbilityDamage(AbilityDamageEvent event) {
		// Consume damage bonus
		if (mStatus != null && !event.isMelee()) { 
			// Cancellation is pushed back by one tick, so the status is still active for the rest
			// of the current damage event's handling.
			new BukkitRunnable() {
				// The reference is captured here because mStatus is nulled right after scheduling,
				// and run() would otherwise read null.
				TemporaryStatus status = mStatus;
				@Override
				public void run() {
					status.cancel();
				}
			}.runTaskLater(mPlugin, 1);
			mStatus = null;
		}
		return true;
	}
	
	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();
		World world = player.getWorld();
		Location loc = player.getLocation().add(0, 0, 0);
		Vector dir = loc.getDirection().normalize();
		ParticleEffect.CLOUD.display(player, 0f, 0f, 0f, 0.125f, 30, loc, 40);
		ParticleEffect.SMOKE_NORMAL.display(player, 0f, 0f, 0f, 0.125f, 60, loc, 40);
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65f);
		world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3 , 1.25f, 1.65f);
		world.playSound(loc, Sound.ENTITY_ARROW_SHOOT , 1.25f, 0.80f);
		// The vertical component is dropped before normalizing, so the leap stays level whatever
		// the pitch. Looking 45 degrees up still yields a unit horizontal vector, which is then
		// scaled to speed 1.15, or 1.4 from upgrade level 2.
		Vector vel = dir.clone().setY(0).normalize().multiply(mUpgradeLevel >= 2 ? 1.4 : 1.15);
		Utils.setVelocity(player, vel);
		// Inside the anonymous runnable below, this refers to the runnable, so the ability is kept
		// here to credit the damage.
		Ability abil = this;
		// Runs three ticks after the cast, once the dash has moved the player. Location and
		// direction are therefore read again rather than taken from the cast.
		new BukkitRunnable() {
			@Override
			public void run() {
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.15f, 12, player.getLocation(), 40);
				ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.75f, 50, player.getLocation(), 40);
				world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP , 1f, 1.15f);
				world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW , 1f, 1.15f);
				Location loc = player.getLocation().add(0, 1.1, 0);
				Vector dir = loc.getDirection().normalize();
				List<LivingEntity> hit = new ArrayList<LivingEntity>();
				// The thrust advances in 0.3333-block steps for mAttackRange * 3 steps, so it
				// covers about mAttackRange blocks. A range of 4 gives 12 steps reaching about 4
				// blocks ahead of chest height.
				for (int i = 0; i < weapon.mAttackRange * 3; i++) {
					loc.add(dir.clone().multiply(0.3333));
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0.15f, 0.15f, 0.15f, 0.125f, 1, loc, 40);
					ParticleEffect.CRIT.display(player, 0.2f, 0.2f, 0.2f, 0.3f, 5, loc, 40);
					// Each step checks a 1-block box around the point. Neighbouring boxes overlap,
					// so the hit list is what keeps an entity from being damaged at several steps.
					for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
						if (!hit.contains(e) && Utils.canBeDamaged(player, e)) {
							LivingEntity entity = (LivingEntity) e;
							data.abilityPhysicalDamage(weapon, 1.25, entity, abil);
							ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.75f, 35, loc, 40);
							ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0f, 0f, 0f, 0.2f, 20, loc, 40);
							loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT , 1f, 0.75f);
							loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT , 1f, 1f);
							if (mUpgradeLevel >= 2) {
								// The launch reuses the dash velocity scaled by 1.75 plus 0.15
								// upward. At level 2 that is 1.4 * 1.75 = 2.45 horizontally.
								entity.setVelocity(vel.clone().multiply(1.75).add(new Vector(0, 0.15, 0)));
							}
							hit.add(entity);
						}
					}
				}
				ParticleEffect.SWEEP_ATTACK.display(player, 0.25f, 0.25f, 0.25f, 0f, 3, loc, 40);
				if (mUpgradeLevel >= 2) {
					// The entity and time are assigned before run() starts the status. The bonus
					// is only granted once the thrust has resolved.
					mStatus = data.addTemporaryStatus(TemporaryStatuses.RECKLESS_PURSUIT_DAMAGE_BONUS);
					mStatus.mEntity = player;
					mStatus.mTime = 60;
					mStatus.run();
				}
			}
		}.runTaskLater(mPlugin, 3);
		// The cooldown starts at cast time, not when the delayed thrust lands.
		putOnCooldown();
		return null;
	}
	
	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Your next ability hit within 3 seconds does 20% more damage.", 1);
		upgrades.addUpgrade("Increases the leap distance by a slight amount.", 1);
		upgrades.addUpgrade("Applies a bleed effect on hit for 3 seconds, reducing incoming healing sources by 40%.", 2);
		return upgrades;
	}
}
