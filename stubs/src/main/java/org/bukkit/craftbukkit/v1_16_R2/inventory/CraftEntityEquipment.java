// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.inventory.CraftEntityEquipment): what a living entity
// wears and holds. A player's (any HumanEntity's) equipment is its inventory; other entities keep their own slots
// and drop chances. Getters hand out copies (AIR when empty), setters store copies, as CraftBukkit does.
package org.bukkit.craftbukkit.v1_16_R2.inventory;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class CraftEntityEquipment implements EntityEquipment {
	private final LivingEntity owner;
	private final ItemStack[] items = new ItemStack[EquipmentSlot.values().length];
	private final float[] dropChances = new float[EquipmentSlot.values().length];

	public CraftEntityEquipment(LivingEntity owner) {
		this.owner = owner;
		Arrays.fill(dropChances, 0.085F);
	}

	@Override
	public void setItem(EquipmentSlot slot, ItemStack item) {
		if (owner instanceof HumanEntity human) {
			human.getInventory().setItem(slot, item);
		} else {
			items[slot.ordinal()] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
		}
	}

	@Override
	public ItemStack getItem(EquipmentSlot slot) {
		ItemStack item = owner instanceof HumanEntity human ? human.getInventory().getItem(slot) : items[slot.ordinal()];
		return item == null || item.getType().isAir() || item.getAmount() <= 0 ? new ItemStack(Material.AIR) : item.clone();
	}

	private void setDropChance(EquipmentSlot slot, float chance) {
		// Only human owners are refused here; CraftBukkit refuses every owner that is not a Mob,
		// such as an armor stand.
		if (owner instanceof HumanEntity) {
			throw new IllegalArgumentException("Cannot set drop chance for non-Mob entity");
		}
		dropChances[slot.ordinal()] = chance;
	}

	private float getDropChance(EquipmentSlot slot) {
		// A non-human owner that is not a Mob reads its stored chance (0.085 unless set), where
		// CraftBukkit gives 1 for every non-Mob owner.
		return owner instanceof HumanEntity ? 1 : dropChances[slot.ordinal()];
	}

	@Override
	public ItemStack getItemInMainHand() {
		return getItem(EquipmentSlot.HAND);
	}

	@Override
	public void setItemInMainHand(ItemStack item) {
		setItem(EquipmentSlot.HAND, item);
	}

	@Override
	public ItemStack getItemInOffHand() {
		return getItem(EquipmentSlot.OFF_HAND);
	}

	@Override
	public void setItemInOffHand(ItemStack item) {
		setItem(EquipmentSlot.OFF_HAND, item);
	}

	@Override
	public ItemStack getHelmet() {
		return getItem(EquipmentSlot.HEAD);
	}

	@Override
	public void setHelmet(ItemStack helmet) {
		setItem(EquipmentSlot.HEAD, helmet);
	}

	@Override
	public ItemStack getChestplate() {
		return getItem(EquipmentSlot.CHEST);
	}

	@Override
	public void setChestplate(ItemStack chestplate) {
		setItem(EquipmentSlot.CHEST, chestplate);
	}

	@Override
	public ItemStack getLeggings() {
		return getItem(EquipmentSlot.LEGS);
	}

	@Override
	public void setLeggings(ItemStack leggings) {
		setItem(EquipmentSlot.LEGS, leggings);
	}

	@Override
	public ItemStack getBoots() {
		return getItem(EquipmentSlot.FEET);
	}

	@Override
	public void setBoots(ItemStack boots) {
		setItem(EquipmentSlot.FEET, boots);
	}

	/** Boots, leggings, chestplate, helmet. */
	@Override
	public ItemStack[] getArmorContents() {
		return new ItemStack[] {getBoots(), getLeggings(), getChestplate(), getHelmet()};
	}

	@Override
	public void setArmorContents(ItemStack[] items) {
		setBoots(items.length > 0 ? items[0] : null);
		setLeggings(items.length > 1 ? items[1] : null);
		setChestplate(items.length > 2 ? items[2] : null);
		setHelmet(items.length > 3 ? items[3] : null);
	}

	@Override
	public void clear() {
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			setItem(slot, null);
		}
	}

	@Override
	public float getItemInMainHandDropChance() {
		return getDropChance(EquipmentSlot.HAND);
	}

	@Override
	public void setItemInMainHandDropChance(float chance) {
		setDropChance(EquipmentSlot.HAND, chance);
	}

	@Override
	public float getItemInOffHandDropChance() {
		return getDropChance(EquipmentSlot.OFF_HAND);
	}

	@Override
	public void setItemInOffHandDropChance(float chance) {
		setDropChance(EquipmentSlot.OFF_HAND, chance);
	}

	@Override
	public float getHelmetDropChance() {
		return getDropChance(EquipmentSlot.HEAD);
	}

	@Override
	public void setHelmetDropChance(float chance) {
		setDropChance(EquipmentSlot.HEAD, chance);
	}

	@Override
	public float getChestplateDropChance() {
		return getDropChance(EquipmentSlot.CHEST);
	}

	@Override
	public void setChestplateDropChance(float chance) {
		setDropChance(EquipmentSlot.CHEST, chance);
	}

	@Override
	public float getLeggingsDropChance() {
		return getDropChance(EquipmentSlot.LEGS);
	}

	@Override
	public void setLeggingsDropChance(float chance) {
		setDropChance(EquipmentSlot.LEGS, chance);
	}

	@Override
	public float getBootsDropChance() {
		return getDropChance(EquipmentSlot.FEET);
	}

	@Override
	public void setBootsDropChance(float chance) {
		setDropChance(EquipmentSlot.FEET, chance);
	}

	@Override
	public Entity getHolder() {
		return owner;
	}
}
