package me.Ralvimex.utils.quadtree.reworked;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;

/**
 * Values of one world, split by their x/z position so that a search only visits the cells near
 * the searched point. The tree covers the whole world border (±30,000,000).
 *
 * getValues() is a separate list that the owner fills and reads itself; add() does not touch it.
 */
public class QuadTree<T extends QuadTreeValue> {

	private static final double WORLD_EDGE = 30000000;
	private static final int CAPACITY = 16;
	private static final int MAX_DEPTH = 24;

	private final List<T> mValues = new ArrayList<>();
	private Node mRoot = new Node(-WORLD_EDGE, -WORLD_EDGE, 2 * WORLD_EDGE, 0);

	public void add(T value) {
		mRoot.add(value);
	}

	public List<T> getValues() {
		return mValues;
	}

	/**
	 * Values within radius of the location: measured in 3D when checkY is true, otherwise only
	 * across x and z.
	 */
	public List<T> searchNearby(Location loc, double radius, boolean checkY) {
		List<T> found = new ArrayList<>();
		mRoot.search(loc, radius, checkY, found);
		return found;
	}

	/**
	 * Destroys every value held, each once, and empties the tree.
	 */
	public void destroy() {
		Set<T> all = Collections.newSetFromMap(new IdentityHashMap<>());
		mRoot.collect(all);
		all.addAll(mValues);
		for (T value : all) {
			value.destroy();
		}
		mValues.clear();
		mRoot = new Node(-WORLD_EDGE, -WORLD_EDGE, 2 * WORLD_EDGE, 0);
	}

	private class Node {
		private final double mMinX;
		private final double mMinZ;
		private final double mSize;
		private final int mDepth;
		private List<T> mHeld = new ArrayList<>();
		private List<Node> mChildren = null;

		Node(double minX, double minZ, double size, int depth) {
			mMinX = minX;
			mMinZ = minZ;
			mSize = size;
			mDepth = depth;
		}

		void add(T value) {
			if (mChildren != null) {
				childFor(value.getLocation()).add(value);
				return;
			}
			mHeld.add(value);
			if (mHeld.size() > CAPACITY && mDepth < MAX_DEPTH) {
				double half = mSize / 2;
				mChildren = new ArrayList<>(4);
				mChildren.add(new Node(mMinX, mMinZ, half, mDepth + 1));
				mChildren.add(new Node(mMinX + half, mMinZ, half, mDepth + 1));
				mChildren.add(new Node(mMinX, mMinZ + half, half, mDepth + 1));
				mChildren.add(new Node(mMinX + half, mMinZ + half, half, mDepth + 1));
				List<T> held = mHeld;
				mHeld = null;
				for (T v : held) {
					childFor(v.getLocation()).add(v);
				}
			}
		}

		private Node childFor(Location loc) {
			double half = mSize / 2;
			int index = (loc.getX() >= mMinX + half ? 1 : 0) + (loc.getZ() >= mMinZ + half ? 2 : 0);
			return mChildren.get(index);
		}

		void search(Location loc, double radius, boolean checkY, List<T> found) {
			if (loc.getX() + radius < mMinX || loc.getX() - radius > mMinX + mSize
					|| loc.getZ() + radius < mMinZ || loc.getZ() - radius > mMinZ + mSize) {
				return;
			}
			if (mChildren != null) {
				for (Node child : mChildren) {
					child.search(loc, radius, checkY, found);
				}
				return;
			}
			for (T value : mHeld) {
				Location l = value.getLocation();
				double dx = l.getX() - loc.getX();
				double dz = l.getZ() - loc.getZ();
				double dy = checkY ? l.getY() - loc.getY() : 0;
				if (dx * dx + dy * dy + dz * dz <= radius * radius) {
					found.add(value);
				}
			}
		}

		void collect(Set<T> all) {
			if (mChildren != null) {
				for (Node child : mChildren) {
					child.collect(all);
				}
			} else {
				all.addAll(mHeld);
			}
		}
	}
}
