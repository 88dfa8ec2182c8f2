// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.PathEntity): a straight path of blocks to a point, with the
// index of the next point; only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

import java.util.List;

public class PathEntity {
    private final List<PathPoint> mPoints;
    private final Vec3D mTarget;
    private int mNext;

    public PathEntity(List<PathPoint> points, Vec3D target) {
        mPoints = points;
        mTarget = target;
    }

    /** The end point. */
    public PathPoint d() {
        return mPoints.isEmpty() ? null : mPoints.get(mPoints.size() - 1);
    }

    /** The number of points. */
    public int e() {
        return mPoints.size();
    }

    public PathPoint a(int index) {
        return mPoints.get(index);
    }

    /** Whether the walk has passed every point. */
    public boolean c() {
        return mNext >= mPoints.size();
    }

    public int f() {
        return mNext;
    }

    public void c(int next) {
        mNext = next;
    }

    /** The exact point the path leads to. */
    public Vec3D getTarget() {
        return mTarget;
    }
}
