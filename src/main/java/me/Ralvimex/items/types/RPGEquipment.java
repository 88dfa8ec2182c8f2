/*
 * Represents armor or offhand equipment read from a JSON definition. Its health, defense, armor
 * and resistance are scaled by the item's refinement level during construction. Both item builders
 * resolve the stack's modifier and build a tier-colored name with a refinement suffix. They also
 * build lore listing the nonzero stats, shield values, stat info, weight and an Armor or Offhand
 * tag, then write the modifier id into NBT. updateItemStack also shows any enchantment and
 * imbuement found on the stack and stores the JSON definition in NBT.
 */
package me.Ralvimex.items.types;

import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Constants;
import me.Ralvimex.items.ItemManager;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.items.imbuements.RPGImbuable;
import me.Ralvimex.items.modifiers.RPGModifier;
import me.Ralvimex.items.refinements.RPGRefineable;
import me.Ralvimex.items.refinements.RefinementData;
import me.Ralvimex.utils.Utils;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RPGEquipment extends RPGStatItem implements RPGRefineable, RPGImbuable
{
    private static final DecimalFormat df = new DecimalFormat("#.##");

    /**
     * These package-private stats each stay 0 when their key is absent.
     */
    int mHealth, mDefense, mResistance, mArmor, mWeight;
    private int mBlock, mBlockRecharge;
    public boolean mOffhandable;
    public RefinementData mRefinements;

    public RPGEquipment(ItemManager manager, JsonObject json)
    {
        super(manager, json);
        mType = ItemType.EQUIPMENT;

        if (json.has("health"))
            mHealth = json.get("health").getAsInt();

        if (json.has("defense"))
            mDefense = json.get("defense").getAsInt();
        else
            mDefense = 0;

        if (json.has("armor"))
            mArmor = json.get("armor").getAsInt();

        if (json.has("resistance"))
            mResistance = json.get("resistance").getAsInt();

        if (json.has("offhand"))
            mOffhandable = json.get("offhand").getAsBoolean();

        if (json.has("weight"))
            mWeight = json.get("weight").getAsInt();

        if (json.has("block"))
            mBlock = json.get("block").getAsInt();

        if (json.has("blockRecharge"))
            mBlockRecharge = json.get("blockRecharge").getAsInt();

        // The refinement data must exist before the scaling below, because getRefinedStat reads
        // its level.
        mRefinements = new RefinementData(json, this);

        // Only positive core stats are refined; block, block recharge and weight keep their raw
        // values.
        if (mHealth > 0)
            mHealth = getRefinedStat(mHealth);

        if (mDefense > 0)
            mDefense = getRefinedStat(mDefense);

        if (mArmor > 0)
            mArmor = getRefinedStat(mArmor);

        if (mResistance > 0)
            mResistance = getRefinedStat(mResistance);
    }

    public int getRefinedStat(int stat)
    {
        // Scales the stat by ten percent per refinement level and rounds it, then adds one when
        // the stat is positive and the item is refined. At level 3, a stat of 10 gives 10 × 1.3 =
        // 13, plus 1, for 14. At level 0 the stat is returned unchanged.
        return ((stat > 0 && mRefinements.mLevel > 0) ? 1 : 0) + (int) Math.round(stat * (1 + .1 * mRefinements.mLevel));
    }

    public String getRefinePlus()
    {
        // Yields a tier-colored suffix such as " [+3]" at level 3, or an empty string when the
        // item is unrefined.
        if (mRefinements.mLevel > 0)
            return " [" + mTier.getSubColor() + "+" + mRefinements.mLevel + mTier.getColor() + "]";

        return "";
    }

    /**
     * The health, defense, armor and resistance getters widen the stored ints to double.
     */
    public double getHealth() {
        return mHealth;
    }

    public double getDefense() {
        return mDefense;
    }

    public double getArmor() {
        return mArmor;
    }

    public double getResistance() {
        return mResistance;
    }

    public int getWeight() {
        return mWeight;
    }

    @Override
    public ItemStack getItemStack()
    {
        ItemStack item = super.getItemStack();
        ItemMeta meta = item.getItemMeta();
        // The modifier comes from the stack and the item's modifier group, and its prefix and
        // suffix decorate the name unless mHideModifier is set.
        RPGModifier modifier = Utils.getModifier(item, mModifierGroup);

        if (!mHideModifier)
            meta.setDisplayName(mTier.getColor() + modifier.mPrefix + mDisplayName + modifier.mSuffix + getRefinePlus());

        else
            meta.setDisplayName(mTier.getColor() + mDisplayName + getRefinePlus());

        List<String> lore = new ArrayList<>();

        // Core stats are listed whenever they are nonzero, so negative values appear too, while
        // the shield lines below need a positive block value.
        if (mHealth != 0)
        {
            lore.add(Utils.getColor("#eb1313") + mHealth
                    + Utils.getColor("#ff4545") + " Health");
        }

        if (mDefense != 0)
        {
            lore.add(Utils.getColor("#00d91b") + mDefense
                    + Utils.getColor("#61ff5c") +  " Defense");
        }

        if (mArmor != 0)
        {
            lore.add(Utils.getColor("#009dff") + mArmor
                    + Utils.getColor("#4dbaff") + " Armor");
        }

        if (mResistance != 0)
        {
            lore.add(Utils.getColor("#ae00ed") + mResistance
                    + Utils.getColor("#d359ff") + " Resistance");
        }

        if (mBlock > 0)
        {
            lore.add("");
            lore.add(Utils.getColor("#ffea00") + mBlock
                    + Utils.getColor("#ebda7c") + " Shield Strength");

            // Shield recovery is shown only alongside a positive shield strength.
            if (mBlockRecharge > 0) {
                lore.add(Utils.getColor("#ffffff") + mBlockRecharge
                        + Utils.getColor("#bababa") + " Shield Recovery");
            }
        }

        // No imbuement is passed here, whereas updateItemStack passes the one read from the stack.
        addStatInfo(lore, null, modifier);

        lore.add("");
        addLore(lore);

        if (mWeight != 0) {
            lore.add(Constants.WEIGHT_COLOR + "+" + mWeight +
                    Constants.WEIGHT_COLOR_LIGHT + " Armor Weight");
        }

        lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required Level: " + mLevel + mTier.getColor() + "]");
        // Items that can go in the offhand are tagged Offhand Item, and all others Armor.
        if (mOffhandable)
            lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Offhand Item" + mTier.getColor() + "]");
        else
            lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Armor" + mTier.getColor() + "]");
        meta.setLore(lore);
        item.setItemMeta(meta);

        NBTItem nbt = new NBTItem(item);

        // The modifier id is stored only when it is non-empty, so an empty id leaves any modifier
        // tag already on the stack as it was.
        if (!modifier.mId.isEmpty())
            nbt.setString("modifier", modifier.mId);

        return nbt.getItem();
    }

    @Override
    public ItemStack updateItemStack(ItemStack item)
    {
        List<String> lore = new ArrayList<>();

        RPGEnchantment enchantment = Utils.getEnchantment(null, item);

        // When the stack carries an enchantment, a level-1 Silk Touch is added through
        // addUnsafeEnchantment, which skips the level and item-type checks. This happens before
        // getItemMeta, which returns a snapshot of the meta. Reading the meta first and then
        // calling setItemMeta would overwrite the added enchantment.
        if (enchantment != null) {
            item.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
        }

        ItemMeta meta = item.getItemMeta();
        RPGModifier modifier = Utils.getModifier(item, mModifierGroup);
        if (!mHideModifier)
            meta.setDisplayName(mTier.getColor() + modifier.mPrefix + mDisplayName + modifier.mSuffix + getRefinePlus());
        else
            meta.setDisplayName(mTier.getColor() + mDisplayName + getRefinePlus());

        if (mHealth != 0)
            lore.add(Utils.getColor("#eb1313") + mHealth + Utils.getColor("#ff4545") + " Health");

        if (mDefense != 0)
            lore.add(Utils.getColor("#00d91b") + mDefense + Utils.getColor("#61ff5c") + " Defense");

        if (mArmor != 0)
            lore.add(Utils.getColor("#009dff") + mArmor + Utils.getColor("#4dbaff") +  " Armor");

        if (mResistance != 0)
            lore.add(Utils.getColor("#ae00ed") + mResistance + Utils.getColor("#d359ff") + " Resistance");

        if (mBlock > 0)
        {
            lore.add("");
            lore.add(Utils.getColor("#ffea00") + mBlock + Utils.getColor("#ebda7c") +  " Shield Strength");

            if (mBlockRecharge > 0) {
                lore.add(Utils.getColor("#ffffff") + mBlockRecharge +
                        Utils.getColor("#bababa") + " Shield Recovery");
            }
        }

        // Unlike getItemStack, this passes the stack's imbuement so its stat info is shown, and
        // the enchantment lore follows when one was found.
        addStatInfo(lore, Utils.getImbuement(item), modifier);

        if (enchantment != null) {
            Utils.addEnchantLore(enchantment, lore);
        }

        lore.add("");
        addLore(lore);

        if (mWeight != 0) {
            lore.add(Constants.WEIGHT_COLOR + "+" + mWeight +
                    Constants.WEIGHT_COLOR_LIGHT + " Armor Weight");
        }

        lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required Level: " + mLevel + mTier.getColor() + "]");

        if (mOffhandable)
            lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Offhand Item" + mTier.getColor() + "]");
        else
            lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Armor" + mTier.getColor() + "]");

        meta.setLore(lore);
        item.setItemMeta(meta);

        // The definition JSON and, when non-empty, the modifier id are written to NBT on the same
        // wrapper, and the stack it returns must replace the caller's.
        NBTItem nbt = new NBTItem(item);
        nbt.setString("ItemJsonNBTTag", mJson.toString());

        if (!modifier.mId.isEmpty())
            nbt.setString("modifier", modifier.mId);

        return nbt.getItem();
    }

    @Override
    public RefinementData getRefinementData() {
        return mRefinements;
    }
}
