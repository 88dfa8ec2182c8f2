package me.Ralvimex.items.trades;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;

import de.tr7zw.nbtapi.NBTItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds every loaded trade and, by player UUID, the trade each player has open.
 */
public class TradeManager {

	private Core mPlugin;

	/* Contains all trades that have been loaded */
	private List<Trade> mTrades = new ArrayList<Trade>();

	/* Tracks which trade each player currently has open */
	private Map<UUID, Trade> mMerchants = new HashMap<UUID, Trade>();

	public TradeManager(Core plugin) {
		mPlugin = plugin;
	}

	public List<Trade> getTrades() {
		return mTrades;
	}

	/* Used when opening a trade menu for a player */
	public void openTrade(Player player, Trade trade) {
		trade.openTradeMenu(player);
		// The player's open trade is kept until removeTrade, and getTrade(Player) reads it from
		// here.
		mMerchants.put(player.getUniqueId(), trade);

		/* Adds the value of each player item to its lore when buybacks are enabled */
		if(trade.mBuybacks) {
			PlayerInventory inventory = player.getInventory();
			JsonParser parser = new JsonParser();
			for(ItemStack item : inventory.getContents()) {
				if(item == null || item.getType() == Material.AIR) {
					continue;
				}
				NBTItem nbt = new NBTItem(item);
				if(nbt.hasKey("ItemJsonNBTTag")) {
					RPGItem rpgItem = mPlugin.mItemManager.constructItem(parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject());
					ItemMeta meta = item.getItemMeta();
					List<String> lore = new ArrayList<String>();
					if(meta.hasLore()) {
						lore = meta.getLore();
					}
					// The value line is appended on every openTrade. removeTrade rewrites these
					// stacks through updateItemStack.
					lore.add(ChatColor.GRAY + "---------------");
					if(rpgItem.mValue > 0) {
						lore.add(ChatColor.GREEN + "[" + ChatColor.WHITE + "Value: " + Utils.getColor("#a7ff8a") + rpgItem.mValue + ChatColor.GREEN + "]");
					}
					else {
						lore.add(ChatColor.RED + "[" + Utils.getColor("#ff8787") + "No Value" + ChatColor.RED + "]");
					}
					meta.setLore(lore);
					item.setItemMeta(meta);
				}
			}
			Utils.updateInventory(player);
		}
	}

	/* Removes the player's open trade and refreshes the items in their inventory */
	public void removeTrade(Player player) {
		mMerchants.remove(player.getUniqueId());

		PlayerInventory inventory = player.getInventory();
		JsonParser parser = new JsonParser();
		// The loop is index based because setItem needs the slot number to replace the stack.
		for(int i = 0; i < inventory.getContents().length; i++) {
			ItemStack item = inventory.getContents()[i];
			if(item == null || item.getType() == Material.AIR) {
				continue;
			}
			NBTItem nbt = new NBTItem(item);
			if(nbt.hasKey("ItemJsonNBTTag")) {
				RPGItem rpgItem = mPlugin.mItemManager.constructItem(parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject());
				if(rpgItem != null) {
					// The definition currently registered under the id wins. The one rebuilt from
					// the stored JSON is used only when that id is no longer registered, so every
					// tagged stack is still rewritten through updateItemStack.
					RPGItem updated = mPlugin.mItemManager.getItem(rpgItem.mId);
					if(updated != null) {
						inventory.setItem(i, updated.updateItemStack(item));
					}
					else {
						inventory.setItem(i, rpgItem.updateItemStack(item));
					}
				}
				else {
					player.sendMessage(ChatColor.RED + "One of your items could not update correctly! Please report this!");
				}
			}
		}
		Utils.updateInventory(player);
	}

	/* Gets the trade that is opened by a player */
	public Trade getTrade(Player player) {
		return mMerchants.get(player.getUniqueId());
	}

	/* Gets a trade by trade id */
	public Trade getTrade(String id) {
		for(Trade trade : mTrades) {
			// The first trade with a matching id wins, so a later file with the same id cannot be
			// reached here. An unknown id gives null.
			if(trade.mId.equals(id)) {
				return trade;
			}
		}
		return null;
	}

	/* Converts a trade paper item into the item that is displayed for the trade */
	public ItemStack getItemFromPaper(ItemStack item, boolean received) {
		if(item != null && item.getType() == Material.PAPER) {
			ItemMeta meta = item.getItemMeta();
			if(meta.hasLore()) {
				List<String> lore = meta.getLore();
				// Only the first lore line is read, as the marker written by getPaperFromJson. For
				// example "COIN:250" splits into "COIN" and "250", and "ITEM: sword" gives "
				// sword", which is trimmed before lookup.
				String line = lore.get(0);
				String[] split = line.split(":");
				/* Trade item will be a coin item */
				if(split[0].equalsIgnoreCase("coin")) {
					int coins = Integer.parseInt(split[1].trim());
					// Counts are read as index 0 silver, 1 gold, 2 platinum. Platinum and gold are
					// left out when zero but silver is always shown, so counts {34, 2, 1} read
					// "1p, 2g, 34s" and {5, 0, 0} read "5s".
					int[] coinCounts = Utils.getCoinCounts(coins);
					int platinumCoins = coinCounts[2];
					int goldCoins = coinCounts[1];
					int silverCoins = coinCounts[0];
					ItemStack newItem = new ItemStack(Material.SUNFLOWER);
					ItemMeta newMeta = newItem.getItemMeta();
					newMeta.setDisplayName(Utils.getColor("#8bff85") + ChatColor.UNDERLINE + "Coin Cost");
					lore = new ArrayList<String>();
					String costString = "";
					if(platinumCoins > 0) {
						costString += Utils.getColor("#c5dde6") + platinumCoins + "p, ";
					}
					if(goldCoins > 0) {
						costString += Utils.getColor("#ffd633") + goldCoins + "g, ";
					}
					costString += Utils.getColor("#ffffff") + silverCoins + "s";
					lore.add(ChatColor.WHITE + "Cost: " + costString);
					newMeta.setLore(lore);
					newItem.setItemMeta(newMeta);
					return newItem;
				}
				/* Trade item will be an RPGItem */
				else if(split[0].equalsIgnoreCase("item")) {
					String itemSearch = split[1].trim();
					RPGItem rpgItem = mPlugin.mItemManager.getItem(itemSearch);
					if(rpgItem != null) {
						// The paper's amount carries over, so the shown stack size is the quantity
						// traded.
						ItemStack itemStack = rpgItem.getItemStack();
						itemStack.setAmount(item.getAmount());
						meta = itemStack.getItemMeta();
						lore = meta.getLore();
						lore.add(ChatColor.GRAY + "---------------");
						if(received == false) {
							lore.add(ChatColor.YELLOW + "[" + Utils.getColor("#fff18a") + "Required Item" + ChatColor.YELLOW + "]");
						}
						else {
							lore.add(ChatColor.GREEN + "[" + Utils.getColor("#a7ff8a") + "Traded Item" + ChatColor.GREEN + "]");
						}
						meta.setLore(lore);
						itemStack.setItemMeta(meta);
						return itemStack;
					}
				}
			}
		}
		// Non-paper items and papers without a known marker come back unchanged. Null becomes AIR
		// so callers always get a stack.
		if(item == null) {
			return new ItemStack(Material.AIR);
		}
		return item;
	}

	/* Used to check if a player has enough of an item (Amount is specified by ItemStack); coin costs always pass */
	public boolean hasItem(Player player, ItemStack item) {
		// Empty slots and coin papers return true without looking in the inventory.
		if(item == null || item.getType() == Material.AIR || getCoinCost(item) > 0) {
			return true;
		}

		/* Obtains the amount of this item as well as the RPGItem if this item is associated with one */
		RPGItem rpgItem = getRPGItem(item);
		int neededAmount = item.getAmount();
		System.out.println("neededAmount: " + neededAmount);
		List<Integer> slotsFound = new ArrayList<Integer>();
		if(rpgItem != null) {
			// Found stacks are subtracted until the need is met. Needing 10 with stacks of 4 and 8
			// goes 6, then -2, and returns true. slotsFound is passed so each lookup can leave out
			// slots already counted.
			while(neededAmount > 0) {
				ItemStack foundItem = mPlugin.mItemManager.findRPGItem(rpgItem.mId, player.getInventory(), slotsFound);
				if(foundItem == null) {
					return false;
				}
				else {
					neededAmount -= foundItem.getAmount();
					if(neededAmount <= 0) {
						return true;
					}
				}
			}
			return false;
		}
		else {
			// Bukkit's first(ItemStack) matches only slots whose type and amount both equal this
			// stack, so the similar stacks of any size are counted together.
			return player.getInventory().containsAtLeast(item, neededAmount);
		}
	}

	/* Removes the required amount of an item from the player's inventory */
	public void removeItem(Player player, ItemStack item) {
		if(item == null || item.getType() == Material.AIR || getCoinCost(item) > 0) {
			return;
		}
		RPGItem rpgItem = getRPGItem(item);
		int neededAmount = item.getAmount();
		if(rpgItem != null) {
			while(neededAmount > 0) {
				ItemStack foundItem = mPlugin.mItemManager.findRPGItem(rpgItem.mId, player.getInventory());
				if(foundItem == null) {
					return;
				}
				else {
					int amount = foundItem.getAmount();
					foundItem.setAmount(amount - neededAmount);
					neededAmount -= amount;
				}
			}
		}
		else {
			// Takes the amount from the similar stacks of any size, as hasItem counts them.
			player.getInventory().removeItem(item.clone());
		}
	}

	/* Used to get the amount of coins needed from a paper item */
	public int getCoinCost(ItemStack item) {
		if(item != null && item.getType() == Material.PAPER) {
			ItemMeta meta = item.getItemMeta();
			if(meta.hasLore()) {
				List<String> lore = meta.getLore();
				String line = lore.get(0);
				String[] split = line.split(":");
				/* Trade item will be a coin item */
				if(split[0].equalsIgnoreCase("coin")) {
					// Trimming lets "COIN: 250" parse as well. Non-numeric text throws
					// NumberFormatException to the caller.
					int coins = Integer.parseInt(split[1].trim());
					return coins;
				}
			}
		}
		return 0;
	}

	/* Used to get an RPGItem from a paper item */
	public RPGItem getRPGItem(ItemStack item) {
		if(item != null && item.getType() == Material.PAPER) {
			ItemMeta meta = item.getItemMeta();
			if(meta.hasLore()) {
				List<String> lore = meta.getLore();
				String line = lore.get(0);
				String[] split = line.split(":");
				/* Trade item will be an RPGItem */
				if(split[0].equalsIgnoreCase("item")) {
					String itemSearch = split[1].trim();
					RPGItem rpgItem = mPlugin.mItemManager.getItem(itemSearch);
					if(rpgItem != null) {
						return rpgItem;
					}
				}
			}
		}
		return null;
	}

	/* Used to get a paper item from a json object, int or string (stored as lore on the paper) */
	public ItemStack getPaperFromJson(JsonElement value) throws Exception {
		// Primitives become coin or item papers. Positive integers give "COIN:n" (250 gives
		// "COIN:250"). Zero and negative integers get no lore and return AIR. Text that getAsInt
		// rejects falls into the catch and becomes "ITEM: text"; empty text gives AIR.
		if(value.isJsonPrimitive()) {
			ItemStack item = new ItemStack(Material.PAPER);
			ItemMeta meta = item.getItemMeta();
			try {
				int valueAsInt = value.getAsInt();
				if(valueAsInt > 0) {
					meta.setLore(Arrays.asList("COIN:" + valueAsInt));
					item.setItemMeta(meta);
				}
			}
			catch(Exception e) {
				String valueAsString = value.getAsString();
				if(valueAsString == null || valueAsString.isEmpty()) {
					return new ItemStack(Material.AIR);
				}
				meta.setLore(Arrays.asList("ITEM: " + valueAsString));
				item.setItemMeta(meta);
				return item;
			}
			/* Paper without lore has no value */
			if(meta.hasLore()) {
				return item;
			}
			return new ItemStack(Material.AIR);
		}
		else {
			// The object form uses only "item_icon" as the item id.
			JsonObject jsonObject = value.getAsJsonObject();
			if(jsonObject == null) {
				throw new Exception("Paper item for Trade is not a proper item!");
			}
			ItemStack item = new ItemStack(Material.PAPER);
			ItemMeta meta = item.getItemMeta();
			meta.setLore(Arrays.asList("ITEM: " + jsonObject.get("item_icon").getAsString()));
			item.setItemMeta(meta);
			return item;
		}
	}

	/* Loads all trade files from the 'trades' folder */
	public void loadTrades() {
		/* Reset all trades so no duplicates occur */
		mTrades.clear();
		Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Trades...");
		/* Create json parser instance for use in functions */
		JsonParser parser = new JsonParser();
		/* Create 'trades' folder if it doesn't already exist */
		File folder = new File(mPlugin.getDataFolder() + File.separator + "trades");
		if(folder.exists() == false) {
			folder.mkdirs();
		}
		/* Count for how many trades have been loaded */
		int loaded = 0;
		// Subfolders are walked recursively by loadTradesFiles.
		for(File file : folder.listFiles()) {
			loaded += loadTradesFiles(parser, file);
		}
		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + loaded + " Trades!");
	}

	/* Recursive function used to load yml or json file(s) that make up a trade */
	private int loadTradesFiles(JsonParser parser, File file) {
		int loaded = 0;
		/* If the file is a directory (folder) then we recurse through all files, otherwise we load it as yml or json */
		if(file.isDirectory()) {
			for(File f : file.listFiles()) {
				loaded += loadTradesFiles(parser, f);
			}
		}
		else if(file.getName().toLowerCase().endsWith(".yml")) {
			FileConfiguration yml = YamlConfiguration.loadConfiguration(file);
			/* Create base trade object with a id and its title */
			Trade trade = new Trade(mPlugin, yml.getString("id"), yml.getString("title"));
			trade.mBuybacks = yml.getBoolean("buybacks");

			for(String chestLocation : yml.getStringList("tradeChests")) {
				// Locations whose block is not a chest are skipped without a message.
				Block block = Utils.getLocation(chestLocation, false).getBlock();
				if(block.getState() instanceof Chest) {
					Chest chest = (Chest)block.getState();
					Inventory inv = chest.getInventory();
					// Only the first nine slots of each chest become entries. Empty slots are
					// skipped, and each entry keeps the chest inventory and slot rather than a
					// copy of the item.
					for(int i = 0; i < 9; i++) {
						ItemStack item = inv.getItem(i);
						if(item != null && item.getType() != Material.AIR) {
							TradeEntry entry = new TradeEntry(inv, i);
							trade.getTrades().add(entry);
						}
					}
				}
			}

			mTrades.add(trade);
			loaded++;
		}
		else if(file.getName().toLowerCase().endsWith(".json")) {
			/* Attempt to load trade file and parse into usable trade */
			try(
				FileReader reader = new FileReader(file);
			) {
				/* Get trade as json object */
				JsonObject json = parser.parse(reader).getAsJsonObject();

				/* Create base trade object with a id and its title */
				Trade trade = new Trade(mPlugin, json.get("id").getAsString(), json.get("title").getAsString());
				trade.mBuybacks = json.get("buybacks").getAsBoolean();

				/* Loop through all trades and add them to the current trade object */
				for(JsonElement element : json.get("trades").getAsJsonArray()) {
					JsonObject tradeEle = element.getAsJsonObject();
					JsonElement tradeResult = tradeEle.get("result");
					/* Create base trade entry that has all three trade slots and add it to trade */
					TradeEntry entry = new TradeEntry(getPaperFromJson(tradeEle.get("item_1")), getPaperFromJson(tradeEle.get("item_2")), getPaperFromJson(tradeResult));
					// Only object results carry "quest_components", which is attached to the entry
					// as a quest component.
					if(tradeResult.isJsonObject()) {
						JsonObject tradeObj = tradeResult.getAsJsonObject();
						if(tradeObj != null && tradeObj.has("quest_components")) {
							entry.mComponent = new QuestComponent("", "", EntityType.VILLAGER, tradeObj.get("quest_components").getAsJsonObject());
						}
					}
					trade.getTrades().add(entry);
				}
				// The trade is added only after the whole file parses. Any exception skips that
				// file with a stack trace, and the other files still load.
				mTrades.add(trade);
				loaded++;
			}
			catch(FileNotFoundException e) {
				e.printStackTrace();
			}
			catch(IOException e) {
				e.printStackTrace();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return loaded;
	}
}
