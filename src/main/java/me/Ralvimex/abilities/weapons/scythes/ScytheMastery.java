/*
 * Passive scythe bonuses applied through two hooks. onPlayerAbilityDamage rewrites the physical
 * and magical multipliers of every ability damage event while PlayerData reports a scythe main
 * weapon, with larger melee bonuses from upgrade levels 1 and 2. onCalculateStats, at level 3,
 * inspects the item actually held in the main hand and sets a critical chance entry when it is a
 * scythe.
 */
package me.Ralvimex.abilities.weapons.scythes;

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

public class ScytheMastery extends Ability {
    public ScytheMastery(Core plugin, Player player) {
        super(plugin, player);
        mId = "Scythe Mastery";
        mName = "Scythe Mastery";
        mWeapon = WeaponType.SCYTHE;
        mDescription = "Increases all base damage dealt while using a Scythe by 5%.";
    }

    @Override
    public void onCalculateStats(CalculateStatsEvent event) {
        if(mUpgradeLevel >= 3) {
            ItemStack main = mPlayer.getInventory().getItemInMainHand();
            // An empty hand ends the check and leaves the stats untouched.
            if (main == null || main.getType() == Material.AIR) {
                return;
            }
            NBTItem nbt = new NBTItem(main);
            // Items without this NBT key get no bonus. Tagged items are rebuilt from their stored
            // JSON into an RPGItem so that their weapon type can be read.
            if (nbt.hasKey("ItemJsonNBTTag")) {
                JsonParser parser = new JsonParser();
                JsonObject json = parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject();
                RPGItem construct = mPlugin.mItemManager.constructItem(json);
                if (construct instanceof RPGWeapon) {
                    RPGWeapon weapon = (RPGWeapon) construct;

                    if (weapon.mWeapon == WeaponType.SCYTHE) {
                        event.getStats().put(Stat.CRIT_CHANCE, 3.0);
                    }
                }
            }
        }
    }

    @Override
    public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
        // This check uses PlayerData's main weapon, not the held item read in onCalculateStats. It
        // applies to damage from any ability, not only scythe abilities.
        if(data != null && data.getMainWeapon() != null && data.getMainWeapon().mWeapon == WeaponType.SCYTHE) {
            double[] multipliers = event.getMultipliers();
            double physical = multipliers[0];
            double magical = multipliers[1];
            // The new array starts at zero, so a physical multiplier of 0 or below comes out as 0.
            // At level 2, the +0.2 magic is added to melee hits before the positive test, so a purely
            // physical melee ability gains magic damage. Example: {1.0, 0} melee at level 2 becomes {1.1, 0.25}.
            double[] newMultipliers = new double[2];

            if(physical > 0) {
                // Level 1 adds a further 0.05 to melee physical only. At every level, a non-melee
                // {1.4, 0} becomes {1.45, 0}.
                newMultipliers[0] = physical + 0.05 + (mUpgradeLevel >= 1 && event.isMelee() ? 0.05 : 0);
            }

            if(mUpgradeLevel >= 2 && event.isMelee()) {
                magical += 0.2;
            }
            // Magical damage gains 0.05 only when it is positive after the melee bonus; a
            // non-melee magical multiplier of 0 stays 0.
            if(magical > 0) {
                newMultipliers[1] = magical + 0.05;
            }

            event.setMultipliers(newMultipliers);
        }
        return true;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Enhance basic attacks to deal 5% more physical damage.", 1);
        upgrades.addUpgrade("Scythe basic attacks now also deal 20% magic damage.", 1);
        upgrades.addUpgrade("Increases your Critical Strike Chance by 3% while wielding a Scythe.", 1);
        return upgrades;
    }
}
