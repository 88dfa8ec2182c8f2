// Stand-in for the Bukkit API (org.bukkit.inventory.ItemStack): only the members this plug-in calls.
// Besides the meta, a stack carries the custom NBT tags the NBT-API stand-in keeps (text form, see getNbtStandIn).
package org.bukkit.inventory;

import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_16_R2.inventory.CraftItemFactory;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
	private Material type = Material.AIR;
	private int amount = 0;
	private ItemMeta meta;
	private String nbt;

	protected ItemStack() {
	}

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		if (type == null) {
			throw new IllegalArgumentException("Material cannot be null");
		}
		this.type = type;
		this.amount = amount;
	}

	public ItemStack(ItemStack stack) {
		// A null stack fails here with a NullPointerException, whereas Bukkit's copy constructor
		// throws IllegalArgumentException.
		this.type = stack.getType();
		this.amount = stack.getAmount();
		this.nbt = stack.nbt;
		if (stack.hasItemMeta()) {
			setItemMeta(stack.getItemMeta());
		}
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		// A null type is stored here, unlike Bukkit, which throws IllegalArgumentException.
		this.type = type;
		if (meta != null) {
			meta = CraftItemFactory.instance().asMetaFor(meta, type);
		}
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getMaxStackSize() {
		return type.getMaxStackSize();
	}

	public ItemMeta getItemMeta() {
		return meta == null ? CraftItemFactory.instance().getItemMeta(type) : meta.clone();
	}

	public boolean hasItemMeta() {
		return !CraftItemFactory.instance().equals(meta, null);
	}

	public boolean setItemMeta(ItemMeta itemMeta) {
		if (itemMeta == null) {
			meta = null;
			return true;
		}
		if (!CraftItemFactory.instance().isApplicable(itemMeta, type)) {
			return false;
		}
		meta = CraftItemFactory.instance().asMetaFor(itemMeta, type);
		if (meta == itemMeta) {
			meta = itemMeta.clone();
		}
		return true;
	}

	public Map<Enchantment, Integer> getEnchantments() {
		return meta == null ? Map.of() : meta.getEnchants();
	}

	public boolean containsEnchantment(Enchantment ench) {
		return meta != null && meta.hasEnchant(ench);
	}

	public int getEnchantmentLevel(Enchantment ench) {
		return meta == null ? 0 : meta.getEnchantLevel(ench);
	}

	public void addUnsafeEnchantment(Enchantment ench, int level) {
		if (meta == null) {
			meta = CraftItemFactory.instance().getItemMeta(type);
		}
		if (meta != null) {
			meta.addEnchant(ench, level, true);
		}
	}

	public int removeEnchantment(Enchantment ench) {
		int level = getEnchantmentLevel(ench);
		if (level != 0) {
			meta.removeEnchant(ench);
		}
		return level;
	}

	/** Stand-in only: the custom NBT tags of this stack in text form (null when none), kept by the NBT-API stand-in. */
	public String getNbtStandIn() {
		return nbt;
	}

	/** Stand-in only: replaces the custom NBT tags of this stack (null or empty for none). */
	public void setNbtStandIn(String nbt) {
		this.nbt = nbt == null || nbt.isEmpty() ? null : nbt;
	}

	public boolean isSimilar(ItemStack stack) {
		if (stack == null) {
			return false;
		}
		if (stack == this) {
			return true;
		}
		return type == stack.getType() && Objects.equals(nbt, stack.nbt) && hasItemMeta() == stack.hasItemMeta()
				&& (!hasItemMeta() || CraftItemFactory.instance().equals(meta, stack.meta));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ItemStack stack && (this == stack || amount == stack.getAmount() && isSimilar(stack));
	}

	@Override
	public int hashCode() {
		int hash = 1;
		hash = hash * 31 + type.hashCode();
		hash = hash * 31 + amount;
		hash = hash * 31 + Objects.hashCode(nbt);
		return hash * 31 + (hasItemMeta() ? meta.hashCode() : 0);
	}

	@Override
	public ItemStack clone() {
		try {
			ItemStack copy = (ItemStack) super.clone();
			if (meta != null) {
				copy.meta = meta.clone();
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ItemStack{").append(type.name()).append(" x ").append(amount);
		if (hasItemMeta()) {
			sb.append(", ").append(meta);
		}
		if (nbt != null) {
			sb.append(", nbt=").append(nbt);
		}
		return sb.append('}').toString();
	}
}
