/*
 * Axe passive with upgrade tiers. During stat calculation it reads the main-hand item's JSON tag,
 * rebuilds the item, and if it is an axe adds crit chance at level 2 and defense at level 3.
 * During ability damage, while the main weapon is an axe, it raises each positive multiplier by
 * 0.05; at level 1 or higher a melee hit instead gets +0.15 physical and a small knockback.
 * getUpgrades describes the three tiers in order.
 */
package me.Ralvimex.abilities.weapons.axes;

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
import me.Ralvimex.utils.Utils;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class AxeMastery extends Ability {
    public AxeMastery(Core plugin, Player player) {
        super(plugin, player);
        mId = "Axe Mastery";
        mName = "Axe Mastery";
        mWeapon = WeaponType.AXE;
        mDescription = "Increases all base damage dealt while using an Axe by 5%.";
    }

    @Override
    public void onCalculateStats(CalculateStatsEvent event) {
        // Nothing here applies below level 2; level 1 only affects damage.
        if (mUpgradeLevel >= 2) {
            ItemStack main = mPlayer.getInventory().getItemInMainHand();
            if (main != null && main.getType() != Material.AIR) {
                NBTItem nbt = new NBTItem(main);
                // Items without the JSON tag are not RPG items here and are skipped.
                if (nbt.hasKey("ItemJsonNBTTag")) {
                    JsonParser parser = new JsonParser();
                    // A malformed tag makes the parser throw, and a tag that is not a JSON object
                    // makes getAsJsonObject throw.
                    JsonObject o = parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject();
                    RPGItem rItem = mPlugin.mItemManager.constructItem(o);
                    if (rItem instanceof RPGWeapon) {
                        RPGWeapon weapon = (RPGWeapon) rItem;
                        // Checks the item actually in hand, whereas onPlayerAbilityDamage checks
                        // getMainWeapon.
                        if (weapon.mWeapon == WeaponType.AXE) {
                            event.getStats().put(Stat.CRIT_CHANCE, 5D);

                            if (mUpgradeLevel >= 3) {
                                event.getStats().put(Stat.DEFENSE, 5D);
                            }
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
            if (data.getMainWeapon() != null && data.getMainWeapon().mWeapon == WeaponType.AXE) {
                double[] multipliers = event.getMultipliers();
                double physical = multipliers[0];
                double magical = multipliers[1];
                // Starts as zeros, so any non-positive multiplier comes out as 0 rather than being
                // copied.
                double[] newMultipliers = new double[2];
                if (physical > 0) {
                    // For example, a physical multiplier of 1.0 becomes 1.05, or 1.15 for melee at
                    // level 1 or higher; a dual-wield 0.55 becomes 0.60 or 0.70.
                    newMultipliers[0] = physical + 0.05;
                    if (mUpgradeLevel >= 1 && event.isMelee()) {
                        newMultipliers[0] = physical + 0.15;
                        // Knockback is applied on every qualifying melee hit, pushing the target
                        // away from the player.
                        Utils.KnockAway(mPlayer.getLocation(), event.getDamagee(), 0.15f, 0.4f);
                    }
                }
                if (magical > 0) {
                    newMultipliers[1] = magical + 0.05;
                }

                // Only two entries are written, so this assumes the multiplier array has exactly
                // two entries: physical and magical.
                event.setMultipliers(newMultipliers);
            }
        }

        return true;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);

        upgrades.addUpgrade("Enhance basic attacks to deal 10% more physical damage and knock back slightly.", 1);
        upgrades.addUpgrade("Increase your Critical Strike Chance by 5% while wielding an axe.", 1);
        upgrades.addUpgrade("Increase your Defense by 5% while wielding an axe.", 1);

        return upgrades;
    }
}
