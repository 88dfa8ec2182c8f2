/*
 * Models a potion or food consumable read from a JSON definition, whose action, classification,
 * duration, cooldown and restoration settings sit in a nested potionMeta object. applyEffects
 * starts a ConsumableStatus on a player unless one with the same classification is already
 * running. Both item builders render the same lore: action name, total and per-tick healing,
 * duration, stat lines, required level, and a Potion or Food tag chosen by the stack's meta type.
 * updateItemStack also stores the JSON definition in NBT.
 */
package me.Ralvimex.items.types;

import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.items.ConsumableAction;
import me.Ralvimex.items.ItemManager;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.ConsumableStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;

public class RPGConsumable extends RPGStatItem
{

    /**
     * Holds the raw potionMeta object whole, for callers of getPotionMeta.
     */
    private final JsonObject mMeta;
    private ConsumableAction mAction;
    private String mClassification = "";
    /**
     * Each of these is 0 when its key is absent. mTickRate stays 0 without a restoration block,
     * and the lore code then counts healing as a single application.
     */
    private int mDuration, mCooldown, mHealth, mTickRate;

    public RPGConsumable(ItemManager manager, JsonObject json)
    {
        super(manager, json);
        mType = ItemType.CONSUMABLE;

        JsonObject aMeta = json.get("potionMeta").getAsJsonObject();

        // The action string must match a ConsumableAction constant name exactly, or valueOf throws
        // IllegalArgumentException.
        mAction = ConsumableAction.valueOf(aMeta.get("action").getAsString());

        if (aMeta.has("classification"))
            mClassification = aMeta.get("classification").getAsString();

        // The duration key is required: a missing key makes get return null, and getAsInt then
        // throws.
        mDuration = aMeta.get("duration").getAsInt();

        if (aMeta.has("cooldown"))
            mCooldown = aMeta.get("cooldown").getAsInt();

        if (aMeta.has("restoration"))
        {
            JsonObject restoration = aMeta.get("restoration").getAsJsonObject();

            if (restoration.has("health"))
                mHealth = restoration.get("health").getAsInt();

            // Inside restoration, health is optional but tickRate is required.
            mTickRate = restoration.get("tickRate").getAsInt();
        }

        mMeta = aMeta;
    }

    public JsonObject getPotionMeta() {
        return mMeta;
    }

    public ConsumableAction getAction() {
        return mAction;
    }

    public int getDuration() {
        return mDuration;
    }

    public boolean applyEffects(Core plugin, Player player)
    {
        PlayerData pData = plugin.mPlayerManager.getPlayerData(player.getUniqueId());

        boolean active = false;

        // Scans the player's running statuses for a consumable status of the same classification,
        // compared case-insensitively.
        for (TemporaryStatus t : pData.mStatuses)
        {
            if (t instanceof ConsumableStatus)
            {
                ConsumableStatus cStatus = (ConsumableStatus) t;

                // A status with an empty classification never blocks. An item whose own
                // classification is empty is never blocked either, since no non-empty string
                // equals it, so unclassified consumables always stack.
                if (!cStatus.getClassification().isEmpty() && cStatus.getClassification().equalsIgnoreCase(mClassification))
                {
                    active = true;
                    break;
                }
            }
        }

        // In this case nothing conflicting is running. The status is added to the player data
        // before run is called, and true reports that the effect started.
        if (!active)
        {
            ConsumableStatus s = new ConsumableStatus(plugin, player, mDisplayName, this);
            pData.mStatuses.add(s);
            s.run();
            return true;
        }

        // False means a same-classification effect is still active and nothing was applied.
        return false;
    }

    @Override
    public ItemStack getItemStack()
    {
        ItemStack item = super.getItemStack();
        Map<Stat, Double> stats = getStats();
        ItemMeta meta = item.getItemMeta();
        meta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
        meta.setDisplayName(mTier.getColor() + mDisplayName);

        // Counts the healing applications: duration divided by tick rate in integer division, or
        // one instant application when there is no tick rate. Duration 100 with tick rate 20 gives
        // 5, and duration 50 with tick rate 20 gives 2, because the remainder is dropped.
        final int iterations = (mTickRate > 0 ? mDuration / mTickRate : 1);
        // This is the total healing shown: with mHealth 2 and 5 iterations, the lore reads +10
        // Health.
        final int health = mHealth * iterations;

        List<String> lore = new ArrayList<>();

        lore.add(Utils.getColor("#d1d1d1") + mAction.getName());

        if (health > 0) {
            lore.add(Utils.getColor("#ff5c5c") + "+" + health + Utils.getColor("#ff0000") + " Health");

            if (mDuration > 0)
                lore.add(Utils.getColor("#c46e6e") + " (" + mHealth + " health per " + Utils.getTime(mTickRate) + "s)");
        }

        if (mDuration > 0)
            lore.add(ChatColor.WHITE + "" + Utils.getTime(mDuration) + "s" + Utils.getColor("#fff175") + " Duration");

        if (getStats().size() > 0)
        {
            lore.add("");
            lore.add(Utils.getColor("#7afff2") + ChatColor.BOLD + "Stats Given:");

            for (Stat stat : stats.keySet())
            {
                double amt = stats.get(stat);
                String addon = Utils.getColor("#66ff82") + "+";

                // Negative amounts drop the plus sign and rely on the number's own minus sign,
                // while zero still shows as +0.
                if (amt < 0)
                    addon = Utils.getColor("#ff7070");

                // The int cast truncates toward zero, so 2.7 displays as 2 and -1.5 as -1.
                lore.add("  " + addon + (int) amt + stat.getAddon() +
                        Utils.getColor("#e09eff") + " " + stat.getName());
            }
        }

        lore.add("");
        addLore(lore);
        lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required Level: " + mLevel + mTier.getColor() + "]");

        // Stacks whose meta is a PotionMeta are labelled Potion, and every other meta type gets
        // Food.
        if (meta instanceof PotionMeta)
            lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Potion" + mTier.getColor() + "]");

        else
            lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Food" + mTier.getColor() + "]");

        meta.setLore(lore);
        item.setItemMeta(meta);

        return item;
    }

    @Override
    public ItemStack updateItemStack(ItemStack item)
    {
        // Unlike getItemStack, this rebuilds the passed stack directly without calling the
        // superclass version, so its name, flags and lore come only from the steps below.
        Map<Stat, Double> stats = getStats();

        ItemMeta meta = item.getItemMeta();
        meta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
        meta.setDisplayName(mTier.getColor() + mDisplayName);

        final int iterations = (mTickRate > 0 ? mDuration / mTickRate : 1);
        final int health = mHealth * iterations;

        List<String> lore = new ArrayList<>();

        lore.add(Utils.getColor("#d1d1d1") + mAction.getName());

        if (health > 0) {
            lore.add(Utils.getColor("#ff5c5c") + "+" + health + Utils.getColor("#ff0000") + " Health");

            if (mDuration > 0)
                lore.add(Utils.getColor("#c46e6e") + " (" + mHealth + " health per " + Utils.getTime(mTickRate) + "s)");
        }

        if (mDuration > 0)
            lore.add(ChatColor.WHITE + "" + Utils.getTime(mDuration) + "s" + Utils.getColor("#fff175") + " Duration");

        if (getStats().size() > 0)
        {
            lore.add("");
            lore.add(Utils.getColor("#7afff2") + ChatColor.BOLD + "Stats Given:");

            for (Stat stat : stats.keySet())
            {
                double amt = stats.get(stat);
                String addon = Utils.getColor("#66ff82") + "+";

                if (amt < 0)
                    addon = Utils.getColor("#ff7070");

                lore.add("  " + addon + (int) amt + stat.getAddon() +
                        Utils.getColor("#e09eff") + " " + stat.getName());
            }
        }

        lore.add("");
        addLore(lore);
        lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required Level: " + mLevel + mTier.getColor() + "]");
        if (meta instanceof PotionMeta)
            lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Potion" + mTier.getColor() + "]");
        else
            lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Food" + mTier.getColor() + "]");

        meta.setLore(lore);
        item.setItemMeta(meta);

        // The definition JSON is saved under ItemJsonNBTTag after the meta is applied, and the
        // stack returned by NBTItem is the result to use.
        NBTItem nbt = new NBTItem(item);
        nbt.setString("ItemJsonNBTTag", mJson.toString());

        return nbt.getItem();
    }
}
