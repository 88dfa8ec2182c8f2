/*
 * Tracks one profession's level, XP and known recipes for a character and runs its crafting menu.
 * openProfessionMenu lays out one page of recipes, paging arrows and a level panel, plus a preview
 * and a craft button once a recipe is picked. Every click rebuilds the menu by calling
 * openProfessionMenu again with the new page or selection. craft checks the recipe and the
 * inventory and swaps the ingredients for the result. It then hands the recipe's XP to addXP,
 * which levels up as often as the XP allows.
 */
package me.Ralvimex.professions;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A character's progress in one profession: level, XP toward the next level (100 per level) and
 * the recipes known. Saved as {"level", "xp", "recipes": [ids]}.
 */
public class ProfessionData {

	/**
	 * Three rows of nine, the top half of the 54-slot menu.
	 */
	private static final int PAGE_SIZE = 27;

	public final ProfessionType mProfessionType;
	public int mLevel = 1;
	public int mXP = 0;
	public List<ProfessionRecipe> mRecipes = new ArrayList<>();

	public ProfessionData(ProfessionType professionType) {
		mProfessionType = professionType;
	}

	public ProfessionRecipe getRecipe(String id) {
		for (ProfessionRecipe recipe : mRecipes) {
			// Ids match ignoring case; the result is null when no known recipe has the id.
			if (recipe.mId.equalsIgnoreCase(id)) {
				return recipe;
			}
		}
		return null;
	}

	public int getXPRequired() {
		// Level 3 needs 300 XP to reach level 4.
		return 100 * mLevel;
	}

	public JsonObject getAsJsonObject() {
		JsonObject json = new JsonObject();
		json.addProperty("level", mLevel);
		json.addProperty("xp", mXP);
		JsonArray recipes = new JsonArray();
		for (ProfessionRecipe recipe : mRecipes) {
			recipes.add(recipe.mId);
		}
		json.add("recipes", recipes);
		return json;
	}

	/**
	 * The crafting menu at a workstation (loc, where crafting sounds and particles play): the
	 * known recipes on the top three rows by page, and the selected one below with a craft button.
	 */
	public void openProfessionMenu(Core plugin, Player player, Location loc, int page, ProfessionRecipe selected) {
		MenuPage menu = new MenuPage(player, mProfessionType.getName() + " (Level " + mLevel + ")", 54);

		ItemStack pane = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta paneMeta = pane.getItemMeta();
		paneMeta.setDisplayName(ChatColor.RED + "");
		pane.setItemMeta(paneMeta);
		Boolean[] row = { true, true, true, true, true, true, true, true, true };
		// The null rows leave the top three rows free for recipes, and the three true rows fill
		// slots 27 to 53 with the pane.
		menu.setMenuElementDiagram(new MenuItem(pane), new Boolean[][] { null, null, null, row, row, row });

		// Page 1 shows recipes 27 to 53 in slots 0 to 26; the second bound stops early on the last
		// page.
		for (int i = 0; i < PAGE_SIZE && page * PAGE_SIZE + i < mRecipes.size(); i++) {
			ProfessionRecipe recipe = mRecipes.get(page * PAGE_SIZE + i);
			// recipe == selected compares by identity to mark the picked recipe in the list;
			// clicking a recipe reopens this page with it selected.
			menu.setMenuElement(button(recipe.getResultWithRecipe(plugin, true, recipe == selected),
					() -> openProfessionMenu(plugin, player, loc, page, recipe)), i);
		}
		if (page > 0) {
			menu.setMenuElement(button(icon(Material.ARROW, ChatColor.YELLOW + "Previous Page"), () -> openProfessionMenu(plugin, player, loc, page - 1, selected)), 27);
		}
		// With exactly 27 recipes, page 0 gets no Next arrow because 1 * 27 is not below 27.
		if ((page + 1) * PAGE_SIZE < mRecipes.size()) {
			menu.setMenuElement(button(icon(Material.ARROW, ChatColor.YELLOW + "Next Page"), () -> openProfessionMenu(plugin, player, loc, page + 1, selected)), 35);
		}

		ItemStack info = icon(Material.EXPERIENCE_BOTTLE, Utils.getColor("#ffd633") + mProfessionType.getName() + " Level " + mLevel);
		ItemMeta infoMeta = info.getItemMeta();
		infoMeta.setLore(Arrays.asList(ChatColor.GRAY + "XP: " + ChatColor.WHITE + mXP + "/" + getXPRequired()));
		info.setItemMeta(infoMeta);
		menu.setMenuElement(new MenuItem(info), 37);

		if (selected != null) {
			menu.setMenuElement(new MenuItem(selected.getResultWithRecipe(plugin, true, false)), 40);
			menu.setMenuElement(button(icon(Material.ANVIL, ChatColor.GREEN + "Craft"), () -> {
				craft(plugin, player, loc, selected);
				// Reopening after crafting redraws the level, XP and recipes with the new values.
				openProfessionMenu(plugin, player, loc, page, selected);
			}), 43);
		}
		menu.displayShop();
	}

	/**
	 * Takes the ingredients from the player's inventory and gives the result, if all are there.
	 * What does not fit is dropped at loc.
	 */
	private void craft(Core plugin, Player player, Location loc, ProfessionRecipe recipe) {
		// Fewer resolved ingredients than ingredient ids means at least one id named no item.
		if (recipe.mResult == null || recipe.mIngredients.size() < recipe.mIngredientIds.size()) {
			FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.RED + "This recipe names an unknown item. Report this to an admin.");
			return;
		}
		if (mLevel < recipe.mProfessionLevel) {
			FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.RED + "You need " + mProfessionType.getName() + " Level " + recipe.mProfessionLevel + "!");
			return;
		}
		PlayerInventory inventory = player.getInventory();
		// Every ingredient is checked before any is taken, so a missing one leaves the inventory
		// untouched.
		for (Map.Entry<RPGItem, Integer> ingredient : recipe.mIngredients.entrySet()) {
			if (count(inventory, ingredient.getKey()) < ingredient.getValue()) {
				FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.RED + "You do not have the ingredients!");
				player.playSound(player.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 1, 1);
				return;
			}
		}
		for (Map.Entry<RPGItem, Integer> ingredient : recipe.mIngredients.entrySet()) {
			take(inventory, ingredient.getKey(), ingredient.getValue());
		}

		ItemStack result = recipe.mResult.getItemStack();
		// A recipe amount of 0 or less still yields one item.
		result.setAmount(Math.max(1, recipe.mAmount));
		// addItem returns the stacks that did not fit, and these are dropped at loc rather than
		// lost.
		for (ItemStack left : inventory.addItem(result).values()) {
			loc.getWorld().dropItem(loc, left);
		}
		Utils.updateInventory(player);

		loc.getWorld().playSound(loc, Sound.BLOCK_SMITHING_TABLE_USE, 1, 1);
		ParticleEffect.CRIT_MAGIC.display(player, 0.3f, 0.3f, 0.3f, 0.2f, 20, loc, 40);
		FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.GREEN + "Crafted " + recipe.mResult.mDisplayName + ChatColor.GREEN + "! " + Utils.getColor("#66ff82") + "+" + recipe.mXP + " XP");
		addXP(player, recipe.mXP);
	}

	private void addXP(Player player, int xp) {
		mXP += xp;
		// The loop allows several level-ups at once. At level 1 with 50 XP, gaining 300 gives 350,
		// then level 2 with 250, then level 3 with 50, which is below the 300 that level 3 needs.
		while (mXP >= getXPRequired()) {
			mXP -= getXPRequired();
			mLevel++;
			FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.GREEN + "Your " + mProfessionType.getName() + " is now Level " + ChatColor.YELLOW + mLevel + ChatColor.GREEN + "!");
			player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1.5f);
		}
	}

	private static int count(PlayerInventory inventory, RPGItem item) {
		int amount = 0;
		// getStorageContents covers the main inventory and hotbar, not armour or off hand, so worn
		// items never count as ingredients.
		for (ItemStack stack : inventory.getStorageContents()) {
			if (matches(stack, item)) {
				amount += stack.getAmount();
			}
		}
		return amount;
	}

	private static void take(PlayerInventory inventory, RPGItem item, int amount) {
		ItemStack[] contents = inventory.getStorageContents();
		// Stacks are used from the lowest slot up until the amount is met.
		for (int i = 0; i < contents.length && amount > 0; i++) {
			ItemStack stack = contents[i];
			if (matches(stack, item)) {
				int taken = Math.min(amount, stack.getAmount());
				stack.setAmount(stack.getAmount() - taken);
				// The modified stack is written back with setItem, and an emptied stack becomes
				// null.
				inventory.setItem(i, stack.getAmount() > 0 ? stack : null);
				amount -= taken;
			}
		}
	}

	private static boolean matches(ItemStack stack, RPGItem item) {
		if (stack == null || stack.getType() == Material.AIR) return false;
		RPGItem rpgItem = Utils.getRPGItem(stack);
		return rpgItem != null && rpgItem.mId.equalsIgnoreCase(item.mId);
	}

	private static ItemStack icon(Material material, String name) {
		ItemStack item = new ItemStack(material);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(name);
		item.setItemMeta(meta);
		return item;
	}

	private static MenuItem button(ItemStack icon, Runnable action) {
		MenuItem item = new MenuItem(icon);
		// Wraps the Runnable as the CodeSnip that MenuItem actions take.
		item.setAction(new CodeSnip() {
			@Override
			public void run() {
				action.run();
			}
		});
		return item;
	}
}
