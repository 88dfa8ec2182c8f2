// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.inventory.CraftMetaPotion): a potion's custom colour.
package org.bukkit.craftbukkit.v1_16_R2.inventory;

import java.util.Objects;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.inventory.meta.PotionMeta;

/**
 * Only the custom colour is kept, whereas CraftBukkit's potion meta also holds the base potion
 * type and custom effects.
 */
public class CraftMetaPotion extends CraftMetaItem implements PotionMeta {
	private Color color;

	CraftMetaPotion(CraftMetaItem meta) {
		super(meta);
		if (meta instanceof CraftMetaPotion potion) {
			color = potion.color;
		}
	}

	@Override
	boolean applicableTo(Material type) {
		return type == Material.POTION || type == Material.SPLASH_POTION || type == Material.LINGERING_POTION;
	}

	@Override
	boolean isEmpty() {
		return super.isEmpty() && color == null;
	}

	@Override
	boolean fieldsEqual(CraftMetaItem that) {
		return super.fieldsEqual(that) && Objects.equals(color, that instanceof CraftMetaPotion potion ? potion.color : null);
	}

	@Override
	public int hashCode() {
		return color == null ? super.hashCode() : super.hashCode() * 73 + color.hashCode();
	}

	@Override
	public CraftMetaPotion clone() {
		return (CraftMetaPotion) super.clone();
	}

	@Override
	public Color getColor() {
		return color;
	}

	@Override
	public void setColor(Color color) {
		this.color = color;
	}
}
