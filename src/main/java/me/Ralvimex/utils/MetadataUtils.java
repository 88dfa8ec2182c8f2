package me.Ralvimex.utils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

/**
 * Per-tick marks kept as entity metadata: the value under a key is the server tick it was last
 * set on.
 */
public class MetadataUtils {

	/**
	 * True the first time it is called for this entity and key in a tick, and marks the key; false
	 * on later calls in the same tick.
	 */
	public static boolean checkOnceThisTick(Plugin plugin, Entity entity, String metadataKey) {
		if (happenedThisTick(plugin, entity, metadataKey, 0)) {
			return false;
		}
		entity.setMetadata(metadataKey, new FixedMetadataValue(plugin, Bukkit.getCurrentTick()));
		return true;
	}

	/**
	 * Only checks: true when the key was marked on the current tick plus tickOffset.
	 */
	public static boolean happenedThisTick(Plugin plugin, Entity entity, String metadataKey, int tickOffset) {
		if (entity.hasMetadata(metadataKey)) {
			for (MetadataValue value : entity.getMetadata(metadataKey)) {
				if (value.getOwningPlugin() == plugin) {
					return value.asInt() == Bukkit.getCurrentTick() + tickOffset;
				}
			}
		}
		return false;
	}
}
