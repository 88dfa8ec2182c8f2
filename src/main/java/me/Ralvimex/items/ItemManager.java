/*
 * Loads item, modifier and modifier-group definitions from JSON files under the plugin's data
 * folder into in-memory lists, and serves lookups over them. Each load method clears its list,
 * creates its folder if absent and walks it recursively, parsing every .json file into one object.
 * Items are built by constructItem, which picks a class from the "type" field. constructItem also
 * rebuilds items from JSON stored in an item stack's NBT tag, which findRPGItem uses to locate
 * stacks in an inventory by id.
 */
package me.Ralvimex.items;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.tr7zw.nbtapi.NBTItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.items.imbuements.RPGImbuementMaterial;
import me.Ralvimex.items.modifiers.ModifierGroup;
import me.Ralvimex.items.modifiers.RPGModifier;
import me.Ralvimex.items.refinements.RPGRefineMaterial;
import me.Ralvimex.items.reforges.Reforge;
import me.Ralvimex.items.reforges.ReforgeEquipment;
import me.Ralvimex.items.reforges.ReforgeGlobal;
import me.Ralvimex.items.reforges.ReforgeWeapon;
import me.Ralvimex.items.types.RPGBoat;
import me.Ralvimex.items.types.RPGBook;
import me.Ralvimex.items.types.RPGConsumable;
import me.Ralvimex.items.types.RPGCurrency;
import me.Ralvimex.items.types.RPGEquipment;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGRecipe;
import me.Ralvimex.items.types.RPGShield;
import me.Ralvimex.items.types.RPGSkillbook;
import me.Ralvimex.items.types.RPGStatItem;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.items.types.accessories.RPGAccessory;
import me.Ralvimex.items.types.accessories.RPGCharm;
import me.Ralvimex.items.types.accessories.RPGGemstone;
import me.Ralvimex.items.types.accessories.RPGRing;
import me.Ralvimex.items.types.accessories.RPGTrinket;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ItemManager
{
	private Core mPlugin;

	/**
	 * Holds every loaded item, currencies included; mCurrencies holds only the currencies marked
	 * common.
	 */
	private List<RPGItem> mItems = new ArrayList<RPGItem>();
	private List<RPGCurrency> mCurrencies = new ArrayList<RPGCurrency>();

	private List<RPGModifier> mModifiers = new ArrayList<RPGModifier>();
	private List<ModifierGroup> mModifierGroups = new ArrayList<ModifierGroup>();

	private List<Reforge> mReforges = new ArrayList<Reforge>();

	public ItemManager(Core plugin)
	{
		this.mPlugin = plugin;
	}

	public List<RPGCurrency> getCurrencies()
	{
		return mCurrencies;
	}

	public List<RPGItem> getItems()
	{
		return mItems;
	}

	/**
	 * Builds a new list of the reforges whose mBase flag is set, keeping their order; the stored
	 * list is untouched.
	 */
	public List<Reforge> getBaseReforges()
	{
		List<Reforge> reforges = new ArrayList<Reforge>();
		for (Reforge reforge : mReforges)
		{
			if (reforge.mBase)
			{
				reforges.add(reforge);
			}
		}
		return reforges;
	}

	/**
	 * Weapons accept global and weapon reforges, equipment accepts global and equipment reforges,
	 * and accessories accept only global ones. A null item or any other item kind yields an empty
	 * list. The weapon check runs first, so an item that is both a weapon and equipment is
	 * filtered as a weapon.
	 */
	public List<Reforge> filterReforges(List<Reforge> reforges, RPGItem item)
	{
		List<Reforge> tempReforges = new ArrayList<Reforge>();
		if (item != null)
		{
			if (item instanceof RPGWeapon)
			{
				for (Reforge reforge : reforges)
				{
					if (reforge instanceof ReforgeGlobal || reforge instanceof ReforgeWeapon)
						tempReforges.add(reforge);
				}
			}
			else if (item instanceof RPGEquipment)
			{
				for (Reforge reforge : reforges)
				{
					if (reforge instanceof ReforgeGlobal || reforge instanceof ReforgeEquipment)
						tempReforges.add(reforge);
				}
			}
			else if (item instanceof RPGAccessory)
			{
				for (Reforge reforge : reforges)
				{
					if (reforge instanceof ReforgeGlobal)
						tempReforges.add(reforge);
				}
			}
		}
		return tempReforges;
	}

	public List<Reforge> getReforges()
	{
		return mReforges;
	}

	/**
	 * Linear scan returning the first item whose id matches case-insensitively, or null if none
	 * does; a null id throws NullPointerException at toLowerCase.
	 */
	public RPGItem getItem(String id)
	{
		for (RPGItem item : mItems)
		{
			if (item.mId.equalsIgnoreCase(id.toLowerCase()))
			{
				return item;
			}
		}
		return null;
	}

	public Reforge getReforge(String id)
	{
		for (Reforge reforge : mReforges)
		{
			if (reforge.mId.equalsIgnoreCase(id.toLowerCase()))
			{
				return reforge;
			}
		}
		return null;
	}

	/**
	 * Same first-match, case-insensitive scan as getItem, over the modifiers; returns null when
	 * none matches.
	 */
	public RPGModifier getModifier(String id)
	{
		for (RPGModifier reforge : mModifiers)
		{
			if (reforge.mId.equalsIgnoreCase(id))
			{
				return reforge;
			}
		}
		return null;
	}

	public ModifierGroup getModifierGroup(String id)
	{
		for (ModifierGroup reforge : mModifierGroups)
		{
			if (reforge.mId.equalsIgnoreCase(id))
			{
				return reforge;
			}
		}
		return null;
	}

	public ItemStack findRPGItem(String targetId, Inventory inv)
	{
		return findRPGItem(targetId, inv, null);
	}

	/**
	 * Scans slots in order, skipping slots already listed in slotsFound, empty or air slots, and
	 * stacks with a non-positive amount. A stack matches when it carries the ItemJsonNBTTag key
	 * and the item rebuilt from that JSON has targetId as its id, ignoring case; its slot is then
	 * appended to slotsFound. Reusing one list walks successive matches: with matches in slots 3
	 * and 7, the first call returns slot 3's stack and leaves [3], the second returns slot 7's
	 * stack, and the third returns null.
	 */
	public ItemStack findRPGItem(String targetId, Inventory inv, List<Integer> slotsFound)
	{
		JsonParser parser = new JsonParser();
		ItemStack[] contents = inv.getContents();
		for (int i = 0; i < contents.length; i++)
		{
			if (slotsFound != null)
			{
				if (slotsFound.contains(i))
				{
					continue;
				}
			}

			ItemStack is = contents[i];

			if (is == null)
			{
				continue;
			}

			if (is.getType() == Material.AIR)
			{
				continue;
			}

			if (is.getAmount() <= 0)
			{
				continue;
			}

			NBTItem nbti = new NBTItem(is);
			if (nbti.hasKey("ItemJsonNBTTag"))
			{
				// Builds a full item object from the stored JSON just to read its id; malformed
				// JSON in the tag throws out of this method.
				RPGItem item = this.constructItem(parser.parse(nbti.getString("ItemJsonNBTTag")).getAsJsonObject());
				if (item.mId.equalsIgnoreCase(targetId))
				{
					if (slotsFound != null)
					{
						slotsFound.add(i);
					}
					return is;
				}
			}
		}

		return null;
	}

	/**
	 * Chooses the class from the exact, case-sensitive "type" string; a missing type acts as an
	 * empty one. Equipment with a "block" key becomes a shield, and a mount becomes a boat only
	 * when mountType is "boat" in any case. An unknown type becomes a stat item if it has "stats"
	 * and a plain item otherwise. For example, {"type":"equipment","block":...} gives an
	 * RPGShield, and {"type":"Weapon"} falls through to the stats check.
	 */
	public RPGItem constructItem(JsonObject json)
	{
		String type = "";
		if (json.has("type"))
		{
			type = json.get("type").getAsString();
		}

		if (type.equals("weapon"))
		{
			return new RPGWeapon(this,json);
		}
		else if (type.equals("equipment"))
		{
			if (json.has("block"))
				return new RPGShield(this,json);
			else
				return new RPGEquipment(this, json);
		}
		else if (type.equals("consumable"))
		{
			return new RPGConsumable(this,json);
		}
		else if (type.equals("currency"))
		{
			return new RPGCurrency(json);
		}
		else if (type.equals("mount"))
		{
			// Mount entries must include mountType: Gson's get returns null when the key is
			// absent, and getAsString then throws.
			String mountType = json.get("mountType").getAsString();
			if (mountType.equalsIgnoreCase("boat"))
			{
				return new RPGBoat(mPlugin, json);
			}
			return new RPGItem(json);
		}
		else if (type.equals("trinket"))
		{
			return new RPGTrinket(this,json);
		}
		else if (type.equals("charm"))
		{
			return new RPGCharm(this,json);
		}
		else if (type.equals("ring"))
		{
			return new RPGRing(this,json);
		}
		else if (type.equals("gem"))
		{
			return new RPGGemstone(this,json);
		}
		else if (type.equals("skillbook"))
		{
			return new RPGSkillbook(json);
		}
		else if (type.equals("book"))
		{
			return new RPGBook(json);
		}
		else if (type.equals("recipe"))
		{
			return new RPGRecipe(mPlugin,json);
		}
		else if (type.equals("refineMaterial"))
		{
			return new RPGRefineMaterial(json);
		}
		else if (type.equals("imbueMaterial"))
		{
			return new RPGImbuementMaterial(this, json);
		}
		else if (json.has("stats"))
		{
			return new RPGStatItem(this, json);
		}
		else
		{
			return new RPGItem(json);
		}
	}

	/**
	 * Matches the filter as a case-insensitive substring of each display name. No match sends an
	 * error and stops, and one match goes straight into the player's inventory. Several matches
	 * open a 54-slot window titled with the filter and count. The success message reports every
	 * match found.
	 */
	public void findItems(Player player, String filter)
	{
		List<RPGItem> items = new ArrayList<RPGItem>(mItems);
		List<ItemStack> foundItems = new ArrayList<ItemStack>();
		for (RPGItem item : items)
		{
			if (item.mDisplayName.toLowerCase().contains(filter.toLowerCase()))
			{
				foundItems.add(item.getItemStack());
			}
		}

		if (foundItems.size() <= 0)
		{
			player.sendMessage(ChatColor.RED + "No items found under that search!");
			return;
		}
		else if (foundItems.size() == 1)
		{
			player.getInventory().addItem(foundItems.get(0));
		}
		else
		{
			Inventory findInv = Bukkit.createInventory(player, 54, "Found Items [" + filter + ", " + foundItems.size() + "]");
			for (ItemStack is : foundItems)
			{
				findInv.addItem(is);
			}
			player.openInventory(findInv);
		}
		player.sendMessage(ChatColor.GREEN + "Found " + foundItems.size() + " item(s)!");
	}

	/**
	 * "weapon" gives a weapon reforge and "armor" an equipment reforge. Any other or missing type
	 * gives a global reforge, which filterReforges allows on every supported item kind.
	 */
	public Reforge constructReforge(JsonObject json)
	{
		String type = "";
		if (json.has("type"))
		{
			type = json.get("type").getAsString();
		}

		if (type.equals("weapon"))
		{
			return new ReforgeWeapon(json);
		}
		else if (type.equals("armor"))
		{
			return new ReforgeEquipment(json);
		}
		else
		{
			return new ReforgeGlobal(json);
		}
	}

	/**
	 * Clears items and currencies in place, so lists already handed out by getItems or
	 * getCurrencies see the reloaded contents. Every file under items, at any depth, is passed to
	 * loadItemFiles, and the counts are summed for the console message.
	 */
	public void loadItems()
	{
		mItems.clear();
		mCurrencies.clear();
		Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Items...");
		JsonParser parser = new JsonParser();
		File itemFolder = new File(mPlugin.getDataFolder() + File.separator + "items");
		if (!itemFolder.exists())
		{
			itemFolder.mkdirs();
		}

		int loaded = 0;
		for (File file : itemFolder.listFiles())
		{
			loaded += loadItemFiles(parser, file);
		}

		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + loaded + " Items!");
	}

	/**
	 * Recurses into directories and handles only files ending in .json, each parsed as a single
	 * JSON object that becomes one item; the return value counts the items added. Failures to open
	 * or close a file are printed rather than thrown. Parse or construction errors propagate and
	 * stop the rest of the load, leaving items from earlier files in place.
	 */
	private int loadItemFiles(JsonParser parser, File file)
	{
		int loaded = 0;
		if (file.isDirectory())
		{
			for (File content : file.listFiles())
			{
				loaded += loadItemFiles(parser, content);
			}
		}
		else if (file.getName().endsWith(".json"))
		{
			try
			{
				FileReader fr = new FileReader(file);
				try
				{
					JsonObject fileObject = parser.parse(fr).getAsJsonObject();
					RPGItem loadedItem = this.constructItem(fileObject);

					if (loadedItem instanceof RPGCurrency)
					{
						RPGCurrency loadedCurrency = (RPGCurrency) loadedItem;
						// Currencies not marked common are still added to mItems below, just not
						// to mCurrencies.
						if (loadedCurrency.mCommon)
						{
							mCurrencies.add(loadedCurrency);
						}
					}
					mItems.add(loadedItem);

					loaded++;

					fr.close();
				}
				catch (Throwable throwable)
				{
					// Closes the reader on any failure, then rethrows the original error with any
					// close failure attached as suppressed, so the reader is not left open.
					try
					{
						fr.close();
					}
					catch (Throwable throwable2)
					{
						throwable.addSuppressed(throwable2);
					}
					throw throwable;
				}
			}
			catch (FileNotFoundException ex)
			{
				ex.printStackTrace();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		return loaded;
	}

	/**
	 * Same clear, create and recursive-walk pattern as loadItems, reading modifiers/modifiers into
	 * RPGModifier objects.
	 */
	public void loadModifiers()
	{
		mModifiers.clear();
		Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Modifiers...");
		JsonParser parser = new JsonParser();
		File itemFolder = new File(mPlugin.getDataFolder() + File.separator + "modifiers" + File.separator + "modifiers");

		if (!itemFolder.exists())
		{
			itemFolder.mkdirs();
		}

		int loaded = 0;
		for (File file : itemFolder.listFiles())
		{
			loaded += loadModifierFiles(parser, file);
		}

		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + loaded + " Modifiers!");
	}

	private int loadModifierFiles(JsonParser parser, File file)
	{
		int loaded = 0;
		if (file.isDirectory())
		{
			for (File content : file.listFiles())
			{
				loaded += loadModifierFiles(parser, content);
			}
		}
		else if (file.getName().endsWith(".json"))
		{
			try
			{
				FileReader fr = new FileReader(file);
				try
				{
					JsonObject fileObject = parser.parse(fr).getAsJsonObject();
					RPGModifier loadedItem = new RPGModifier(fileObject);

					mModifiers.add(loadedItem);

					loaded++;

					fr.close();
				}
				catch (Throwable throwable)
				{
					try
					{
						fr.close();
					}
					catch (Throwable throwable2)
					{
						throwable.addSuppressed(throwable2);
					}
					throw throwable;
				}
			}
			catch (FileNotFoundException ex)
			{
				ex.printStackTrace();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		return loaded;
	}

	/**
	 * Reads modifiers/groups the same way; each ModifierGroup receives this manager at
	 * construction.
	 */
	public void loadModifierGroups()
	{
		mModifierGroups.clear();
		Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Modifier Groups...");
		JsonParser parser = new JsonParser();
		File itemFolder = new File(mPlugin.getDataFolder() + File.separator + "modifiers" + File.separator + "groups");
		if (!itemFolder.exists())
		{
			itemFolder.mkdirs();
		}

		int loaded = 0;
		for (File file : itemFolder.listFiles())
		{
			loaded += loadModifierGroupFiles(parser, file);
		}

		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + loaded + " Modifier Groups!");
	}

	/**
	 * As in loadModifierFiles, failures other than I/O errors escape and stop the walk.
	 */
	private int loadModifierGroupFiles(JsonParser parser, File file)
	{
		int loaded = 0;
		if (file.isDirectory())
		{
			for (File content : file.listFiles())
			{
				loaded += loadModifierGroupFiles(parser, content);
			}
		}
		else if (file.getName().endsWith(".json"))
		{
			try
			{
				FileReader fr = new FileReader(file);
				try
				{
					JsonObject fileObject = parser.parse(fr).getAsJsonObject();
					ModifierGroup loadedItem = new ModifierGroup(this, fileObject);

					mModifierGroups.add(loadedItem);

					loaded++;

					fr.close();
				}
				catch (Throwable throwable)
				{
					try
					{
						fr.close();
					}
					catch (Throwable throwable2)
					{
						throwable.addSuppressed(throwable2);
					}
					throw throwable;
				}
			}
			catch (FileNotFoundException ex)
			{
				ex.printStackTrace();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		return loaded;
	}
}
