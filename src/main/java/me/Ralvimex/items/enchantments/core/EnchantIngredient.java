package me.Ralvimex.items.enchantments.core;

/**
 * An amount of an RPG item (by id) that an altar takes for an enchantment.
 */
public class EnchantIngredient {

	public final String mItemName;
	public final int mAmount;

	public EnchantIngredient(String itemName, int amount) {
		mItemName = itemName;
		mAmount = amount;
	}
}
