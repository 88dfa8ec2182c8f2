/*
 * Builds an accessory item from its JSON definition and renders it as a Bukkit ItemStack with a
 * coloured name, stat lore and NBT tags. The constructor reads the main stats, creates the
 * refinement data, then scales every stat once by the refinement level, so the stored map already
 * holds refined values. getItemStack renders a fresh item, while updateItemStack re-renders an
 * existing one and also reads its RPG enchantment and imbuement and stores the item JSON in NBT.
 * Both paths build the same name, stat lines, lore and required-level line.
 */
package me.Ralvimex.items.types.accessories;

import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.Ralvimex.items.ItemManager;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.items.imbuements.RPGImbuable;
import me.Ralvimex.items.modifiers.RPGModifier;
import me.Ralvimex.items.refinements.RPGRefineable;
import me.Ralvimex.items.refinements.RefinementData;
import me.Ralvimex.items.types.RPGStatItem;
import me.Ralvimex.utils.Utils;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RPGAccessory extends RPGStatItem implements RPGRefineable, RPGImbuable {

    /**
     * Keeps at most two decimals and drops trailing zeros, e.g. 2.5 prints "2.5" and 3.0 prints
     * "3".
     */
    final static DecimalFormat df = new DecimalFormat("#.##");

    Map<Stat, Double> mMainStats;

    public RefinementData mRefinements;

    public RPGAccessory(ItemManager manager, JsonObject json) {
        super(manager, json);
        mMainStats = constructStats(json.get("mainStats").getAsJsonObject());
        // Must be created before the loop below, because getRefinedStat reads mRefinements.mLevel.
        mRefinements = new RefinementData(json, this);
        // Only values of keys already present are replaced, so the key set itself does not change
        // while it is iterated.
        for (Stat stat : mMainStats.keySet()) {
            mMainStats.put(stat, getRefinedStat(mMainStats.get(stat)));
        }
    }

    /**
     * Adds 10% per refinement level plus a flat bonus: 1 when the stat is at least 1, otherwise
     * half the stat per level. There is no bonus at level 0 or for stats of 0 or below. Example:
     * stat 5 at level 3 gives 5*1.3+1 = 7.5. Stat 0.4 at level 2 gives 0.48+0.4 = 0.88. Stat -2 at
     * level 2 gives -2.4.
     */
    public double getRefinedStat(double stat) {
        double addon = 1D;
        if (stat < addon) {
            addon = (stat / 2D) * mRefinements.mLevel;
        }
        return ((stat * (1 + 0.1 * mRefinements.mLevel)) + (stat > 0D && mRefinements.mLevel > 0 ? addon : 0D));
    }

    /**
     * Produces a suffix such as " [+3]", with the plus sign and number in the tier's sub colour;
     * at level 0 it is empty.
     */
    public String getRefinePlus() {
        if (mRefinements.mLevel > 0) {
            return " [" + mTier.getSubColor() + "+" + mRefinements.mLevel + mTier.getColor() + "]";
        }
        return "";
    }

    public Map<Stat, Double> getMainStats() {
        return mMainStats;
    }

    @Override
    public RefinementData getRefinementData() {
        return mRefinements;
    }

    @Override
    public ItemStack getItemStack() {
        ItemStack item = super.getItemStack();
        ItemMeta meta = item.getItemMeta();
        // The modifier is taken from the item and the modifier group; it supplies the name prefix
        // and suffix, the stat info and the NBT id below.
        RPGModifier modifier = Utils.getModifier(item, mModifierGroup);

        if (!mHideModifier) {
            meta.setDisplayName(mTier.getColor() + modifier.mPrefix + mDisplayName + modifier.mSuffix + getRefinePlus());
        } else {
            meta.setDisplayName(mTier.getColor() + mDisplayName + getRefinePlus());
        }

        List<String> lore = new ArrayList<>();

        // Writes one line per main stat as a sign, the magnitude, the stat's addon and its name,
        // e.g. -1.5 becomes "-1.5".
        for (Stat stat : mMainStats.keySet()) {
            double amt = mMainStats.get(stat);

            String amtString;

            if (amt >= 0) {
                amtString = "+" + df.format(amt);
            } else {
                amtString = "-" + df.format(-amt);
            }

            lore.add(Utils.getColor("#ade2f7") + amtString + stat.getAddon() + " " + Utils.getColor("#6db7d6") + stat.getName());
        }

        // Passes no imbuement; updateItemStack passes the one read from the item instead.
        addStatInfo(lore, null, modifier);

        lore.add("");

        addLore(lore);

        lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required Level: " + mLevel + mTier.getColor() + "]");

        meta.setLore(lore);

        item.setItemMeta(meta);

        // The NBT wrapper is made only after setItemMeta, so the returned item carries both the
        // final meta and the tags. The modifier id is written only when it is non-empty.
        NBTItem nbt = new NBTItem(item);

        if (!modifier.mId.isEmpty()) {
            nbt.setString("modifier", modifier.mId);
        }

        return nbt.getItem();
    }

    @Override
    public ItemStack updateItemStack(ItemStack item) {
        item = super.updateItemStack(item);
        // The lore is rebuilt from scratch rather than merged with the item's existing lore.
        List<String> lore = new ArrayList<>();
        RPGEnchantment enchantment = Utils.getEnchantment(null, item);
        // An RPG enchantment is marked with a vanilla Silk Touch enchantment, so the item shows
        // the enchanted glint.
        if (enchantment != null) {
            item.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
        }
        ItemMeta meta = item.getItemMeta();
        meta.addItemFlags(ItemFlag.HIDE_DYE);
        RPGModifier modifier = Utils.getModifier(item, mModifierGroup);

        if (!mHideModifier) {
            meta.setDisplayName(mTier.getColor() + modifier.mPrefix + mDisplayName + modifier.mSuffix + getRefinePlus());
        } else {
            meta.setDisplayName(mTier.getColor() + mDisplayName + getRefinePlus());
        }

        for (Stat stat : mMainStats.keySet()) {
            double amt = mMainStats.get(stat);

            String amtString;

            if (amt >= 0) {
                amtString = "+" + df.format(amt);
            } else {
                amtString = "-" + df.format(-amt);
            }

            lore.add(Utils.getColor("#ade2f7") + amtString + stat.getAddon() + " " + Utils.getColor("#6db7d6") + stat.getName());
        }

        addStatInfo(lore, Utils.getImbuement(item), modifier);

        if (enchantment != null) {
            Utils.addEnchantLore(enchantment, lore);
        }

        lore.add("");

        addLore(lore);

        lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required Level: " + mLevel + mTier.getColor() + "]");

        meta.setLore(lore);

        item.setItemMeta(meta);

        NBTItem nbt = new NBTItem(item);
        // The item's full JSON definition is stored on the stack; only this update path writes it.
        nbt.setString("ItemJsonNBTTag", mJson.toString());
        if (!modifier.mId.isEmpty()) {
            nbt.setString("modifier", modifier.mId);
        }
        return nbt.getItem();
    }
}
