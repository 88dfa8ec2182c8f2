package me.Ralvimex.utils;

import org.bukkit.util.Vector;

/**
 * Rotations of a vector about one axis by degrees; each returns a new vector of the same length.
 * Tilting on Z, then X by -pitch, then Y by yaw takes +Z to where a location with that pitch and
 * yaw looks.
 */
public class VectorUtils {

	public static Vector rotateXAxis(Vector v, double degrees) {
		double rad = Math.toRadians(degrees);
		double c = Math.cos(rad);
		double s = Math.sin(rad);
		return new Vector(v.getX(), v.getY() * c + v.getZ() * s, -v.getY() * s + v.getZ() * c);
	}

	// (0,0,1) by 90 gives (-1,0,0), as a yaw of 90 faces -X.
	public static Vector rotateYAxis(Vector v, double degrees) {
		double rad = Math.toRadians(degrees);
		double c = Math.cos(rad);
		double s = Math.sin(rad);
		return new Vector(v.getX() * c - v.getZ() * s, v.getY(), v.getX() * s + v.getZ() * c);
	}

	public static Vector rotateZAxis(Vector v, double degrees) {
		double rad = Math.toRadians(degrees);
		double c = Math.cos(rad);
		double s = Math.sin(rad);
		return new Vector(v.getX() * c - v.getY() * s, v.getX() * s + v.getY() * c, v.getZ());
	}
}
