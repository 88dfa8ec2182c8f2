// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.inventory.CraftInventoryPlayer): a player's inventory.
// Slots 0-35 storage (0-8 the hotbar), 36-39 armour from boots to helmet, 40 the off hand; keeps the held slot.
package org.bukkit.craftbukkit.v1_16_R2.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {
	private static final int BOOTS = 36, LEGGINGS = 37, CHESTPLATE = 38, HELMET = 39, OFF_HAND = 40;

	private int heldSlot;

	public CraftInventoryPlayer(HumanEntity owner) {
		super(owner, InventoryType.PLAYER, 41);
	}

	@Override
	protected int storageSize() {
		return 36;
	}

	@Override
	public HumanEntity getHolder() {
		return (HumanEntity) super.getHolder();
	}

	private int slotOf(EquipmentSlot slot) {
		switch (slot) {
			case HAND:
				return heldSlot;
			case OFF_HAND:
				return OFF_HAND;
			case FEET:
				return BOOTS;
			case LEGS:
				return LEGGINGS;
			case CHEST:
				return CHESTPLATE;
			default:
				return HELMET;
		}
	}

	@Override
	public void setItem(EquipmentSlot slot, ItemStack item) {
		setItem(slotOf(slot), item);
	}

	@Override
	public ItemStack getItem(EquipmentSlot slot) {
		// For an empty hand or off hand this can give null, where CraftBukkit returns the AIR
		// stack of getItemInMainHand or getItemInOffHand.
		return getItem(slotOf(slot));
	}

	/** Never null: an AIR stack when the hand is empty. */
	@Override
	public ItemStack getItemInMainHand() {
		ItemStack item = getItem(heldSlot);
		return item == null ? new ItemStack(Material.AIR, 0) : item;
	}

	@Override
	public void setItemInMainHand(ItemStack item) {
		setItem(heldSlot, item);
	}

	/** Never null: an AIR stack when the hand is empty. */
	@Override
	public ItemStack getItemInOffHand() {
		ItemStack item = getItem(OFF_HAND);
		return item == null ? new ItemStack(Material.AIR, 0) : item;
	}

	@Override
	public void setItemInOffHand(ItemStack item) {
		setItem(OFF_HAND, item);
	}

	@Override
	public int getHeldItemSlot() {
		return heldSlot;
	}

	@Override
	public void setHeldItemSlot(int slot) {
		if (slot < 0 || slot > 8) {
			throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
		}
		heldSlot = slot;
	}

	/** Boots, leggings, chestplate, helmet. */
	@Override
	public ItemStack[] getArmorContents() {
		return new ItemStack[] {getBoots(), getLeggings(), getChestplate(), getHelmet()};
	}

	@Override
	public void setArmorContents(ItemStack[] armor) {
		if (armor.length > 4) {
			throw new IllegalArgumentException("Invalid inventory size; expected 4 or less");
		}
		for (int i = 0; i < 4; i++) {
			setItem(BOOTS + i, i < armor.length ? armor[i] : null);
		}
	}

	@Override
	public ItemStack getHelmet() {
		return getItem(HELMET);
	}

	@Override
	public void setHelmet(ItemStack helmet) {
		setItem(HELMET, helmet);
	}

	@Override
	public ItemStack getChestplate() {
		return getItem(CHESTPLATE);
	}

	@Override
	public void setChestplate(ItemStack chestplate) {
		setItem(CHESTPLATE, chestplate);
	}

	@Override
	public ItemStack getLeggings() {
		return getItem(LEGGINGS);
	}

	@Override
	public void setLeggings(ItemStack leggings) {
		setItem(LEGGINGS, leggings);
	}

	@Override
	public ItemStack getBoots() {
		return getItem(BOOTS);
	}

	@Override
	public void setBoots(ItemStack boots) {
		setItem(BOOTS, boots);
	}
}
