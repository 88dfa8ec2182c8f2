// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.AxisAlignedBB): only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

public class AxisAlignedBB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AxisAlignedBB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }

    /** The unit cube whose lower corner is the point. */
    public static AxisAlignedBB a(Vec3D v) {
        return new AxisAlignedBB(v.x, v.y, v.z, v.x + 1, v.y + 1, v.z + 1);
    }

    public AxisAlignedBB grow(double x, double y, double z) {
        return new AxisAlignedBB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
    }

    /** Whether the boxes overlap. */
    public boolean c(AxisAlignedBB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }
}
