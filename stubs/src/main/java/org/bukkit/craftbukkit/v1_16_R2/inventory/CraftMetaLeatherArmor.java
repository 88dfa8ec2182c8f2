// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.inventory.CraftMetaLeatherArmor): leather armour's dye colour.
package org.bukkit.craftbukkit.v1_16_R2.inventory;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class CraftMetaLeatherArmor extends CraftMetaItem implements LeatherArmorMeta {
	static final Color DEFAULT_LEATHER_COLOR = Color.fromRGB(0xA06540);

	private Color color = DEFAULT_LEATHER_COLOR;

	CraftMetaLeatherArmor(CraftMetaItem meta) {
		super(meta);
		if (meta instanceof CraftMetaLeatherArmor armor) {
			color = armor.color;
		}
	}

	@Override
	boolean applicableTo(Material type) {
		return type.name().startsWith("LEATHER_") && type != Material.LEATHER;
	}

	@Override
	boolean isEmpty() {
		return super.isEmpty() && DEFAULT_LEATHER_COLOR.equals(color);
	}

	@Override
	boolean fieldsEqual(CraftMetaItem that) {
		return super.fieldsEqual(that) && color.equals(that instanceof CraftMetaLeatherArmor armor ? armor.color : DEFAULT_LEATHER_COLOR);
	}

	@Override
	public int hashCode() {
		return DEFAULT_LEATHER_COLOR.equals(color) ? super.hashCode() : super.hashCode() * 61 + color.hashCode();
	}

	@Override
	public CraftMetaLeatherArmor clone() {
		return (CraftMetaLeatherArmor) super.clone();
	}

	@Override
	public Color getColor() {
		return color;
	}

	@Override
	public void setColor(Color color) {
		this.color = color == null ? DEFAULT_LEATHER_COLOR : color;
	}
}
