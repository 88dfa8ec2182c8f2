// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.inventory.CraftInventoryView): a player's open window,
// a top inventory over the player's own. The item on the cursor lives here.
package org.bukkit.craftbukkit.v1_16_R2.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class CraftInventoryView extends InventoryView {
	private final HumanEntity player;
	private final Inventory top;
	private final Inventory bottom;
	private ItemStack cursor;

	public CraftInventoryView(HumanEntity player, Inventory top, Inventory bottom) {
		this.player = player;
		this.top = top;
		this.bottom = bottom;
	}

	@Override
	public Inventory getTopInventory() {
		return top;
	}

	@Override
	public Inventory getBottomInventory() {
		return bottom;
	}

	@Override
	public HumanEntity getPlayer() {
		return player;
	}

	@Override
	public InventoryType getType() {
		return top.getType();
	}

	@Override
	public String getTitle() {
		return top instanceof CraftInventory inventory ? inventory.getTitle() : top.getType().getDefaultTitle();
	}

	/** Never null: an AIR stack when nothing is on the cursor. */
	@Override
	public ItemStack getCursor() {
		return cursor == null ? new ItemStack(Material.AIR, 0) : cursor;
	}

	@Override
	public void setCursor(ItemStack item) {
		cursor = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
	}
}
