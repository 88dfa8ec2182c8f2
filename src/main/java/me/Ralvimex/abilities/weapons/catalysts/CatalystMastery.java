/*
 * Passive catalyst ability. It adds 0.05 to each positive damage multiplier of ability damage
 * while the main weapon is a catalyst. At level 3 it also sets crit chance to 3 during stat
 * calculation if the held item rebuilds from its JSON NBT into a catalyst weapon. The effects of
 * levels 1 and 2 are read by AutoAttackCatalyst.
 */
package me.Ralvimex.abilities.weapons.catalysts;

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

public class CatalystMastery extends Ability {

    public CatalystMastery(Core plugin, Player player) {
        super(plugin, player);
        mId = "Catalyst Mastery";
        mName = "Catalyst Mastery";
        mWeapon = WeaponType.CATALYST;
        mDescription = "Increases all base damage dealt while using a Catalyst by 5%.";
    }

    @Override
    public void onCalculateStats(CalculateStatsEvent event) {
        if (mUpgradeLevel >= 3) {
            ItemStack main = mPlayer.getInventory().getItemInMainHand();

            // The weapon is rebuilt from the item itself, because the stat calculation works from
            // what is in the hand.
            if (main != null && main.getType() != Material.AIR) {
                NBTItem nbt = new NBTItem(main);
                // Only items carrying the JSON tag can be rebuilt into plugin items; other items
                // are skipped.
                if (nbt.hasKey("ItemJsonNBTTag")) {
                    JsonParser parser = new JsonParser();
                    JsonObject json = parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject();
                    RPGItem construct = mPlugin.mItemManager.constructItem(json);
                    if (construct instanceof RPGWeapon) {
                        RPGWeapon weapon = (RPGWeapon) construct;
                        if (weapon.mWeapon == WeaponType.CATALYST) {
                            event.getStats().put(Stat.CRIT_CHANCE, 3.0D);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());

        // This check uses PlayerData's main weapon rather than reading the item stack as
        // onCalculateStats does.
        if (data != null && data.getMainWeapon() != null && data.getMainWeapon().mWeapon == WeaponType.CATALYST) {
            double[] multipliers = event.getMultipliers();
            double physical = multipliers[0];
            double magical = multipliers[1];

            // The new array starts at zero, so any multiplier that is zero or negative comes out
            // as 0.
            double[] newMultipliers = new double[2];

            if (physical > 0.0D) {
                // The bonus is added, not multiplied: 0.85 becomes 0.90, not 0.8925.
                newMultipliers[0] = physical + 0.05D;
            }
            if (magical > 0.0D) {
                newMultipliers[1] = magical + 0.05D;
            }
            event.setMultipliers(newMultipliers);
        }
        // Returns true whether or not the bonus applied.
        return true;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        // The order matches the thresholds used in AutoAttackCatalyst (splash at 1; speed and
        // range at 2) and the level 3 check here.
        upgrades.addUpgrade("Catalyst Basic Attacks now poof in a small burst of mana on impact, dealing 70% damage in a 1.5 block radius.", 1);
        upgrades.addUpgrade("Catalyst Basic Attacks now travel faster and increases their base range by 3 blocks.", 1);
        upgrades.addUpgrade("Increases your Critical Strike Chance by 3% while wielding a Catalyst.", 1);
        return upgrades;
    }
}
