// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.Vec3D): only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

public class Vec3D {
    public static final Vec3D ORIGIN = new Vec3D(0, 0, 0);
    public final double x;
    public final double y;
    public final double z;

    public Vec3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
