/*
 * Passive spear bonuses driven by two hooks. onPlayerAbilityDamage checks the main weapon held in
 * PlayerData. When it is a spear, it adds 0.05 to each positive physical or magical multiplier,
 * and at upgrade level 2 it adds a distance-based bonus to melee hits. onCalculateStats, from
 * upgrade level 3, adds a critical strike stat when the main-hand item rebuilds into a spear.
 */
package me.Ralvimex.abilities.weapons.spears;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.tr7zw.nbtapi.NBTItem;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.CalculateStatsEvent;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SpearMastery extends Ability {

	public SpearMastery(Core plugin, Player player) {
		super(plugin, player);
		mId = "Spear Mastery";
		mName = "Spear Mastery";
		mWeapon = WeaponType.SPEAR;
		mDescription = "Increases all base damage dealt while using an Spear by 5%.";
	}
	
	@Override
	public void onCalculateStats(CalculateStatsEvent event) {
		if (mUpgradeLevel >= 3) {
			// Reads the physical main-hand item rather than PlayerData's main weapon, so the item
			// has to be rebuilt from its stored JSON to learn its weapon type.
			ItemStack main = mPlayer.getInventory().getItemInMainHand();
			if (main != null && main.getType() != Material.AIR) {
				NBTItem nbt = new NBTItem(main);
				if (nbt.hasKey("ItemJsonNBTTag")) {
					JsonParser parser = new JsonParser();
					// The item's definition is stored as a JSON string inside the NBT tag. It is
					// parsed and passed to the item manager to construct an RPGItem.
					JsonObject json = parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject();
					RPGItem construct = mPlugin.mItemManager.constructItem(json);
					if (construct instanceof RPGWeapon) {
						RPGWeapon weapon = (RPGWeapon) construct;
						if (weapon.mWeapon == WeaponType.SPEAR) {
							event.getStats().put(Stat.CRIT_CHANCE, 2d);
						}
					}
				}
			}
		}
	}
	
	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		if (data != null && data.getMainWeapon() != null && data.getMainWeapon().mWeapon == WeaponType.SPEAR) {
			double[] multipliers = event.getMultipliers();
			double physical = multipliers[0];
			double magical = multipliers[1];
			// The replacement array starts zeroed, so any multiplier that is not positive comes
			// out as 0. For example, {1.25, 0} becomes {1.30, 0}.
			double[] newMultipliers = new double[2];
			if (physical > 0) {
				double bonus = 0;
				if (mUpgradeLevel >= 2 && event.isMelee()) {
					// The bonus is 0.02 per block between player and target. A melee hit at 5
					// blocks with physical 1.0 gives 1.0 + 0.05 + 0.1 = 1.15.
					bonus = 0.02 * mPlayer.getLocation().distance(event.getDamagee().getLocation());
 				}
				newMultipliers[0] = physical + 0.05 + bonus;
			}
			if (magical > 0) {
				newMultipliers[1] = magical + 0.05;
			}
			event.setMultipliers(newMultipliers);
		}
		return true;
	}
	
	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Enhance basic attacks to pierce through enemies in a line dealing 60% physical melee damage.", 1);
		upgrades.addUpgrade("Basic attacks deal an extra 2% base physical damage per block of distance between the player and target.", 1);
		upgrades.addUpgrade("Increases your Critical Strike Chance by 2% while wielding a spear.", 1);
		return upgrades;
	}
}
