// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.inventory.CraftMetaItem): the meta every item has.
package org.bukkit.craftbukkit.v1_16_R2.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Keeps only name, lore, custom model data, enchantments, flags, unbreakable and damage, whereas
 * CraftBukkit's meta also holds attribute modifiers, repair cost, persistent data and unknown
 * tags.
 */
public class CraftMetaItem implements ItemMeta, Damageable {
	private String displayName;
	private List<String> lore;
	private Integer customModelData;
	private LinkedHashMap<Enchantment, Integer> enchantments = new LinkedHashMap<>();
	private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
	private boolean unbreakable;
	private int damage;

	CraftMetaItem(CraftMetaItem meta) {
		if (meta != null) {
			displayName = meta.displayName;
			lore = meta.lore == null ? null : new ArrayList<>(meta.lore);
			customModelData = meta.customModelData;
			enchantments.putAll(meta.enchantments);
			flags.addAll(meta.flags);
			unbreakable = meta.unbreakable;
			damage = meta.damage;
		}
	}

	boolean applicableTo(Material type) {
		return type.isItem();
	}

	boolean isEmpty() {
		return displayName == null && lore == null && customModelData == null && enchantments.isEmpty() && flags.isEmpty()
				&& !unbreakable && damage == 0;
	}

	/** Whether this meta's fields match the other's; a subclass also checks its own fields against the other's (empty if it lacks them). */
	boolean fieldsEqual(CraftMetaItem that) {
		return Objects.equals(displayName, that.displayName) && Objects.equals(lore, that.lore)
				&& Objects.equals(customModelData, that.customModelData) && enchantments.equals(that.enchantments)
				&& flags.equals(that.flags) && unbreakable == that.unbreakable && damage == that.damage;
	}

	@Override
	public final boolean equals(Object obj) {
		return obj instanceof CraftMetaItem that && (this == that || fieldsEqual(that) && that.fieldsEqual(this));
	}

	@Override
	public int hashCode() {
		return Objects.hash(displayName, lore, customModelData, enchantments, flags, unbreakable, damage);
	}

	@Override
	public String toString() {
		// Prints a short meta{...} form without custom model data or damage, unlike CraftBukkit,
		// whose text is the meta's serialized map.
		StringBuilder sb = new StringBuilder("meta{");
		if (displayName != null) {
			sb.append("name=").append(displayName).append(", ");
		}
		if (lore != null) {
			sb.append("lore=").append(lore).append(", ");
		}
		if (!enchantments.isEmpty()) {
			sb.append("enchants=").append(enchantments).append(", ");
		}
		if (!flags.isEmpty()) {
			sb.append("flags=").append(flags).append(", ");
		}
		if (unbreakable) {
			sb.append("unbreakable, ");
		}
		return sb.append('}').toString().replace(", }", "}");
	}

	@Override
	public CraftMetaItem clone() {
		try {
			CraftMetaItem copy = (CraftMetaItem) super.clone();
			copy.lore = lore == null ? null : new ArrayList<>(lore);
			copy.enchantments = new LinkedHashMap<>(enchantments);
			copy.flags = EnumSet.copyOf(flags);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override
	public boolean hasDisplayName() {
		return displayName != null && !displayName.isEmpty();
	}

	@Override
	public String getDisplayName() {
		return displayName == null ? "" : displayName;
	}

	@Override
	public void setDisplayName(String name) {
		displayName = name;
	}

	@Override
	public boolean hasLore() {
		return lore != null && !lore.isEmpty();
	}

	@Override
	public List<String> getLore() {
		return lore == null ? null : new ArrayList<>(lore);
	}

	@Override
	public void setLore(List<String> lore) {
		this.lore = lore == null ? null : new ArrayList<>(lore);
	}

	@Override
	public boolean hasCustomModelData() {
		return customModelData != null;
	}

	@Override
	public int getCustomModelData() {
		if (customModelData == null) {
			throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
		}
		return customModelData;
	}

	@Override
	public void setCustomModelData(Integer data) {
		customModelData = data;
	}

	@Override
	public boolean hasEnchant(Enchantment ench) {
		return enchantments.containsKey(ench);
	}

	@Override
	public int getEnchantLevel(Enchantment ench) {
		return enchantments.getOrDefault(ench, 0);
	}

	@Override
	public Map<Enchantment, Integer> getEnchants() {
		return Collections.unmodifiableMap(new LinkedHashMap<>(enchantments));
	}

	@Override
	public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
		if (ignoreLevelRestriction || level >= ench.getStartLevel() && level <= ench.getMaxLevel()) {
			Integer old = enchantments.put(ench, level);
			return old == null || old != level;
		}
		return false;
	}

	@Override
	public boolean removeEnchant(Enchantment ench) {
		return enchantments.remove(ench) != null;
	}

	@Override
	public void addItemFlags(ItemFlag... itemFlags) {
		Collections.addAll(flags, itemFlags);
	}

	@Override
	public void removeItemFlags(ItemFlag... itemFlags) {
		for (ItemFlag flag : itemFlags) {
			flags.remove(flag);
		}
	}

	@Override
	public Set<ItemFlag> getItemFlags() {
		return EnumSet.copyOf(flags);
	}

	@Override
	public boolean isUnbreakable() {
		return unbreakable;
	}

	@Override
	public void setUnbreakable(boolean unbreakable) {
		this.unbreakable = unbreakable;
	}

	@Override
	public int getDamage() {
		return damage;
	}

	@Override
	public void setDamage(int damage) {
		this.damage = damage;
	}
}
