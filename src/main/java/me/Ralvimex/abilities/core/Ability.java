/*
 * Base type for a player's ability. It holds display, cost, cooldown, charge and upgrade settings
 * as public fields, and gives do-nothing defaults for casting, ticking and every event hook, which
 * subclasses override as needed. Only the upgrade level is persisted: getAsJsonObject writes it,
 * and loadData reads it back and then calls refreshAbilityProperties so a subclass can recompute
 * values that depend on the level. Cooldowns live outside the object in the plugin's mCooldowns,
 * keyed by player and mId. getTotalCost adds mPointCost to the point prices of the upgrades
 * already taken.
 */
package me.Ralvimex.abilities.core;

import com.google.gson.JsonObject;

import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.AbilityBindEvent;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.events.AbilityLearnEvent;
import me.Ralvimex.events.ArrowAutoAttackCastEvent;
import me.Ralvimex.events.CalculateStatsEvent;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.events.PlayerSwingOffhandEvent;
import me.Ralvimex.events.ShieldBlockEvent;
import me.Ralvimex.events.StatsCalculatedEvent;
import me.Ralvimex.events.ThreatGeneratedEvent;
import me.Ralvimex.items.WeaponType;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;

public class Ability {
	public Core mPlugin;
	/**
	 * Key used by the AbilityCollection maps, AbilityManager lookups, cooldown tracking and saved
	 * JSON. The constructor sets "Ability", so a subclass that keeps it shares that key with any
	 * other such subclass.
	 */
	public String mId;
	/**
	 * Null for the registry templates that AbilityManager builds; copies made by
	 * AbilityManager.getAbility receive the real player.
	 */
	public Player mPlayer;
	
	public String mName = "Ability";
	public String mShortName = null;
	public String mDescription = "An ability.";
	public String mRange = null;
	public String mLore = null;
	public String mNote = null;
	
	public boolean mVisible = true;
	public int mCooldown = 0;
	public int mManaCost = 0;
	
	public ClassType mClass = null;
	public WeaponType mWeapon = null;
	
	public int mCharges = 1;
	public int mMaxCharges = 1;
	
	//Castable ability
	public boolean mCastable = false;
	public boolean mUnlocked = true;
	public boolean mGiven = false;
	
	//Upgrades
	public int mPointCost = 2;
	/**
	 * Counts how many leading entries of getUpgrades().getUpgrades() have been bought, so
	 * getTotalCost needs it to stay within that list's size.
	 */
	public int mUpgradeLevel = 0;
	
	public Ability(Core plugin, Player player) {
		mId = "Ability";
		mPlugin = plugin;
		mPlayer = player;
	}
	
	public JsonObject getAsJsonObject() {
		JsonObject json = new JsonObject();
		json.addProperty("upgrade", mUpgradeLevel);
		return json;
	}
	
	public void loadData(JsonObject json) {
		// The json must contain a numeric "upgrade" member.
		mUpgradeLevel = json.get("upgrade").getAsInt();
		refreshAbilityProperties();
	}
	
	public String cast() {
		return "";
	}
	
	public void refreshAbilityProperties() {}
	
	public void refreshAbilityAfterDeath() {}
	
	public void onPickup() {}
	
	public void destroy() {}
	
	public void putOnCooldown() {
		// An active cooldown is left as it is, so repeated calls don't restart it.
		if (!mPlugin.mCooldowns.isOnCooldown(mPlayer, mId)) {
			mPlugin.mCooldowns.updateCooldown(mPlayer, mId, mCooldown, true);
		}
	}
	
	public void offCooldown() {}
	
	public boolean meetsRequirements(Player player) {
		return false;
	}
	
	public void onTick(int ticks) {}
	
	public boolean onAbilityRecast() {
		return false;
	}
	
	/**
	 * The event hooks from here on do nothing in this class and return true unless a subclass
	 * overrides them.
	 */
	public boolean onAbilityCast(AbilityCastEvent event) {
		return true;
	}
	
	public boolean onBowShoot(EntityShootBowEvent event) {
		return true;
	}
	
	public boolean onBowAutoShoot(ArrowAutoAttackCastEvent event) {
		return true;
	}
	
	public boolean onInteract(PlayerInteractEvent event) {
		return true;
	}
	
	public boolean onAnimate(PlayerAnimationEvent event) {
		return true;
	}
	
	public void onCalculateStats(CalculateStatsEvent event) {}
	
	public void onStatsCalculated(StatsCalculatedEvent event) {}
	
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		return true;
	}
	
	public boolean onAbilityDamage(AbilityDamageEvent event) {
		return true;
	}
	
	public boolean onAbilityDamaged(AbilityDamageEvent event) {
		return true;
	}
	
	public boolean onDamaged(EntityDamageByEntityEvent event) {
		return true;
	}
	
	public boolean onDamage(EntityDamageByEntityEvent event) {
		return true;
	}
	
	public boolean onThreatGenerate(ThreatGeneratedEvent event) {
		return true;
	}
	
	public boolean onFlightActivation(PlayerToggleFlightEvent event) {
		return true;
	}
	
	public boolean onSprintActivation(PlayerToggleSprintEvent event) {
		return true;
	}
	
	public boolean onItemHeld(PlayerItemHeldEvent event) {
		return true;
	}
	
	public boolean onSwingOffHand(PlayerSwingOffhandEvent event) {
		return true;
	}
	
	public boolean onShieldBlock(ShieldBlockEvent event) {
		return true;
	}
	
	public boolean onAbilityLearn(AbilityLearnEvent event) {
		return true;
	}
	
	public boolean onAbilityBind(AbilityBindEvent event) {
		return true;
	}

	public void onChargedAttack() {
	}
	
	/**
	 * Null means the ability has no upgrade path, and getTotalCost then returns mPointCost alone.
	 */
	public AbilityUpgrade getUpgrades() {
		return null;
	}
	
	public int getTotalCost() {
		int cost = mPointCost;
		
		if (getUpgrades() != null) {
			List<AbilityUpgrade.AbilityUpgradeInfo> infoList = getUpgrades().getUpgrades();
			
			// Example: with mPointCost 2, mUpgradeLevel 2 and upgrade points 1 and 3, the cost is
			// 2 + 1 + 3 = 6.
			for (int i = 0; i < mUpgradeLevel; i++) {
				AbilityUpgrade.AbilityUpgradeInfo info = infoList.get(i);
				cost += info.mPoints;
			}
		}
		
		return cost;
	}
}
