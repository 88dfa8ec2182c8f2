/*
 * Implements a passive sword ability that raises ability damage multipliers and, with upgrades,
 * crit chance and movement speed while a sword is the main weapon. onPlayerAbilityDamage adjusts
 * each ability damage event, and onCalculateStats adds the movement speed stat after reading the
 * main-hand item from its stored JSON tag.
 */
package me.Ralvimex.abilities.weapons.swords;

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

public class SwordMastery extends Ability {
	public SwordMastery(Core plugin, Player player) {
		super(plugin, player);
		
		mId = "Sword Mastery";
		mName = "Sword Mastery";
		
		mWeapon = WeaponType.SWORD;
		
		mDescription = "Increases all base damage dealt while using a Sword by 5%.";
	}
	
	@Override
	public void onCalculateStats(CalculateStatsEvent event) {
		
		// Movement speed needs upgrade 2; an empty hand or an item without the JSON tag adds
		// nothing.
		if(mUpgradeLevel >= 2) {
			ItemStack main = mPlayer.getInventory().getItemInMainHand();
			
			if(main == null
					|| main.getType() == Material.AIR) {
				return;
			}
			
			NBTItem nbt = new NBTItem(main);
			
			if(nbt.hasKey("ItemJsonNBTTag")) {
				JsonParser parser = new JsonParser();
				JsonObject json = parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject();
				
				// The JSON is rebuilt into an item so its weapon type can be checked; a non-weapon
				// item or a non-sword weapon adds nothing.
				RPGItem construct = mPlugin.mItemManager.constructItem(json);
				
				if(construct instanceof RPGWeapon) {
					RPGWeapon weapon = (RPGWeapon) construct;
					
					if(weapon.mWeapon == WeaponType.SWORD) {
						event.getStats().put(Stat.MOVEMENT_SPEED, 10d);
					}
				}
			}
		}
	}
	
	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		
		// No bonus applies without player data, without a main weapon, or when the main weapon is
		// not a sword.
		if(data != null &&
				data.getMainWeapon() != null && data.getMainWeapon().mWeapon == WeaponType.SWORD) {
			
			double[] multipliers = event.getMultipliers();
			double physical = multipliers[0];
			double magical = multipliers[1];
			// A fresh array starts at zero, so a multiplier that is zero or negative comes out as
			// 0 rather than being copied.
			double[] newMultipliers = new double[2];
			
			if(physical > 0) {
				// Example at upgrade 1 while sprinting with a melee hit: physical 1.0 becomes
				// 1.10; otherwise it becomes 1.05.
				if(mUpgradeLevel >= 1) {
					/* Multiplier is increased by 0.05 if sprinting and melee */
					newMultipliers[0] = physical + 0.05 + ((mPlayer.isSprinting() && event.isMelee()) ? 0.05 : 0);
				} else {
					newMultipliers[0] = physical + 0.05;
				}
			}
			
			if(magical > 0) {
				newMultipliers[1] = magical + 0.05;
			}
			
			event.setMultipliers(newMultipliers);
			
			// Crit chance gains 0.02 only at upgrade 3 or above.
			if(mUpgradeLevel >= 3) {
				event.setCritChance(event.getCritChance() + 0.02);
			}
		}
		
		return true;
	}
	
	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		
		upgrades.addUpgrade("Basic attacks while sprinting will deal 5% more base physical damage.", 1);
		upgrades.addUpgrade("Increase movement speed while wielding a sword by 10%.", 1);
		upgrades.addUpgrade("Increases your Critical Strike Chance while holding a sword by 2%.", 1);
		
		return upgrades;
	}
}
