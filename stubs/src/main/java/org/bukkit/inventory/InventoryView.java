// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryView): only the members this plug-in calls.
// Raw slots: the top inventory first, then the bottom (player) inventory's storage 9-35, then its hotbar 0-8;
// with the player's own crafting view on top, raw 5-8 are the armour (helmet first) and raw 45 the off hand.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;

public abstract class InventoryView {
	public static final int OUTSIDE = -999;

	public abstract Inventory getTopInventory();

	public abstract Inventory getBottomInventory();

	public abstract HumanEntity getPlayer();

	public abstract InventoryType getType();

	public abstract String getTitle();

	public abstract ItemStack getCursor();

	public abstract void setCursor(ItemStack item);

	public void setItem(int slot, ItemStack item) {
		Inventory inventory = getInventory(slot);
		if (inventory != null) {
			inventory.setItem(convertSlot(slot), item);
		} else if (item != null) {
			getPlayer().getWorld().dropItemNaturally(getPlayer().getLocation(), item);
		}
	}

	public ItemStack getItem(int slot) {
		Inventory inventory = getInventory(slot);
		return inventory == null ? null : inventory.getItem(convertSlot(slot));
	}

	public Inventory getInventory(int rawSlot) {
		if (rawSlot == OUTSIDE || rawSlot == -1) {
			return null;
		}
		if (rawSlot < 0 || rawSlot >= countSlots()) {
			throw new IllegalArgumentException("Slot " + rawSlot + " outside of the view (" + countSlots() + " slots)");
		}
		return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
	}

	public int convertSlot(int rawSlot) {
		int numInTop = getTopInventory().getSize();
		if (rawSlot < numInTop) {
			return rawSlot;
		}
		int slot = rawSlot - numInTop;
		if (getType() == InventoryType.CRAFTING) {
			if (slot < 4) {
				return 39 - slot;
			} else if (slot > 39) {
				return slot;
			}
			slot -= 4;
		}
		return slot >= 27 ? slot - 27 : slot + 9;
	}

	public SlotType getSlotType(int slot) {
		if (slot < 0) {
			return SlotType.OUTSIDE;
		}
		if (slot < getTopInventory().getSize()) {
			switch (getType()) {
				case CRAFTING:
				case WORKBENCH:
					return slot == 0 ? SlotType.RESULT : SlotType.CRAFTING;
				case MERCHANT:
					return slot == 2 ? SlotType.RESULT : SlotType.CRAFTING;
				case FURNACE:
					return slot == 2 ? SlotType.RESULT : slot == 1 ? SlotType.FUEL : SlotType.CRAFTING;
				default:
					return SlotType.CONTAINER;
			}
		}
		int converted = convertSlot(slot);
		if (converted >= 36 && converted <= 39) {
			return SlotType.ARMOR;
		}
		return converted < 9 || converted == 40 ? SlotType.QUICKBAR : SlotType.CONTAINER;
	}

	public void close() {
		getPlayer().closeInventory();
	}

	/** Raw slots in this view: the top's, the bottom's 36 (plus armour and off hand over the crafting grid). */
	public int countSlots() {
		return getTopInventory().getSize() + (getType() == InventoryType.CRAFTING ? 41 : 36);
	}
}
