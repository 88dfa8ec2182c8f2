// Stand-in for the Bukkit API (org.bukkit.inventory.MerchantRecipe): only the members this plug-in calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class MerchantRecipe implements Recipe {
	private final ItemStack result;
	private final List<ItemStack> ingredients = new ArrayList<>();
	private final int maxUses;

	public MerchantRecipe(ItemStack result, int maxUses) {
		this.result = result;
		this.maxUses = maxUses;
	}

	@Override
	public ItemStack getResult() {
		return result;
	}

	public void addIngredient(ItemStack item) {
		if (ingredients.size() >= 2) {
			// A third ingredient gives IllegalArgumentException in this stub, unlike Bukkit, which
			// throws IllegalStateException.
			throw new IllegalArgumentException("MerchantRecipe can only have maximum 2 ingredients!");
		}
		ingredients.add(item.clone());
	}

	public List<ItemStack> getIngredients() {
		List<ItemStack> copy = new ArrayList<>();
		for (ItemStack item : ingredients) {
			copy.add(item.clone());
		}
		return copy;
	}

	public int getMaxUses() {
		return maxUses;
	}
}
