package me.Ralvimex.items.trades;

import com.playmonumenta.scriptedquests.quests.components.QuestComponent;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * One offer of a trade: up to two ingredients (items or coin papers) for a result. A quest
 * component, when set, runs instead of handing over the result.
 */
public class TradeEntry {

	public ItemStack mIngredientOne;
	public ItemStack mIngredientTwo;
	public ItemStack mResult;
	public QuestComponent mComponent = null;

	public TradeEntry(ItemStack ingredientOne, ItemStack ingredientTwo, ItemStack result) {
		mIngredientOne = ingredientOne;
		mIngredientTwo = ingredientTwo;
		mResult = result;
	}

	/**
	 * A trade chest holds one offer per column: the first ingredient in the top row, the second
	 * in the middle row and the result in the bottom row.
	 */
	public TradeEntry(Inventory inventory, int slot) {
		this(inventory.getItem(slot), inventory.getItem(slot + 9), inventory.getItem(slot + 18));
	}
}
