// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.inventory.CraftMerchantCustom): a merchant made by
// Bukkit.createMerchant(title), keeping its recipes.
package org.bukkit.craftbukkit.v1_16_R2.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;

public class CraftMerchantCustom implements Merchant {
	private final String title;
	private final List<MerchantRecipe> recipes = new ArrayList<>();

	public CraftMerchantCustom(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public List<MerchantRecipe> getRecipes() {
		// A changeable copy, whereas CraftBukkit returns a read-only list.
		return new ArrayList<>(recipes);
	}

	@Override
	public void setRecipes(List<MerchantRecipe> recipes) {
		this.recipes.clear();
		this.recipes.addAll(recipes);
	}

	@Override
	public MerchantRecipe getRecipe(int i) {
		return recipes.get(i);
	}

	@Override
	public void setRecipe(int i, MerchantRecipe recipe) {
		recipes.set(i, recipe);
	}

	@Override
	public int getRecipeCount() {
		return recipes.size();
	}
}
