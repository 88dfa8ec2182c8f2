/*
 * A passive bow ability that changes stat and damage calculation through two event hooks, with
 * each effect gated by upgrade level. onCalculateStats runs only at level 3. It reads the JSON
 * stored in the main-hand item's NBT tag and rebuilds it through the item manager, and it sets a
 * flat 3 crit chance only when that item is a bow weapon. onPlayerAbilityDamage checks the
 * player's recorded main weapon instead of the held item. It raises the physical and magical
 * multipliers, with a distance bonus at level 1 and above, and adds crit multiplier at level 2 and
 * above.
 */
package me.Ralvimex.abilities.weapons.bows;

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

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class BowMastery extends Ability {
	public BowMastery(Core plugin, Player player) {
		super(plugin, player);
		mId = "Bow Mastery";
		mName = "Bow Mastery";
		mWeapon = WeaponType.BOW;
		mDescription = "Increases all base damage dealt while using a Bow by 5%.";
	}
	
	@Override
	public void onCalculateStats(CalculateStatsEvent event) {
		// The held item is rebuilt from its JSON tag on every stat recalculation, so swapping away
		// from a bow drops the bonus at the next recalculation.
		if (mUpgradeLevel >= 3) {
			ItemStack main = mPlayer.getInventory().getItemInMainHand();
			if (main != null && main.getType() != Material.AIR) {
				NBTItem nbt = new NBTItem(main);
				if (nbt.hasKey("ItemJsonNBTTag")) {
					JsonParser parser = new JsonParser();
					JsonObject json = parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject();
					RPGItem construct = mPlugin.mItemManager.constructItem(json);
					if (construct instanceof RPGWeapon) {
						RPGWeapon weapon = (RPGWeapon)construct;
						if (weapon.mWeapon == WeaponType.BOW) {
							event.getStats().put(Stat.CRIT_CHANCE, 3d);
						}
					}
				}
			}
		}
	}
	
	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		if (data != null) {
			if (data.getMainWeapon() != null && data.getMainWeapon().mWeapon == WeaponType.BOW) {
				double[] multipliers = event.getMultipliers();
				double physical = multipliers[0];
				double magical = multipliers[1];
				// The new array starts as zeros, so a multiplier that was zero or negative becomes
				// 0 instead of keeping its old value. Only positive entries get the bonus.
				double[] newMultipliers = new double[2];
				if (physical > 0) {
					Location loc = mPlayer.getLocation();
					// Example at level 1+: physical 1.0 and a target 10 blocks away give 1.0 +
					// 0.05 + 10 * 0.002 = 1.07.
					double bonus = mUpgradeLevel >= 1 ? event.getDamagee().getLocation().distance(loc) * 0.002 : 0;
					newMultipliers[0] = physical + 0.05 + bonus;
				}
				if (magical > 0) {
					newMultipliers[1] = magical + 0.05;
				}
				event.setMultipliers(newMultipliers);
				// This runs for any hit that reaches this point while a bow is the main weapon.
				// The example takes a crit multiplier from 1.5 to 1.75.
				if (mUpgradeLevel >= 2) {
					event.setCritMult(event.getCritMult() + 0.25);
				}
			}
		}
		// The method returns true on every path, including when there is no player data or the
		// weapon is not a bow.
		return true;
	}
	
	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Bow basic attacks gain 0.2% base physical damage per block the target is from you.", 1);
		upgrades.addUpgrade("Increase the Critical Strike Damage of fully charged basic attacks by 25%.", 1);
		upgrades.addUpgrade("Increases your Critical Strike Chance by 3% while wielding a bow.", 1);
		return upgrades;
	}
}
