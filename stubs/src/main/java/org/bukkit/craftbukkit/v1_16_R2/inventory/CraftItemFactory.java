// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.inventory.CraftItemFactory): picks the meta class for a
// material, converts metas between materials and compares them (null meta = empty meta).
package org.bukkit.craftbukkit.v1_16_R2.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public final class CraftItemFactory {
	private static final CraftItemFactory instance = new CraftItemFactory();

	private CraftItemFactory() {
	}

	public static CraftItemFactory instance() {
		return instance;
	}

	public ItemMeta getItemMeta(Material material) {
		return getItemMeta(material, null);
	}

	private CraftMetaItem getItemMeta(Material material, CraftMetaItem meta) {
		if (!material.isItem()) {
			return null;
		}
		switch (material) {
			case LEATHER_HELMET:
			case LEATHER_CHESTPLATE:
			case LEATHER_LEGGINGS:
			case LEATHER_BOOTS:
				return meta instanceof CraftMetaLeatherArmor ? meta : new CraftMetaLeatherArmor(meta);
			case POTION:
			case SPLASH_POTION:
			case LINGERING_POTION:
				return meta instanceof CraftMetaPotion ? meta : new CraftMetaPotion(meta);
			case PLAYER_HEAD:
			case ZOMBIE_HEAD:
			case SKELETON_SKULL:
				return meta instanceof CraftMetaSkull ? meta : new CraftMetaSkull(meta);
			case WRITABLE_BOOK:
			case WRITTEN_BOOK:
				return meta instanceof CraftMetaBook ? meta : new CraftMetaBook(meta);
			// Other heads, tipped arrows, leather horse armour, banners, maps and fireworks also
			// get plain CraftMetaItem here, while CraftBukkit gives them their own meta classes.
			default:
				return new CraftMetaItem(meta);
		}
	}

	public boolean isApplicable(ItemMeta meta, Material type) {
		return meta instanceof CraftMetaItem item && item.applicableTo(type);
	}

	public ItemMeta asMetaFor(ItemMeta meta, Material material) {
		if (!(meta instanceof CraftMetaItem)) {
			throw new IllegalArgumentException("Meta of " + (meta == null ? "null" : meta.getClass().toString()) + " not created by " + CraftItemFactory.class.getName());
		}
		return getItemMeta(material, (CraftMetaItem) meta);
	}

	public boolean equals(ItemMeta meta1, ItemMeta meta2) {
		if (meta1 == meta2) {
			return true;
		}
		if (meta1 == null) {
			return ((CraftMetaItem) meta2).isEmpty();
		}
		if (meta2 == null) {
			return ((CraftMetaItem) meta1).isEmpty();
		}
		return meta1.equals(meta2);
	}
}
