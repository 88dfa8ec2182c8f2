// Stand-in for the Bukkit API (org.bukkit.Location): a point with rotation in a world; only the members this plug-in calls.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable {
    private World world;
    private double x;
    private double y;
    private double z;
    private float pitch;
    private float yaw;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0, 0);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public void setWorld(World world) { this.world = world; }
    public World getWorld() { return world; }
    public Chunk getChunk() { return world.getChunkAt(this); }
    public Block getBlock() { return world.getBlockAt(this); }
    public void setX(double x) { this.x = x; }
    public double getX() { return x; }
    public int getBlockX() { return locToBlock(x); }
    public void setY(double y) { this.y = y; }
    public double getY() { return y; }
    public int getBlockY() { return locToBlock(y); }
    public void setZ(double z) { this.z = z; }
    public double getZ() { return z; }
    public int getBlockZ() { return locToBlock(z); }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public float getYaw() { return yaw; }
    public void setPitch(float pitch) { this.pitch = pitch; }
    public float getPitch() { return pitch; }

    /** The unit vector the yaw and pitch point along. */
    public Vector getDirection() {
        double rotX = Math.toRadians(yaw);
        double rotY = Math.toRadians(pitch);
        double xz = Math.cos(rotY);
        return new Vector(-xz * Math.sin(rotX), -Math.sin(rotY), xz * Math.cos(rotX));
    }

    /** Points the yaw and pitch along the vector. */
    public Location setDirection(Vector vector) {
        double vx = vector.getX();
        double vz = vector.getZ();
        if (vx == 0 && vz == 0) {
            pitch = vector.getY() > 0 ? -90 : 90;
            return this;
        }
        yaw = (float) Math.toDegrees((Math.atan2(-vx, vz) + Math.PI * 2) % (Math.PI * 2));
        pitch = (float) Math.toDegrees(Math.atan(-vector.getY() / Math.sqrt(vx * vx + vz * vz)));
        return this;
    }

    public Location add(Location vec) {
        if (vec == null || vec.getWorld() != getWorld()) {
            throw new IllegalArgumentException("Cannot add Locations of differing worlds");
        }
        return add(vec.x, vec.y, vec.z);
    }

    public Location add(Vector vec) {
        return add(vec.getX(), vec.getY(), vec.getZ());
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public Location subtract(Location vec) {
        if (vec == null || vec.getWorld() != getWorld()) {
            throw new IllegalArgumentException("Cannot subtract Locations of differing worlds");
        }
        return add(-vec.x, -vec.y, -vec.z);
    }

    public Location subtract(Vector vec) {
        return add(-vec.getX(), -vec.getY(), -vec.getZ());
    }

    public Location subtract(double x, double y, double z) {
        return add(-x, -y, -z);
    }

    public Location multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public Location zero() {
        x = 0;
        y = 0;
        z = 0;
        return this;
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public double distance(Location o) {
        return Math.sqrt(distanceSquared(o));
    }

    public double distanceSquared(Location o) {
        if (o == null) {
            throw new IllegalArgumentException("Cannot measure distance to a null location");
        } else if (o.getWorld() == null || getWorld() == null) {
            throw new IllegalArgumentException("Cannot measure distance to a null world");
        } else if (o.getWorld() != getWorld()) {
            throw new IllegalArgumentException("Cannot measure distance between " + getWorld().getName() + " and " + o.getWorld().getName());
        }
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Location)) {
            return false;
        }
        Location other = (Location) obj;
        // Worlds match here only when they are the same object; Bukkit's Location also accepts two
        // worlds that are equal by equals().
        return world == other.world && Double.doubleToLongBits(x) == Double.doubleToLongBits(other.x)
                && Double.doubleToLongBits(y) == Double.doubleToLongBits(other.y) && Double.doubleToLongBits(z) == Double.doubleToLongBits(other.z)
                && Float.floatToIntBits(pitch) == Float.floatToIntBits(other.pitch) && Float.floatToIntBits(yaw) == Float.floatToIntBits(other.yaw);
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 19 * hash + (world != null ? world.hashCode() : 0);
        hash = 19 * hash + Long.hashCode(Double.doubleToLongBits(x));
        hash = 19 * hash + Long.hashCode(Double.doubleToLongBits(y));
        hash = 19 * hash + Long.hashCode(Double.doubleToLongBits(z));
        hash = 19 * hash + Float.floatToIntBits(pitch);
        return 19 * hash + Float.floatToIntBits(yaw);
    }

    @Override
    public String toString() {
        // Prints the world's name, while Bukkit's Location prints the world object itself.
        return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z + ",pitch=" + pitch + ",yaw=" + yaw + "}";
    }

    @Override
    public Location clone() {
        try {
            return (Location) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    /** Throws when a coordinate or angle is not finite. */
    public void checkFinite() throws IllegalArgumentException {
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            throw new IllegalArgumentException("coordinates not finite");
        }
        if (!Float.isFinite(pitch) || !Float.isFinite(yaw)) {
            throw new IllegalArgumentException("pitch or yaw not finite");
        }
    }

    public static int locToBlock(double loc) {
        return (int) Math.floor(loc);
    }
}
