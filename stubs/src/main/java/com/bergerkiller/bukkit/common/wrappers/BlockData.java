// Stand-in for the BKCommonLib plug-in (com.bergerkiller.bukkit.common.wrappers.BlockData): a block type's data;
// here its step sound, from the sound group its material belongs to.
package com.bergerkiller.bukkit.common.wrappers;

import org.bukkit.Material;

import com.bergerkiller.bukkit.common.resources.SoundEffect;

public class BlockData {
	private static final String[][] GROUPS = {{"WOOL", "wool"}, {"CARPET", "wool"}, {"PLANKS", "wood"},
			{"LOG", "wood"}, {"WOOD", "wood"}, {"GRASS", "grass"}, {"LEAVES", "grass"}, {"SAND", "sand"},
			{"GRAVEL", "gravel"}, {"DIRT", "gravel"}, {"GLASS", "glass"}, {"SNOW", "snow"}, {"IRON_", "metal"},
			{"GOLD_", "metal"}};

	private final Material type;

	private BlockData(Material type) {
		this.type = type;
	}

	public static BlockData fromMaterial(Material type) {
		return type == null ? null : new BlockData(type);
	}

	public SoundEffect getStepSound() {
		String group = "stone";
		for (String[] g : GROUPS) {
			if (type.name().contains(g[0])) {
				group = g[1];
				break;
			}
		}
		return new SoundEffect("block." + group + ".step");
	}
}
