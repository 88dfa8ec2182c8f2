// Stand-in for the Bukkit API (org.bukkit.util.Vector): a mutable 3D vector; only the members this plug-in calls.
package org.bukkit.util;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Unlike Bukkit's Vector, this stub does not implement ConfigurationSerializable and has no
 * serialize or deserialize methods.
 */
public class Vector implements Cloneable {
    private static final double EPSILON = 0.000001;

    protected double x;
    protected double y;
    protected double z;

    public Vector() {
        this(0, 0, 0);
    }

    public Vector(int x, int y, int z) {
        this((double) x, (double) y, (double) z);
    }

    public Vector(float x, float y, float z) {
        this((double) x, (double) y, (double) z);
    }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector add(Vector vec) {
        x += vec.x;
        y += vec.y;
        z += vec.z;
        return this;
    }

    public Vector subtract(Vector vec) {
        x -= vec.x;
        y -= vec.y;
        z -= vec.z;
        return this;
    }

    public Vector multiply(Vector vec) {
        x *= vec.x;
        y *= vec.y;
        z *= vec.z;
        return this;
    }

    public Vector divide(Vector vec) {
        x /= vec.x;
        y /= vec.y;
        z /= vec.z;
        return this;
    }

    public double length() {
        return Math.sqrt(lengthSquared());
    }

    public double lengthSquared() {
        return x * x + y * y + z * z;
    }

    public double distance(Vector o) {
        return Math.sqrt(distanceSquared(o));
    }

    public double distanceSquared(Vector o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float angle(Vector other) {
        double dot = Math.min(Math.max(dot(other) / (length() * other.length()), -1.0), 1.0);
        return (float) Math.acos(dot);
    }

    public Vector multiply(int m) {
        return multiply((double) m);
    }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public Vector multiply(float m) {
        return multiply((double) m);
    }

    public double dot(Vector other) {
        return x * other.x + y * other.y + z * other.z;
    }

    public Vector crossProduct(Vector o) {
        double newX = y * o.z - o.y * z;
        double newY = z * o.x - o.z * x;
        double newZ = x * o.y - o.x * y;
        x = newX;
        y = newY;
        z = newZ;
        return this;
    }

    public Vector getCrossProduct(Vector o) {
        return clone().crossProduct(o);
    }

    public Vector normalize() {
        double length = length();
        x /= length;
        y /= length;
        z /= length;
        return this;
    }

    public Vector zero() {
        x = 0;
        y = 0;
        z = 0;
        return this;
    }

    public boolean isInAABB(Vector min, Vector max) {
        return x >= min.x && x <= max.x && y >= min.y && y <= max.y && z >= min.z && z <= max.z;
    }

    public boolean isInSphere(Vector origin, double radius) {
        return distanceSquared(origin) <= radius * radius;
    }

    public boolean isNormalized() {
        return Math.abs(lengthSquared() - 1) < EPSILON;
    }

    /** Rotates around the X axis by the angle in radians (right-handed, as Bukkit). */
    public Vector rotateAroundX(double angle) {
        double cos = Math.cos(angle), sin = Math.sin(angle);
        double newY = cos * y - sin * z;
        double newZ = sin * y + cos * z;
        return setY(newY).setZ(newZ);
    }

    public Vector rotateAroundY(double angle) {
        double cos = Math.cos(angle), sin = Math.sin(angle);
        double newX = cos * x + sin * z;
        double newZ = -sin * x + cos * z;
        return setX(newX).setZ(newZ);
    }

    public Vector rotateAroundZ(double angle) {
        double cos = Math.cos(angle), sin = Math.sin(angle);
        double newX = cos * x - sin * y;
        double newY = sin * x + cos * y;
        return setX(newX).setY(newY);
    }

    public Vector rotateAroundAxis(Vector axis, double angle) {
        return rotateAroundNonUnitAxis(axis.isNormalized() ? axis : axis.clone().normalize(), angle);
    }

    /** Rodrigues' rotation around an axis of any length. */
    public Vector rotateAroundNonUnitAxis(Vector axis, double angle) {
        double x2 = axis.x, y2 = axis.y, z2 = axis.z;
        double cos = Math.cos(angle), sin = Math.sin(angle);
        double dot = dot(axis);
        double newX = x2 * dot * (1 - cos) + x * cos + (-z2 * y + y2 * z) * sin;
        double newY = y2 * dot * (1 - cos) + y * cos + (z2 * x - x2 * z) * sin;
        double newZ = z2 * dot * (1 - cos) + z * cos + (-y2 * x + x2 * y) * sin;
        return setX(newX).setY(newY).setZ(newZ);
    }

    public double getX() {
        return x;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public double getY() {
        return y;
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public double getZ() {
        return z;
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public Vector setX(int x) {
        this.x = x;
        return this;
    }

    public Vector setX(double x) {
        this.x = x;
        return this;
    }

    public Vector setX(float x) {
        this.x = x;
        return this;
    }

    public Vector setY(int y) {
        this.y = y;
        return this;
    }

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    public Vector setY(float y) {
        this.y = y;
        return this;
    }

    public Vector setZ(int z) {
        this.z = z;
        return this;
    }

    public Vector setZ(double z) {
        this.z = z;
        return this;
    }

    public Vector setZ(float z) {
        this.z = z;
        return this;
    }

    public Location toLocation(World world) {
        return new Location(world, x, y, z);
    }

    public Location toLocation(World world, float yaw, float pitch) {
        return new Location(world, x, y, z, yaw, pitch);
    }

    /** Throws IllegalArgumentException when a component is NaN or infinite. */
    public void checkFinite() throws IllegalArgumentException {
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            throw new IllegalArgumentException("Vector is not finite: " + this);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Vector)) {
            return false;
        }
        Vector o = (Vector) obj;
        return Math.abs(x - o.x) < EPSILON && Math.abs(y - o.y) < EPSILON && Math.abs(z - o.z) < EPSILON
                && getClass().equals(obj.getClass());
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + Long.hashCode(Double.doubleToLongBits(x));
        hash = 79 * hash + Long.hashCode(Double.doubleToLongBits(y));
        hash = 79 * hash + Long.hashCode(Double.doubleToLongBits(z));
        return hash;
    }

    @Override
    public Vector clone() {
        try {
            return (Vector) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public String toString() {
        return x + "," + y + "," + z;
    }
}
