// Stand-in for the Bukkit API (org.bukkit.util.BoundingBox): a mutable axis-aligned box; only the members this plug-in calls.
package org.bukkit.util;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;

public class BoundingBox implements Cloneable {
    private double minX, minY, minZ;
    private double maxX, maxY, maxZ;

    public BoundingBox() {
        resize(0, 0, 0, 0, 0, 0);
    }

    public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
        resize(x1, y1, z1, x2, y2, z2);
    }

    public static BoundingBox of(Vector corner1, Vector corner2) {
        return new BoundingBox(corner1.getX(), corner1.getY(), corner1.getZ(), corner2.getX(), corner2.getY(), corner2.getZ());
    }

    public static BoundingBox of(Location corner1, Location corner2) {
        return new BoundingBox(corner1.getX(), corner1.getY(), corner1.getZ(), corner2.getX(), corner2.getY(), corner2.getZ());
    }

    public static BoundingBox of(Vector center, double x, double y, double z) {
        return new BoundingBox(center.getX() - x, center.getY() - y, center.getZ() - z,
                center.getX() + x, center.getY() + y, center.getZ() + z);
    }

    public static BoundingBox of(Location center, double x, double y, double z) {
        return new BoundingBox(center.getX() - x, center.getY() - y, center.getZ() - z,
                center.getX() + x, center.getY() + y, center.getZ() + z);
    }

    public BoundingBox resize(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
        return this;
    }

    public double getMinX() {
        return minX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMinZ() {
        return minZ;
    }

    public Vector getMin() {
        return new Vector(minX, minY, minZ);
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMaxY() {
        return maxY;
    }

    public double getMaxZ() {
        return maxZ;
    }

    public Vector getMax() {
        return new Vector(maxX, maxY, maxZ);
    }

    public double getWidthX() {
        return maxX - minX;
    }

    public double getWidthZ() {
        return maxZ - minZ;
    }

    public double getHeight() {
        return maxY - minY;
    }

    public double getVolume() {
        return getWidthX() * getHeight() * getWidthZ();
    }

    public double getCenterX() {
        return minX + getWidthX() * 0.5;
    }

    public double getCenterY() {
        return minY + getHeight() * 0.5;
    }

    public double getCenterZ() {
        return minZ + getWidthZ() * 0.5;
    }

    public Vector getCenter() {
        return new Vector(getCenterX(), getCenterY(), getCenterZ());
    }

    /** Grows each side by its own amount (negative values shrink; sides that would cross meet in the middle). */
    public BoundingBox expand(double negativeX, double negativeY, double negativeZ,
                              double positiveX, double positiveY, double positiveZ) {
        if (negativeX == 0 && negativeY == 0 && negativeZ == 0 && positiveX == 0 && positiveY == 0 && positiveZ == 0) {
            return this;
        }
        double newMinX = minX - negativeX, newMinY = minY - negativeY, newMinZ = minZ - negativeZ;
        double newMaxX = maxX + positiveX, newMaxY = maxY + positiveY, newMaxZ = maxZ + positiveZ;
        // Crossed sides meet at the midpoint of the crossed values, unlike Bukkit, which uses the
        // old centre or one new side: x 0..10 with negativeX -12 and positiveX 0 gives 12 and 10,
        // so 11 here but 12 in Bukkit.
        if (newMinX > newMaxX) {
            newMinX = newMaxX = (newMinX + newMaxX) / 2;
        }
        if (newMinY > newMaxY) {
            newMinY = newMaxY = (newMinY + newMaxY) / 2;
        }
        if (newMinZ > newMaxZ) {
            newMinZ = newMaxZ = (newMinZ + newMaxZ) / 2;
        }
        return resize(newMinX, newMinY, newMinZ, newMaxX, newMaxY, newMaxZ);
    }

    public BoundingBox expand(double x, double y, double z) {
        return expand(x, y, z, x, y, z);
    }

    public BoundingBox expand(Vector expansion) {
        return expand(expansion.getX(), expansion.getY(), expansion.getZ());
    }

    public BoundingBox expand(double expansion) {
        return expand(expansion, expansion, expansion, expansion, expansion, expansion);
    }

    public BoundingBox union(double posX, double posY, double posZ) {
        return resize(Math.min(minX, posX), Math.min(minY, posY), Math.min(minZ, posZ),
                Math.max(maxX, posX), Math.max(maxY, posY), Math.max(maxZ, posZ));
    }

    public BoundingBox union(Vector position) {
        return union(position.getX(), position.getY(), position.getZ());
    }

    public BoundingBox union(BoundingBox other) {
        return resize(Math.min(minX, other.minX), Math.min(minY, other.minY), Math.min(minZ, other.minZ),
                Math.max(maxX, other.maxX), Math.max(maxY, other.maxY), Math.max(maxZ, other.maxZ));
    }

    public BoundingBox shift(double shiftX, double shiftY, double shiftZ) {
        return resize(minX + shiftX, minY + shiftY, minZ + shiftZ, maxX + shiftX, maxY + shiftY, maxZ + shiftZ);
    }

    public BoundingBox shift(Vector shift) {
        return shift(shift.getX(), shift.getY(), shift.getZ());
    }

    public BoundingBox shift(Location shift) {
        return shift(shift.getX(), shift.getY(), shift.getZ());
    }

    /** True when the boxes share volume (touching faces do not count, as in Bukkit). */
    public boolean overlaps(BoundingBox other) {
        return minX < other.maxX && maxX > other.minX
                && minY < other.maxY && maxY > other.minY
                && minZ < other.maxZ && maxZ > other.minZ;
    }

    /** Min corner inclusive, max corner exclusive, as in Bukkit. */
    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    public boolean contains(Vector position) {
        return contains(position.getX(), position.getY(), position.getZ());
    }

    public boolean contains(BoundingBox other) {
        return minX <= other.minX && maxX >= other.maxX
                && minY <= other.minY && maxY >= other.maxY
                && minZ <= other.minZ && maxZ >= other.maxZ;
    }

    /**
     * Where a ray from start along direction first meets this box within maxDistance, with the face hit;
     * null when it misses. A ray starting inside reports where it leaves the box.
     */
    public RayTraceResult rayTrace(Vector start, Vector direction, double maxDistance) {
        // Bukkit throws IllegalArgumentException for a zero-length direction and for a non-finite
        // start or direction; this stub returns null for a zero direction and checks no
        // finiteness.
        if (maxDistance < 0 || direction.lengthSquared() == 0) {
            return null;
        }
        Vector dir = direction.clone().normalize();
        double[] s = {start.getX(), start.getY(), start.getZ()};
        double[] d = {dir.getX(), dir.getY(), dir.getZ()};
        double[] lo = {minX, minY, minZ};
        double[] hi = {maxX, maxY, maxZ};
        BlockFace[] loFace = {BlockFace.WEST, BlockFace.DOWN, BlockFace.NORTH};
        BlockFace[] hiFace = {BlockFace.EAST, BlockFace.UP, BlockFace.SOUTH};
        double tEnter = Double.NEGATIVE_INFINITY, tExit = Double.POSITIVE_INFINITY;
        BlockFace enterFace = null, exitFace = null;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) {
                if (s[i] < lo[i] || s[i] > hi[i]) {
                    return null;
                }
                continue;
            }
            double t1 = (lo[i] - s[i]) / d[i];
            double t2 = (hi[i] - s[i]) / d[i];
            BlockFace f1 = loFace[i], f2 = hiFace[i];
            if (t1 > t2) {
                double t = t1;
                t1 = t2;
                t2 = t;
                BlockFace f = f1;
                f1 = f2;
                f2 = f;
            }
            if (t1 > tEnter) {
                tEnter = t1;
                enterFace = f1;
            }
            if (t2 < tExit) {
                tExit = t2;
                exitFace = f2;
            }
        }
        if (tEnter > tExit || tExit < 0) {
            return null;
        }
        double t = tEnter < 0 ? tExit : tEnter;
        BlockFace face = tEnter < 0 ? exitFace : enterFace;
        // t is the returned distance, so a ray that starts inside and exits past maxDistance gives
        // null, while Bukkit tests only the entry distance and still returns the exit: box x
        // 0..10, start x 5 toward +x, maxDistance 2, exit at 5, null here.
        if (t > maxDistance) {
            return null;
        }
        return new RayTraceResult(dir.multiply(t).add(start), face);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BoundingBox)) {
            return false;
        }
        BoundingBox o = (BoundingBox) obj;
        // Compares with ==, so 0.0 and -0.0 match and a NaN bound matches nothing, unlike Bukkit,
        // which compares the bits of each bound.
        return minX == o.minX && minY == o.minY && minZ == o.minZ && maxX == o.maxX && maxY == o.maxY && maxZ == o.maxZ;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public BoundingBox clone() {
        try {
            return (BoundingBox) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public String toString() {
        return "BoundingBox [minX=" + minX + ", minY=" + minY + ", minZ=" + minZ
                + ", maxX=" + maxX + ", maxY=" + maxY + ", maxZ=" + maxZ + "]";
    }
}
