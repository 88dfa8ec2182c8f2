// Stand-in for the Bukkit API (org.bukkit.inventory.MerchantInventory): only the members this plug-in calls.
package org.bukkit.inventory;

public interface MerchantInventory extends Inventory {
	int getSelectedRecipeIndex();

	MerchantRecipe getSelectedRecipe();

	Merchant getMerchant();
}
