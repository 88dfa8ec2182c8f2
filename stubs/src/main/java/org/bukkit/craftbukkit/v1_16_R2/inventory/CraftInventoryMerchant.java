// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.inventory.CraftInventoryMerchant): the three slots of a
// trading window (two ingredients, the result) and the recipe the player has selected.
package org.bukkit.craftbukkit.v1_16_R2.inventory;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;

public class CraftInventoryMerchant extends CraftInventory implements MerchantInventory {
	private final Merchant merchant;
	private int selected;

	public CraftInventoryMerchant(Merchant merchant) {
		super(null, InventoryType.MERCHANT, 3);
		this.merchant = merchant;
	}

	@Override
	public String getTitle() {
		return merchant instanceof CraftMerchantCustom custom ? custom.getTitle() : super.getTitle();
	}

	/** Stand-in only: the player picks recipe {@code index} in the window (fire TradeSelectEvent first). */
	public void setSelectedRecipeIndex(int index) {
		selected = index;
	}

	@Override
	public int getSelectedRecipeIndex() {
		return selected;
	}

	@Override
	public MerchantRecipe getSelectedRecipe() {
		return selected >= 0 && selected < merchant.getRecipeCount() ? merchant.getRecipe(selected) : null;
	}

	@Override
	public Merchant getMerchant() {
		return merchant;
	}
}
