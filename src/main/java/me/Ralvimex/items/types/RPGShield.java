/*
 * Describes a shield built on RPGEquipment. It reads the required "block" and "blockRecharge"
 * values, an optional "weight" with a default of 10, and an optional banner NBT string. Positive
 * block values are scaled by the refinement level when the object is built. getItemStack creates a
 * fresh stack, while updateItemStack rebuilds the name and lore of an existing stack from its
 * stored modifier, imbuement and enchantment. Both builders write the banner NBT, then the JSON
 * tag, and also the modifier id when it is not empty.
 */
package me.Ralvimex.items.types;

import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTContainer;
import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Constants;
import me.Ralvimex.items.ItemManager;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.items.modifiers.RPGModifier;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RPGShield extends RPGEquipment {
	private int mBlock;
	private int mBlockRecharge;
	
	private int mWeight;
	
	private String mBanner;
	
	public RPGShield(ItemManager manager, JsonObject json) {
		super(manager, json);
		
		// Set after the super constructor so that it overrides the type chosen there.
		mType = ItemType.SHIELD;
		mBlock = json.get("block").getAsInt();
		mBlockRecharge = json.get("blockRecharge").getAsInt();
		
		if(json.has("weight")) {
			mWeight = json.get("weight").getAsInt();
		} else {
			mWeight = 10;
		}
		
		if(json.has("banner")) {
			mBanner = json.get("banner").getAsString();
		}
		
		mOffhandable = true;
		
		// Only positive stats are refined. The refinement level comes from mRefinements, which the
		// RPGEquipment constructor must already have set up.
		if(mBlock > 0) {
			mBlock = getRefinedStat(mBlock);
		}
		
		if(mBlockRecharge > 0) {
			mBlockRecharge = getRefinedStat(mBlockRecharge);
		}
	}
	
	@Override
	public int getRefinedStat(int stat) {
		// Adds 10% per refinement level, rounded, plus a flat 1 when the stat is positive and
		// refined. For example, stat 20 at level 3 gives 1 + round(20 × 1.3) = 27, and at level 0
		// it stays 20.
		return (int) (((stat > 0 && mRefinements.mLevel > 0) ? 1 : 0) + Math.round(stat * (1d + 0.1d * mRefinements.mLevel)));
	}
	
	public int getBlock() {
		return mBlock;
	}
	
	public int getBlockRecovery() {
		return mBlockRecharge;
	}
	
	@Override
	public int getWeight() {
		return mWeight;
	}
	
	@Override
	public String getRefinePlus() {
		// For example, refinement level 2 gives " [+2]" in tier colours, and level 0 gives an
		// empty string.
		return mRefinements.mLevel > 0 ? " [" + mTier.getSubColor() + "+" + mRefinements.mLevel + mTier.getColor() + "]" : "";
	}
	
	@Override
	public ItemStack getItemStack() {
		// Starts from the equipment stack and then replaces its name and lore completely.
		ItemStack item = super.getItemStack();
		
		ItemMeta meta = item.getItemMeta();
		meta.addItemFlags(ItemFlag.HIDE_DYE);
		
		// The code reads modifier's fields without a null check, so it expects getModifier to
		// always return an object.
		RPGModifier modifier = Utils.getModifier(item, mModifierGroup);
		
		if(!mHideModifier) {
			meta.setDisplayName(mTier.getColor() + modifier.mPrefix + mDisplayName + modifier.mSuffix + getRefinePlus());
		} else {
			meta.setDisplayName(mTier.getColor() + mDisplayName + getRefinePlus());
		}
		
		List<String> lore = new ArrayList<String>();
		
		// Each stat line appears only when its value is not zero. The shield block appears only
		// when mBlock is positive, and the recovery line only inside that block.
		if(mHealth != 0) {
			lore.add(Utils.getColor("#eb1313") + mHealth + Utils.getColor("#ff4545") + " Health");
		}
		if(mDefense != 0) {
			lore.add(Utils.getColor("#00d91b") + mDefense + Utils.getColor("#61ff5c") + " Defense");
		}
		if(mArmor != 0) {
			lore.add(Utils.getColor("#009dff") + mArmor + Utils.getColor("#4dbaff") + " Armor");
		}
		if(mResistance != 0) {
			lore.add(Utils.getColor("#ae00ed") + mResistance + Utils.getColor("#d359ff") + " Resistance");
		}
		
		if(mBlock > 0) {
			lore.add("");
			lore.add(Utils.getColor("#ffea00") + mBlock + Utils.getColor("#ebda7c") + " Shield Strength");
			
			if(mBlockRecharge > 0) {
				lore.add(Utils.getColor("#ffffff") + mBlockRecharge + Utils.getColor("#bababa") + " Shield Recovery");
			}
		}
		
		// A fresh stack has no imbuement, so null is passed here, whereas updateItemStack reads
		// the imbuement from the item.
		addStatInfo(lore, null, modifier);
		
		lore.add("");
		addLore(lore);
		lore.add(ChatColor.DARK_GRAY + "Shields only work in the off-hand");
		
		if(mWeight != 0) {
			lore.add(Constants.WEIGHT_COLOR + "+" + mWeight + Constants.WEIGHT_COLOR_LIGHT + " Weapon Weight");
		}
		
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required Level: " + mLevel + mTier.getColor() + "]");
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Shield" + mTier.getColor() + "]");
		meta.setLore(lore);
		
		item.setItemMeta(meta);
		
		NBTItem NBT = new NBTItem(item);
		if(mBanner != null) {
			NBT.mergeCompound(new NBTContainer(mBanner));
		}
		NBT.setString("ItemJsonNBTTag", mJson.toString());

		// The modifier id is saved only when it is not empty.
		if(!modifier.mId.isEmpty()) {
			NBT.setString("modifier", modifier.mId);
		}
		
		return NBT.getItem();
	}
	
	@Override
	public ItemStack updateItemStack(ItemStack item) {
		// Unlike the base update, this method leaves the material and existing enchantments alone.
		// It adds the glint only when the item carries an RPGEnchantment.
		List<String> lore = new ArrayList<String>();
		
		RPGEnchantment enchantment = Utils.getEnchantment(null, item);
		
		if(enchantment != null) {
			item.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
		}
		
		ItemMeta meta = item.getItemMeta();
		meta.addItemFlags(ItemFlag.HIDE_DYE);
		
		RPGModifier modifier = Utils.getModifier(item, mModifierGroup);
		if(!mHideModifier) {
			meta.setDisplayName(mTier.getColor() + modifier.mPrefix + mDisplayName + modifier.mSuffix + getRefinePlus());
		} else {
			meta.setDisplayName(mTier.getColor() + mDisplayName + getRefinePlus());
		}
		
		if(mHealth != 0) {
			lore.add(Utils.getColor("#eb1313") + mHealth + Utils.getColor("#ff4545") + " Health");
		}
		if(mDefense != 0) {
			lore.add(Utils.getColor("#00d91b") + mDefense + Utils.getColor("#61ff5c") + " Defense");
		}
		if(mArmor != 0) {
			lore.add(Utils.getColor("#009dff") + mArmor + Utils.getColor("#4dbaff") + " Armor");
		}
		if(mResistance != 0) {
			lore.add(Utils.getColor("#ae00ed") + mResistance + Utils.getColor("#d359ff") + " Resistance");
		}
		
		if(mBlock > 0) {
			lore.add("");
			lore.add(Utils.getColor("#ffea00") + mBlock + Utils.getColor("#ebda7c") + " Shield Strength");
			
			if(mBlockRecharge > 0) {
				lore.add(Utils.getColor("#ffffff") + mBlockRecharge + Utils.getColor("#bababa") + " Shield Recovery");
			}
		}
		
		addStatInfo(lore, Utils.getImbuement(item), modifier);
		
		// Enchantment lore is placed after the stats and before the blank line and the
		// definition's lore.
		if(enchantment != null) {
			Utils.addEnchantLore(enchantment, lore);
		}
		
		lore.add("");
		addLore(lore);

		lore.add(ChatColor.DARK_GRAY + "Shields only work in the off-hand");
		
		if(mWeight != 0) {
			lore.add(Constants.WEIGHT_COLOR + "+" + mWeight + Constants.WEIGHT_COLOR_LIGHT + " Weapon Weight");
		}
		
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required Level: " + mLevel + mTier.getColor() + "]");
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Shield" + mTier.getColor() + "]");
		meta.setLore(lore);
		
		item.setItemMeta(meta);
		
		NBTItem NBT = new NBTItem(item);
		if(mBanner != null) {
			NBT.mergeCompound(new NBTContainer(mBanner));
		}

		if(!modifier.mId.isEmpty()) {
			NBT.setString("modifier", modifier.mId);
		}
		// Written after the banner merge, so banner NBT cannot replace the stored definition.
		NBT.setString("ItemJsonNBTTag", mJson.toString());
		
		return NBT.getItem();
	}
}
