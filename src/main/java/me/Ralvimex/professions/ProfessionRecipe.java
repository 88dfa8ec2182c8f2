package me.Ralvimex.professions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.items.ItemManager;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A recipe from recipes/ in the data folder: "id", "profession" (a ProfessionType), "level" (the
 * profession level needed, 1 by default), "result" (an RPG item id) and "amount", "ingredients"
 * [{"item", "amount"}], "xp" given per craft (10 by default) and "default" (learned with the
 * profession). Item ids are resolved by construct, once the items are loaded.
 */
public class ProfessionRecipe {

	public final String mId;
	public final ProfessionType mProfessionType;
	public final int mProfessionLevel;
	public final String mResultId;
	public final int mAmount;
	public final int mXP;
	public final boolean mDefault;
	public final Map<String, Integer> mIngredientIds = new LinkedHashMap<>();

	public RPGItem mResult = null;
	public final Map<RPGItem, Integer> mIngredients = new LinkedHashMap<>();

	public ProfessionRecipe(JsonObject json) {
		mId = json.get("id").getAsString();
		mProfessionType = ProfessionType.valueOf(json.get("profession").getAsString().toUpperCase());
		mProfessionLevel = json.has("level") ? json.get("level").getAsInt() : 1;
		mResultId = json.get("result").getAsString();
		mAmount = json.has("amount") ? json.get("amount").getAsInt() : 1;
		mXP = json.has("xp") ? json.get("xp").getAsInt() : 10;
		mDefault = json.has("default") && json.get("default").getAsBoolean();
		if (json.has("ingredients")) {
			for (JsonElement element : json.get("ingredients").getAsJsonArray()) {
				JsonObject ingredient = element.getAsJsonObject();
				mIngredientIds.put(ingredient.get("item").getAsString(), ingredient.has("amount") ? ingredient.get("amount").getAsInt() : 1);
			}
		}
	}

	/**
	 * Looks up the result and ingredient items. Returns the ids that are not known items.
	 */
	public List<String> construct(ItemManager items) {
		List<String> missing = new ArrayList<>();
		mResult = items.getItem(mResultId);
		if (mResult == null) missing.add(mResultId);
		mIngredients.clear();
		for (Map.Entry<String, Integer> entry : mIngredientIds.entrySet()) {
			RPGItem item = items.getItem(entry.getKey());
			if (item == null) {
				missing.add(entry.getKey());
			} else {
				mIngredients.put(item, entry.getValue());
			}
		}
		return missing;
	}

	/**
	 * Adds the recipe to the player's profession. Returns false if the profession is not learned
	 * or the recipe is already known.
	 */
	public boolean learnRecipe(PlayerData data, boolean notify) {
		ProfessionData professionData = data.getProfessionData(mProfessionType);
		if (professionData == null || professionData.getRecipe(mId) != null) {
			return false;
		}
		professionData.mRecipes.add(this);
		if (notify) {
			String name = mResult != null ? mResult.mDisplayName : mResultId;
			FormattedMessage.sendMessage(data.mPlayer, MessageFormat.PROFESSIONS, ChatColor.GREEN + "You have learned how to make " + ChatColor.YELLOW + name + ChatColor.GREEN + "!");
		}
		return true;
	}

	/**
	 * The crafted item with the recipe under its lore: the ingredients and the profession level,
	 * with the XP a craft gives if showXP, marked and glowing if selected.
	 */
	public ItemStack getResultWithRecipe(Core plugin, boolean showXP, boolean selected) {
		ItemStack item;
		if (mResult != null) {
			item = mResult.getItemStack();
			item.setAmount(Math.max(1, mAmount));
		} else {
			item = new ItemStack(Material.BARRIER);
			ItemMeta meta = item.getItemMeta();
			meta.setDisplayName(ChatColor.RED + "Unknown item " + mResultId);
			item.setItemMeta(meta);
		}

		ItemMeta meta = item.getItemMeta();
		List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
		lore.add("");
		lore.add(Utils.getColor("#ffd633") + "Ingredients:");
		for (Map.Entry<String, Integer> entry : mIngredientIds.entrySet()) {
			RPGItem ingredient = plugin.mItemManager.getItem(entry.getKey());
			lore.add(ChatColor.GRAY + " - " + ChatColor.WHITE + entry.getValue() + "x " + (ingredient != null ? ingredient.mDisplayName : entry.getKey()));
		}
		lore.add(ChatColor.GRAY + "Requires " + mProfessionType.getName() + " Level " + mProfessionLevel);
		if (showXP) {
			lore.add(Utils.getColor("#66ff82") + "+" + mXP + " " + mProfessionType.getName() + " XP");
		}
		if (selected) {
			lore.add(ChatColor.GREEN + "[Selected]");
			meta.addEnchant(Enchantment.ARROW_DAMAGE, 1, true);
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		}
		meta.setLore(lore);
		item.setItemMeta(meta);
		return item;
	}
}
