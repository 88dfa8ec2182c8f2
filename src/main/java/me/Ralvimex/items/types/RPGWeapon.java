/*
 * Builds weapon items from JSON: weapon type, attack speed, and a damage range scaled by
 * refinement level. Range, weight and knockback get defaults when their keys are absent. Both item
 * builders write damage, speed, range, knockback class, stats and footer lore. updateItemStack
 * also covers imbuement and enchantment, and stores the item JSON; both store the modifier id in
 * NBT.
 */
package me.Ralvimex.items.types;

import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Constants;
import me.Ralvimex.items.ItemManager;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.items.imbuements.RPGImbuable;
import me.Ralvimex.items.modifiers.RPGModifier;
import me.Ralvimex.items.refinements.RPGRefineable;
import me.Ralvimex.items.refinements.RefinementData;
import me.Ralvimex.player.DamageRange;
import me.Ralvimex.utils.Utils;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RPGWeapon extends RPGStatItem implements RPGRefineable, RPGImbuable{

	private static final DecimalFormat df = new DecimalFormat("#.##");
	public WeaponType mWeapon;
	public double mAttackSpeed;
	public double mAttackRange;
	public double mKnockbackModifier;
	public RefinementData mRefinements;
	public int mWeight;
	public DamageRange mDamageRange;
	public boolean mInOffhand = false;
	private String mDamageString;

	public RPGWeapon(ItemManager manager, JsonObject json) {
		super(manager, json);
		mType = ItemType.WEAPON;
		// "weapon" and "attackSpeed" are required and are read outside the try block, so a missing
		// key throws from the constructor.
		mWeapon = WeaponType.getWeapon(json.get("weapon").getAsString());
		mAttackSpeed = json.get("attackSpeed").getAsDouble();
		// Any failure while reading "damage" falls back to a 1–2 range, e.g. a missing key, no
		// "-", or a non-integer part. A value of "4-7" splits into 4 and 7, and each part is
		// refined.
		try {
			mRefinements = new RefinementData(json, this);
			mDamageString = json.get("damage").getAsString();
			String split[] = mDamageString.split("-");
			// mRefinements must be assigned first, because getRefinedStat reads its level.
			mDamageRange = new DamageRange(getRefinedStat(Integer.parseInt(split[0])), getRefinedStat(Integer.parseInt(split[1])));
		} catch (NumberFormatException e) {
			mDamageRange = new DamageRange(1d, 2d);
		} catch (Exception e) {
			mDamageRange = new DamageRange(1d, 2d);
		}
		
		// Defaults when keys are absent: attack range 3, weight 10, knockback 1.
		if (json.has("attackRange")) {
			mAttackRange = json.get("attackRange").getAsDouble();
		} else mAttackRange = 3;
		if (json.has("weight")) {
			mWeight = json.get("weight").getAsInt();
		} else mWeight = 10;
		if (json.has("knockback")) {
			mKnockbackModifier = json.get("knockback").getAsDouble();
		} else mKnockbackModifier = 1;
	}

	/**
	 * For example, stat 10 at refinement level 2 gives round(12.0) + 1 = 13. At level 0 the stat
	 * is returned unchanged. A stat of 0 or below gets no +1 bonus.
	 */
	public int getRefinedStat(int stat) {
		return (int)((stat > 0 && mRefinements.mLevel > 0 ? 1 : 0) + Math.round(stat * (1 + 0.1 * mRefinements.mLevel)));
	}
	
	/**
	 * For example, level 2 gives " [+2]", with the tier's sub colour on "+2".
	 */
	public String getRefinePlus() {
		if (mRefinements.mLevel > 0) {
			return " [" + mTier.getSubColor() + "+" + mRefinements.mLevel + mTier.getColor() + "]";
		} else return "";
	}

	public int getAttackSpeedTime() {
		return getAttackSpeedTime(mAttackSpeed);
	}

	@Override
	public ItemStack getItemStack() {
		ItemStack item = super.getItemStack();
		ItemMeta meta = item.getItemMeta();
		
		// The modifier's prefix, suffix and id are used without a null check, so this relies on
		// getModifier returning an object.
		RPGModifier modifier = Utils.getModifier(item, mModifierGroup);
		if (!mHideModifier) {
			meta.setDisplayName(mTier.getColor() + modifier.mPrefix + mDisplayName + modifier.mSuffix + getRefinePlus());
		} else {
			meta.setDisplayName(mTier.getColor() + mDisplayName + getRefinePlus());
		}
		List<String> lore = new ArrayList<>();
		lore.add(Utils.getColor("#b8390f") + mDamageRange.toString() + Utils.getColor("#ff8d36") + " Damage");
		lore.add(" " + Utils.getColor("#c47600") + mAttackSpeed + Utils.getColor("#ffbb00") + " Attack Speed");
		lore.add(" " + Utils.getColor("#c47600") + mAttackRange + Utils.getColor("#ffbb00") + " Attack Range");
		lore.add(" " + Utils.getColor("#c47600") + getKnockbackClassification(mKnockbackModifier) + Utils.getColor("#ffbb00") + " Melee Knockback");
		// A fresh stack passes no imbuement material, so only base and modifier stats appear.
		addStatInfo(lore, null, modifier);
		lore.add("");
		addLore(lore);
		lore.add(Constants.WEIGHT_COLOR + "+" + mWeight + Constants.WEIGHT_COLOR_LIGHT + " Weapon Weight");
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required Level: " + mLevel + mTier.getColor() + "]");
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " " + mWeapon.getName() + mTier.getColor() + "]");
		meta.setLore(lore);
		item.setItemMeta(meta);
		
		NBTItem nbt = new NBTItem(item);
		// The modifier id is written to NBT only when it is non-empty.
		if (!modifier.mId.isEmpty())
			nbt.setString("modifier", modifier.mId);
		return nbt.getItem();
	}
	
	@Override
	public ItemStack updateItemStack(ItemStack item) {
		item = super.updateItemStack(item);
		List<String> lore = new ArrayList<>();
		RPGEnchantment enchantment = Utils.getEnchantment(null, item);
		// Silk Touch at level 1 is added whenever the stack carries one of the plugin's
		// enchantments.
		if (enchantment != null)
			item.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
		ItemMeta meta = item.getItemMeta();
		
		
		RPGModifier modifier = Utils.getModifier(item, mModifierGroup);
		
		if (!mHideModifier) {
			meta.setDisplayName(mTier.getColor() + modifier.mPrefix + mDisplayName + modifier.mSuffix + getRefinePlus());
		} else {
			meta.setDisplayName(mTier.getColor() + mDisplayName + getRefinePlus());
		}
		lore.add(Utils.getColor("#b8390f") + mDamageRange.toString() + Utils.getColor("#ff8d36") + " Damage");
		lore.add(" " + Utils.getColor("#c47600") + mAttackSpeed + Utils.getColor("#ffbb00") + " Attack Speed");
		lore.add(" " + Utils.getColor("#c47600") + mAttackRange + Utils.getColor("#ffbb00") + " Attack Range");
		lore.add(" " + Utils.getColor("#c47600") + getKnockbackClassification(mKnockbackModifier) + Utils.getColor("#ffbb00") + " Melee Knockback");
		
		// add stats + imbuement
		addStatInfo(lore, Utils.getImbuement(item), modifier);
		
		// Enchantment lore follows the stats and imbuement section.
		if (enchantment != null)
			Utils.addEnchantLore(enchantment, lore);
		lore.add("");
		addLore(lore);
		lore.add(Constants.WEIGHT_COLOR + "+" + mWeight + Constants.WEIGHT_COLOR_LIGHT + " Weapon Weight");
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required Level: " + mLevel + mTier.getColor() + "]");
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " " + mWeapon.getName() + mTier.getColor() + "]");
		meta.setLore(lore);
		item.setItemMeta(meta);
		NBTItem nbt = new NBTItem(item);
		nbt.setString("ItemJsonNBTTag", mJson.toString());
		if (!modifier.mId.isEmpty())
			nbt.setString("modifier", modifier.mId);
		return nbt.getItem();
	}

	/**
	 * Thresholds are upper-inclusive: (0, 0.5] Very Weak, (0.5, 1] Weak, (1, 1.5] Fair, (1.5, 2]
	 * Strong, (2, 3] Very Strong, above 3 Insane. Zero, negative or NaN values give "None", and
	 * the default of 1 gives "Weak".
	 */
	public static String getKnockbackClassification(double knockback) {
		if (knockback > 0) {
			if (knockback <= 0.5) return "Very Weak";
			else if (knockback > 0.5 && knockback <= 1) return "Weak";
			else if (knockback > 1 && knockback <= 1.5) return "Fair";
			else if (knockback > 1.5 && knockback <= 2) return "Strong";
			else if (knockback > 2 && knockback <= 3) return "Very Strong";
			else if (knockback > 3) return "Insane";
		}
		return "None";
	}

	public static int getAttackSpeedTime(double attackSpeed) {
		// 20 divided by the speed, truncated, e.g. 1.6 gives 12. A speed of 0 gives infinity,
		// which the cast turns into Integer.MAX_VALUE.
		return (int)(20d / attackSpeed);
	}

	@Override
	public RefinementData getRefinementData() {
		return mRefinements;
	}
}
