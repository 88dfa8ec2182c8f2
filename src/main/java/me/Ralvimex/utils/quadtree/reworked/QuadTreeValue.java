package me.Ralvimex.utils.quadtree.reworked;

import org.bukkit.Location;

/**
 * A value kept in a QuadTree at a location. Subclasses say how they are copied (shards copy the
 * trees of their master world) and what they release when their tree is destroyed.
 */
public abstract class QuadTreeValue {

	private final Location mLocation;

	public QuadTreeValue(Location location) {
		mLocation = location;
	}

	public Location getLocation() {
		return mLocation;
	}

	@Override
	public abstract QuadTreeValue clone();

	public abstract void destroy();
}
