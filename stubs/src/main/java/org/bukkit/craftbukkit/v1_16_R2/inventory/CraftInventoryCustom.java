// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.inventory.CraftInventoryCustom): an inventory made by
// Bukkit.createInventory, with the title its views show.
package org.bukkit.craftbukkit.v1_16_R2.inventory;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;

public class CraftInventoryCustom extends CraftInventory {
	private final String title;

	public CraftInventoryCustom(InventoryHolder owner, InventoryType type) {
		this(owner, type, type.getDefaultTitle());
	}

	public CraftInventoryCustom(InventoryHolder owner, InventoryType type, String title) {
		super(owner, type, type.getDefaultSize());
		this.title = title;
	}

	public CraftInventoryCustom(InventoryHolder owner, int size) {
		this(owner, size, InventoryType.CHEST.getDefaultTitle());
	}

	public CraftInventoryCustom(InventoryHolder owner, int size, String title) {
		super(owner, InventoryType.CHEST, checkSize(size));
		this.title = title;
	}

	/**
	 * CraftBukkit checks the size in CraftServer.createInventory, not in this class, but here the
	 * size constructors themselves throw on a bad size.
	 */
	private static int checkSize(int size) {
		if (size < 9 || size > 54 || size % 9 != 0) {
			throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
		}
		return size;
	}

	@Override
	public String getTitle() {
		return title;
	}
}
