package me.Ralvimex.utils;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.block.Block;

public class LocationUtils {

	/**
	 * A random point at the same height, at most radius away horizontally.
	 */
	public static Location randomLocationInRadius(Location loc, double radius) {
		ThreadLocalRandom random = ThreadLocalRandom.current();
		double angle = random.nextDouble() * 2 * Math.PI;
		// The square root spreads the points evenly over the disc.
		double distance = Math.sqrt(random.nextDouble()) * radius;
		return loc.clone().add(Math.cos(angle) * distance, 0, Math.sin(angle) * distance);
	}

	/**
	 * A random spot within radius blocks of loc (each axis) where a mob can stand: a solid block
	 * below and two passable blocks above it. Returns the middle of the standing block's top, or
	 * null when none of the tries found one.
	 */
	public static Location randomSafeLocationInRadius(Location loc, int radius) {
		ThreadLocalRandom random = ThreadLocalRandom.current();
		for (int attempt = 0; attempt < 20; attempt++) {
			Block block = loc.getWorld().getBlockAt(
					loc.getBlockX() + random.nextInt(-radius, radius + 1),
					loc.getBlockY() + random.nextInt(-radius, radius + 1),
					loc.getBlockZ() + random.nextInt(-radius, radius + 1));
			Block below = block.getRelative(0, -1, 0);
			if (below.getType().isSolid() && block.isPassable() && block.getRelative(0, 1, 0).isPassable()) {
				return block.getLocation().add(0.5, 0, 0.5);
			}
		}
		return null;
	}
}
