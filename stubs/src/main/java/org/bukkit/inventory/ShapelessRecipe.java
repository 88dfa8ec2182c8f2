// Stand-in for the Bukkit API (org.bukkit.inventory.ShapelessRecipe): only the members this plug-in calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapelessRecipe implements Recipe, Keyed {
	private final NamespacedKey key;
	private final ItemStack output;
	private final List<ItemStack> ingredients = new ArrayList<>();

	public ShapelessRecipe(NamespacedKey key, ItemStack result) {
		this.key = key;
		this.output = new ItemStack(result);
	}

	public ShapelessRecipe addIngredient(Material ingredient) {
		return addIngredient(1, ingredient);
	}

	public ShapelessRecipe addIngredient(int count, Material ingredient) {
		if (ingredients.size() + count > 9) {
			throw new IllegalArgumentException("Shapeless recipes cannot have more than 9 ingredients");
		}
		for (int i = 0; i < count; i++) {
			ingredients.add(new ItemStack(ingredient, 1));
		}
		return this;
	}

	public List<ItemStack> getIngredientList() {
		List<ItemStack> result = new ArrayList<>();
		for (ItemStack ingredient : ingredients) {
			result.add(ingredient.clone());
		}
		return result;
	}

	@Override
	public ItemStack getResult() {
		return output.clone();
	}

	@Override
	public NamespacedKey getKey() {
		return key;
	}
}
