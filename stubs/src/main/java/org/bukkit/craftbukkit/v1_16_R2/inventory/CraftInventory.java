// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.inventory.CraftInventory): an inventory that keeps its
// items. setItem/addItem store copies, getItem/getContents hand out the stored stacks (changes to them show, as
// CraftBukkit's mirrors do); a stack of AIR or an amount below 1 counts as an empty slot.
package org.bukkit.craftbukkit.v1_16_R2.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class CraftInventory implements Inventory {
	protected final ItemStack[] items;
	private final InventoryHolder holder;
	private final InventoryType type;
	private final List<HumanEntity> viewers = new ArrayList<>();

	public CraftInventory(InventoryHolder holder, InventoryType type, int size) {
		this.holder = holder;
		this.type = type;
		this.items = new ItemStack[size];
	}

	/** The title a view of this inventory shows. */
	public String getTitle() {
		return type.getDefaultTitle();
	}

	/** Called by HumanEntity.openInventory: the player now views this inventory. */
	public void onOpen(HumanEntity who) {
		if (!viewers.contains(who)) {
			viewers.add(who);
		}
	}

	/** Called by HumanEntity.closeInventory (or when another view replaces this one). */
	public void onClose(HumanEntity who) {
		viewers.remove(who);
	}

	/** The number of leading slots addItem, first and firstEmpty work on. */
	protected int storageSize() {
		return items.length;
	}

	protected static boolean empty(ItemStack item) {
		return item == null || item.getType().isAir() || item.getAmount() <= 0;
	}

	@Override
	public int getSize() {
		return items.length;
	}

	@Override
	public ItemStack getItem(int index) {
		return empty(items[index]) ? null : items[index];
	}

	@Override
	public void setItem(int index, ItemStack item) {
		items[index] = empty(item) ? null : item.clone();
	}

	private int firstPartial(ItemStack item) {
		for (int i = 0; i < storageSize(); i++) {
			ItemStack stack = getItem(i);
			if (stack != null && stack.getAmount() < stack.getMaxStackSize() && stack.isSimilar(item)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public HashMap<Integer, ItemStack> addItem(ItemStack... toAdd) {
		HashMap<Integer, ItemStack> leftover = new HashMap<>();
		for (int i = 0; i < toAdd.length; i++) {
			ItemStack item = toAdd[i];
			if (item == null) {
				throw new IllegalArgumentException("Item cannot be null");
			}
			int remaining = item.getAmount();
			while (remaining > 0) {
				int partial = firstPartial(item);
				if (partial >= 0) {
					ItemStack stack = items[partial];
					int moved = Math.min(remaining, stack.getMaxStackSize() - stack.getAmount());
					stack.setAmount(stack.getAmount() + moved);
					remaining -= moved;
					continue;
				}
				int free = firstEmpty();
				if (free < 0) {
					// the given stack itself comes back holding what did not fit
					item.setAmount(remaining);
					leftover.put(i, item);
					break;
				}
				ItemStack stack = item.clone();
				stack.setAmount(Math.min(remaining, item.getMaxStackSize()));
				items[free] = stack;
				remaining -= stack.getAmount();
			}
		}
		return leftover;
	}

	@Override
	public HashMap<Integer, ItemStack> removeItem(ItemStack... toRemove) {
		HashMap<Integer, ItemStack> leftover = new HashMap<>();
		for (int i = 0; i < toRemove.length; i++) {
			ItemStack item = toRemove[i];
			if (item == null) {
				throw new IllegalArgumentException("Item cannot be null");
			}
			int toDelete = item.getAmount();
			for (int slot = 0; slot < storageSize() && toDelete > 0; slot++) {
				ItemStack stack = getItem(slot);
				if (stack != null && stack.isSimilar(item)) {
					int taken = Math.min(stack.getAmount(), toDelete);
					stack.setAmount(stack.getAmount() - taken);
					toDelete -= taken;
					if (stack.getAmount() <= 0) {
						items[slot] = null;
					}
				}
			}
			if (toDelete > 0) {
				item.setAmount(toDelete);
				leftover.put(i, item);
			}
		}
		return leftover;
	}

	@Override
	public ItemStack[] getContents() {
		ItemStack[] contents = new ItemStack[items.length];
		for (int i = 0; i < items.length; i++) {
			contents[i] = getItem(i);
		}
		return contents;
	}

	@Override
	public void setContents(ItemStack[] contents) {
		if (contents.length > items.length) {
			throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
		}
		for (int i = 0; i < items.length; i++) {
			setItem(i, i < contents.length ? contents[i] : null);
		}
	}

	@Override
	public ItemStack[] getStorageContents() {
		ItemStack[] contents = new ItemStack[storageSize()];
		for (int i = 0; i < contents.length; i++) {
			contents[i] = getItem(i);
		}
		return contents;
	}

	@Override
	public boolean contains(Material material) {
		return first(material) >= 0;
	}

	@Override
	public boolean contains(ItemStack item) {
		return item != null && first(item) >= 0;
	}

	@Override
	public boolean containsAtLeast(ItemStack item, int amount) {
		if (item == null) {
			return false;
		}
		if (amount <= 0) {
			return true;
		}
		for (ItemStack stack : getStorageContents()) {
			if (item.isSimilar(stack) && (amount -= stack.getAmount()) <= 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public HashMap<Integer, ItemStack> all(Material material) {
		HashMap<Integer, ItemStack> slots = new HashMap<>();
		ItemStack[] contents = getStorageContents();
		for (int i = 0; i < contents.length; i++) {
			if (contents[i] != null && contents[i].getType() == material) {
				slots.put(i, contents[i]);
			}
		}
		return slots;
	}

	@Override
	public int first(Material material) {
		ItemStack[] contents = getStorageContents();
		for (int i = 0; i < contents.length; i++) {
			if (contents[i] != null && contents[i].getType() == material) {
				return i;
			}
		}
		return -1;
	}

	/** The first slot holding an equal stack (amount included). */
	@Override
	public int first(ItemStack item) {
		ItemStack[] contents = getStorageContents();
		for (int i = 0; i < contents.length; i++) {
			if (item.equals(contents[i])) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int firstEmpty() {
		for (int i = 0; i < storageSize(); i++) {
			if (getItem(i) == null) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void clear() {
		for (int i = 0; i < items.length; i++) {
			items[i] = null;
		}
	}

	@Override
	public List<HumanEntity> getViewers() {
		return new ArrayList<>(viewers);
	}

	@Override
	public InventoryType getType() {
		return type;
	}

	@Override
	public InventoryHolder getHolder() {
		return holder;
	}

	@Override
	public ListIterator<ItemStack> iterator() {
		// Calling set on this iterator changes only the copied array, not the slots; CraftBukkit's
		// iterator writes set back into the inventory.
		return Arrays.asList(getContents()).listIterator();
	}
}
