/*
 * Passive dagger bonuses applied through two hooks. During stat calculation at upgrade 3 or
 * higher, it rebuilds the main-hand RPG item from its JSON NBT tag and, if it is a dagger, puts
 * 3.0 under CRIT_CHANCE. During ability damage, while the main weapon is a dagger, it adds 0.05 to
 * each positive damage multiplier and, by upgrade level, adds crit chance when sprinting and crit
 * multiplier for melee hits.
 */
package me.Ralvimex.abilities.weapons.daggers;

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

public class DaggerMastery extends Ability {

	public DaggerMastery(Core plugin, Player player) {
		super(plugin, player);

		mId = "Dagger Mastery";
		mName = "Dagger Mastery";
		mWeapon = WeaponType.DAGGER;

		mDescription = "Increases all base damage dealt while using a Dagger by 5%.";
	}

	@Override
	public void onCalculateStats(CalculateStatsEvent event) {
		// The stats hook does nothing below upgrade 3.
		if (mUpgradeLevel >= 3) {
			ItemStack main = mPlayer.getInventory().getItemInMainHand();
			if (main != null && main.getType() != Material.AIR) {
				NBTItem nbt = new NBTItem(main);
				// Items without the JSON tag are not RPG items and get nothing.
				if (nbt.hasKey("ItemJsonNBTTag")) {
					JsonParser parser = new JsonParser();
					JsonObject json = parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject();
					RPGItem construct = mPlugin.mItemManager.constructItem(json);
					if (construct instanceof RPGWeapon) {
						RPGWeapon weapon = (RPGWeapon) construct;
						if (weapon.mWeapon == WeaponType.DAGGER) {
							event.getStats().put(Stat.CRIT_CHANCE, 3.0);
						}
					}
				}
			}
		}
	}
	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		if (data.getMainWeapon() != null && data.getMainWeapon().mWeapon == WeaponType.DAGGER) {
			double[] multipliers = event.getMultipliers();
			double physical = multipliers[0];
			double magical = multipliers[1];
			// The new array starts at zeros, so any entry that is not positive ends up 0. For
			// example, {1.15, 0.0} becomes {1.2, 0.0}.
			double[] newMultipliers = new double[2];

			if (physical > 0) newMultipliers[0] = physical + 0.05;
			if (magical > 0) newMultipliers[1] = magical + 0.05;

			event.setMultipliers(newMultipliers);

			//	From sprinting : 5% increased crit rate
			if (mUpgradeLevel >= 1 && mPlayer.isSprinting()) event.setCritChance(event.getCritChance() + 0.05);
			//	For basic attacks : Crit damage multiplier +15%
			if (mUpgradeLevel >= 2 && event.isMelee()) event.setCritMult(event.getCritMult() + 0.15);
		}

		// The method always returns true, whether or not a dagger is held.
		return true;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);

		upgrades.addUpgrade("Sprinting while using basic attacks increase their critical hit rate by 5%.", 1);
		upgrades.addUpgrade("Increase the critical hit damage of all basic attacks by 15%.", 1);
		upgrades.addUpgrade("Increase critical hit rate by 3% while wielding a dagger. ", 1);

		return upgrades;
	}
}
