/*
 * Turns one JSON item definition into a Bukkit item, filling in defaults for the optional keys.
 * getItemStack builds a new stack from the stored fields, and updateItemStack writes the same
 * name, lore, flags, glow and colour onto a stack that already exists. Both save the full source
 * JSON in the stack's NBT under "ItemJsonNBTTag", so the stack carries its definition with it.
 * Subclasses override the two builders and reuse addLore to insert the definition's own lore text.
 */
package me.Ralvimex.items.types;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTContainer;
import de.tr7zw.nbtapi.NBTItem;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.items.ItemTier;
import me.Ralvimex.utils.Utils;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;

public class RPGItem {
	public final String mId;
	public final Material mMaterial;
	public final int mLevel;
	
	public List<String> mTags;
	public List<String> mLore;
	public String mDisplayName;
	public String mColorHex;
	public String mNbt;
	public int mValue;
	public ItemType mType = ItemType.ITEM;
	
	public boolean mGlow;
	
	/**
	 * Kept so that every built or updated stack can store the whole definition in its NBT.
	 */
	public final JsonObject mJson;
	
	public final ItemTier mTier;
	
	public ItemStack mLinkedItem = null;
	
	public RPGItem(JsonObject json) {
		mJson = json;
		
		mTags = new ArrayList<String>();
		mLore = new ArrayList<String>();
		
		// "name", "material" and "level" are required. Gson's get returns null for a missing key,
		// so the getAs call that follows throws.
		mId = json.get("name").getAsString();
		
		if(json.has("displayName")) {
			mDisplayName = json.get("displayName").getAsString();
		} else {
			mDisplayName = mId;
		}
		
		// matchMaterial returns null when no material has that name.
		mMaterial = Material.matchMaterial(json.get("material").getAsString());
		mLevel = json.get("level").getAsInt();
		
		if(json.has("tags")) {
			for(JsonElement element : json.get("tags").getAsJsonArray()) {
				mTags.add(element.getAsString());
			}
		}
		
		if(json.has("lore")) {
			for(JsonElement element : json.get("lore").getAsJsonArray()) {
				mLore.add(element.getAsString());
			}
		}
		
		if(json.has("color")) {
			mColorHex = json.get("color").getAsString();
		}
		
		if(json.has("glowing")) {
			mGlow = json.get("glowing").getAsBoolean();
		}
		if(json.has("value")) {
			mValue = json.get("value").getAsInt();
		} else {
			// With no "value" key the item is worth 1, not 0.
			mValue = 1;
		}
	
		if(json.has("tier")) {
			mTier = ItemTier.getTier(json.get("tier").getAsString());
		} else {
			// With no "tier" key the item is COMMON, so mTier is never left unset by this
			// constructor.
			mTier = ItemTier.COMMON;
		}
		
		if(json.has("nbt")) {
			mNbt = json.get("nbt").getAsString();
		}
	}
	
	public ItemStack getItemStack() {
		ItemStack item = new ItemStack(mMaterial);
		
		// Silk Touch is added only for the enchantment glint. The HIDE_ENCHANTS flag below stops
		// it from appearing in the tooltip.
		if(mGlow) {
			item.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
		}
		
		ItemMeta meta = item.getItemMeta();
		meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_UNBREAKABLE, ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_DYE, ItemFlag.HIDE_POTION_EFFECTS);
		meta.setUnbreakable(true);
		meta.setDisplayName(mTier.getColor() + mDisplayName);
		
		if(mColorHex != null) {
			// Color.decode accepts forms such as "#ff8800" and throws NumberFormatException on
			// text it cannot parse. Only leather armour and potion metas take the colour; on any
			// other meta it is ignored.
			Color color = Color.decode(mColorHex);
			
			if(meta instanceof LeatherArmorMeta) {
				LeatherArmorMeta leather = (LeatherArmorMeta) meta;
				leather.setColor(org.bukkit.Color.fromRGB(color.getRed(), color.getGreen(), color.getBlue()));
			} else if(meta instanceof PotionMeta) {
				PotionMeta potion = (PotionMeta) meta;
				potion.setColor(org.bukkit.Color.fromRGB(color.getRed(), color.getGreen(), color.getBlue()));
			}
		}
		
		List<String> lore = new ArrayList<String>();
		addLore(lore);
		// The tier footer is always the last line, placed after the definition's lore, and reads
		// "[<tier name> Item]".
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Item" + mTier.getColor() + "]");
		meta.setLore(lore);
		
		// The meta must be applied before NBTItem wraps the stack, or the NBT changes would be
		// made to a stack without the name and lore.
		item.setItemMeta(meta);
		
		NBTItem NBT = new NBTItem(item);
		if(mNbt != null) {
			// Merges the raw NBT string from the JSON into the item's compound.
			NBT.mergeCompound(new NBTContainer(mNbt));
		}
		// Written after the merge, so an "nbt" value cannot replace the stored definition.
		NBT.setString("ItemJsonNBTTag", mJson.toString());
		
		// Returns the stack NBTItem gives back, which holds the NBT edits, rather than the local
		// item.
		return NBT.getItem();
	}
	
	public ItemStack updateItemStack(ItemStack item) {
		item.setType(mMaterial);
		
		// Removes every current enchantment first, so that updating to a definition without
		// "glowing" also takes away an old glint.
		for(Enchantment enchantment : item.getEnchantments().keySet()) {
			item.removeEnchantment(enchantment);
		}
		
		if(mGlow) {
			item.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
		}
		
		ItemMeta meta = item.getItemMeta();
		meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_UNBREAKABLE, ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_DYE, ItemFlag.HIDE_POTION_EFFECTS);
		meta.setUnbreakable(true);
		meta.setDisplayName(mTier.getColor() + mDisplayName);
		
		if(mColorHex != null) {
			Color color = Color.decode(mColorHex);
			
			if(meta instanceof LeatherArmorMeta) {
				LeatherArmorMeta leather = (LeatherArmorMeta) meta;
				leather.setColor(org.bukkit.Color.fromRGB(color.getRed(), color.getGreen(), color.getBlue()));
			} else if(meta instanceof PotionMeta) {
				PotionMeta potion = (PotionMeta) meta;
				potion.setColor(org.bukkit.Color.fromRGB(color.getRed(), color.getGreen(), color.getBlue()));
			}
		}
		
		List<String> lore = new ArrayList<String>();
		addLore(lore);
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Item" + mTier.getColor() + "]");
		meta.setLore(lore);
		
		item.setItemMeta(meta);
		
		NBTItem NBT = new NBTItem(item);
		if(mNbt != null) {
			NBT.mergeCompound(new NBTContainer(mNbt));
		}
		NBT.setString("ItemJsonNBTTag", mJson.toString());
		
		return NBT.getItem();
	}
	
	/**
	 * Splits each definition lore line with Utils.getSplitLore(s, 25) and prefixes each piece with
	 * the same grey hex colour. It appends to the caller's list, so the caller decides where the
	 * text goes.
	 */
	protected void addLore(List<String> lore) {
		if(!mLore.isEmpty()) {
			for(String s : mLore) {
				for(String str : Utils.getSplitLore(s, 25)) {
					lore.add(Utils.getColor("#9e9e9e") + str);
				}
			}
		}
	}
}
