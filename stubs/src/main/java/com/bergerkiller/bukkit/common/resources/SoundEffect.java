// Stand-in for the BKCommonLib plug-in (com.bergerkiller.bukkit.common.resources.SoundEffect): a sound by its resource path.
package com.bergerkiller.bukkit.common.resources;

public class SoundEffect {
	private final String path;

	public SoundEffect(String path) {
		this.path = path;
	}

	/** The path, e.g. "block.stone.step". */
	public String getPath() {
		return path;
	}
}
