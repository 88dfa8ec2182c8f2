/*
 * Casts a targeted fire effect. cast walks the player's line of sight in half-block steps, picks
 * the first damageable entity near that path, and hands it to flicker, which computes magical
 * damage and stores it on a FLICKER_DAMAGE status that deals it over time. A hit puts the ability
 * on cooldown and returns null, while a miss returns a message and leaves the cooldown untouched.
 * Recasting on a target that already carries the status refreshes it instead of adding a second
 * one.
 */
package me.Ralvimex.abilities.classes.caster;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityElement;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Flicker extends Ability {

	public Flicker(Core plugin, Player player) {
		super(plugin, player);
		this.mId = "Flicker";
		this.mName = "Flicker";
		this.mShortName = "FLCKR";
		this.mClass = ClassType.MAGE;
		this.mManaCost = 6;
		this.mCooldown = 80;
		this.mCastable = true;
		this.mDescription = "Instantly ignites the enemy you're looking at, dealing 250% magical damage over 5 seconds. Using this on a target already affected by Flicker will refresh it. The stronger Flicker takes priority.";
		this.mNote = "Using a Scythe or Spear will give the Flicker a range of 8.";
	}

	/**
	 * Builds the damage request with 2.5 in the second multiplier slot and reads back
	 * resultingMagicalDamage, so the status level holds the magical figure produced by
	 * generateDamage. The status is touched only when the entity manager has data for the entity.
	 */
	private void flicker(PlayerData data, RPGWeapon weapon, LivingEntity entity) {
		DamageInfo info = new DamageInfo();
		info.weapon = weapon;
		info.entity = entity;
		info.multipliers = new double[]{0.0, 2.5};
		info.extraStats = data.getStat(Stat.ABILITY_DAMAGE);
		info.element = AbilityElement.FIRE;
		info.critChance = -1.0;
		info.ability = this;
		data.generateDamage(info);
		int damage = info.resultingMagicalDamage;

		EntityData eData = this.mPlugin.mEntityManager.getEntityData(entity);
		if(eData != null) {
			TemporaryStatus status = this.mPlugin.mStatusManager.getStatus(entity, TemporaryStatuses.FLICKER_DAMAGE);
			// On refresh the timer always resets to 100 but the level only rises, so a weaker cast
			// keeps the stronger damage: level 40 recast at 30 stays at 40 with a fresh timer.
			if(status != null) {
				status.mTime = 100;
				if(damage > status.mLevel) {
					status.mLevel = damage;
				}
				status.onApply();
			}else {
				// A new status gets its level, timer, applier and entity before run is called.
				status = eData.addTemporaryStatus(TemporaryStatuses.FLICKER_DAMAGE);
				status.mLevel = damage;
				status.mTime = 100;
				status.mApplier = this.mPlayer;
				status.mEntity = entity;
				status.run();
			}
		}
	}

	@Override
	public String cast() {
		Player player = this.mPlayer;
		PlayerData data = this.mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();
		Location loc = player.getEyeLocation();
		// Each step moves 0.5 block and the loop runs two steps per block of range, so range 8
		// reaches 8 blocks.
		Vector dir = loc.getDirection().multiply(0.5);
		// Catalysts use their own attack range and every other weapon uses 8, so a catalyst range
		// of 10 gives 20 steps.
		double range = weapon.mWeapon == WeaponType.CATALYST ? weapon.mAttackRange : 8.0;
		LivingEntity target = null;
		boolean cancel = false;
		List<Location> points = new ArrayList<>();
		// Step along the line of sight until a damageable entity or a solid block is hit
		for(int i = 0; i < range * 2; i++) {
			loc.add(dir);
			points.add(loc.clone());
			// Searches a box reaching one block each way from the point and takes the first
			// returned entity that canBeDamaged accepts. The solid-block test runs after this
			// check, so an entity found at a step inside a block is still hit.
			for(Entity e : loc.getWorld().getNearbyEntities(loc, 1, 1, 1)) {
				if(!Utils.canBeDamaged(player, e)) continue;
				target = (LivingEntity) e;
				cancel = true;
				break;
			}
			if(cancel) break;
			if(loc.getBlock().getType().isSolid()) {
				loc.subtract(dir);
				break;
			}
		}

		// Only a hit starts the cooldown. Null signals success and a string is the failure
		// message.
		if(target != null) {
			this.flicker(data, weapon, target);
			this.putOnCooldown();
			return null;
		}
		return "No target...";
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Fire abilities deal 20% bonus ability damage to targets inflicted with Flicker.", 1);
		upgrades.addUpgrade("Fire abilities that damage targets inflicted with Flicker will cause the target to immediately take the remaining Flicker damage, and create a second explosion that deals 60% damage to all targets within 3 blocks.", 2);
		upgrades.addUpgrade("Flicker now reduces the target's Healing Taken by 20%.", 1);
		return upgrades;
	}

}
