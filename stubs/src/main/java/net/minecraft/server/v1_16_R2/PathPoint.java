// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.PathPoint): one block of a path; only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

public class PathPoint {
    public final int a;
    public final int b;
    public final int c;

    public PathPoint(int x, int y, int z) {
        a = x;
        b = y;
        c = z;
    }

    public BlockPosition a() {
        return new BlockPosition(a, b, c);
    }
}
