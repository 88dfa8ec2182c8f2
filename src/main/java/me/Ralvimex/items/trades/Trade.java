package me.Ralvimex.items.trades;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A merchant's list of offers. With buybacks on, the first opening appends a "Sell Items" entry
 * as the last offer; while it is selected, items from the player's inventory are sold for their
 * value. Its ingredient is the sell icon itself, which no player holds, so it cannot be bought.
 */
public class Trade {

	private final Core mPlugin;
	public final String mId;
	public final String mTitle;
	public boolean mBuybacks = false;
	private final List<TradeEntry> mTrades = new ArrayList<TradeEntry>();
	private TradeEntry mBuybackEntry = null;

	public Trade(Core plugin, String id, String title) {
		mPlugin = plugin;
		mId = id;
		mTitle = title;
	}

	public List<TradeEntry> getTrades() {
		return mTrades;
	}

	/**
	 * Shows every offer with the displayed form of its papers (coin costs and RPG items). Each
	 * offer can be bought any number of times; the listener charges coins and items itself.
	 */
	public void openTradeMenu(Player player) {
		if (mBuybacks && mBuybackEntry == null) {
			ItemStack sell = new ItemStack(Material.EMERALD);
			ItemMeta meta = sell.getItemMeta();
			meta.setDisplayName(Utils.getColor("#8bff85") + "Sell Items");
			meta.setLore(Arrays.asList(ChatColor.GRAY + "Shift click an item in your", ChatColor.GRAY + "inventory to sell it for its value."));
			sell.setItemMeta(meta);
			mBuybackEntry = new TradeEntry(sell.clone(), new ItemStack(Material.AIR), sell);
			mTrades.add(mBuybackEntry);
		}

		Merchant merchant = Bukkit.createMerchant(ChatColor.translateAlternateColorCodes('&', mTitle));
		List<MerchantRecipe> recipes = new ArrayList<MerchantRecipe>();
		TradeManager manager = mPlugin.mTradeManager;

		for (TradeEntry entry : mTrades) {
			MerchantRecipe recipe = new MerchantRecipe(manager.getItemFromPaper(entry.mResult, true), Integer.MAX_VALUE);
			recipe.addIngredient(manager.getItemFromPaper(entry.mIngredientOne, false));
			recipe.addIngredient(manager.getItemFromPaper(entry.mIngredientTwo, false));
			recipes.add(recipe);
		}

		merchant.setRecipes(recipes);
		player.openMerchant(merchant, true);
	}
}
