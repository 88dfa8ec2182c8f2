// Stand-in for the Bukkit API (org.bukkit.inventory.Merchant): only the members this plug-in calls.
package org.bukkit.inventory;

import java.util.List;

public interface Merchant {
	List<MerchantRecipe> getRecipes();

	void setRecipes(List<MerchantRecipe> recipes);

	MerchantRecipe getRecipe(int i);

	void setRecipe(int i, MerchantRecipe recipe);

	int getRecipeCount();
}
