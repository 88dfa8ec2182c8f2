// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.NavigationAbstract): walks a mob straight along its path,
// point by point, at the path's speed; only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

import java.util.ArrayList;
import java.util.List;

public abstract class NavigationAbstract {
    protected final EntityInsentient a;
    private PathEntity mPath;
    private double mSpeed;

    protected NavigationAbstract(EntityInsentient mob) {
        a = mob;
    }

    /** A straight path to the entity's edge, where collision stops the mob on a server, or null without one. */
    public PathEntity a(Entity entity, int accuracy) {
        if (entity == null || entity.world != a.world) {
            return null;
        }
        double dx = entity.locX() - a.locX(), dz = entity.locZ() - a.locZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double back = distance == 0 ? 0 : Math.min(distance, (a.getWidth() + entity.getWidth()) / 2.0) / distance;
        return a(entity.locX() - dx * back, entity.locY(), entity.locZ() - dz * back, accuracy);
    }

    /** A straight path to the point: the blocks the line from the mob crosses, one a block of length. */
    public PathEntity a(double x, double y, double z, int accuracy) {
        double dx = x - a.locX(), dy = y - a.locY(), dz = z - a.locZ();
        int steps = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz));
        List<PathPoint> points = new ArrayList<>();
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            points.add(new PathPoint((int) Math.floor(a.locX() + dx * t), (int) Math.floor(a.locY() + dy * t), (int) Math.floor(a.locZ() + dz * t)));
        }
        return new PathEntity(points, new Vec3D(x, y, z));
    }

    public boolean a(PathEntity path, double speed) {
        mPath = path;
        mSpeed = speed;
        return path != null;
    }

    public boolean a(Entity entity, double speed) {
        return a(a(entity, 1), speed);
    }

    public boolean a(double x, double y, double z, double speed) {
        return a(a(x, y, z, 1), speed);
    }

    public PathEntity k() {
        return mPath;
    }

    /** Whether there is nothing left to walk. */
    public boolean m() {
        return mPath == null || mPath.c();
    }

    public void o() {
        mPath = null;
    }

    /** One tick: steps straight toward the path's end, facing the way it walks; points within the walked length are passed. */
    public void c() {
        if (m()) {
            return;
        }
        Vec3D target = mPath.getTarget();
        double dx = target.x - a.locX(), dy = target.y - a.locY(), dz = target.z - a.locZ();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double step = a.stepLength(mSpeed);
        if (dx != 0 || dz != 0) {
            a.yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        }
        if (distance <= step) {
            a.setPosition(target.x, target.y, target.z);
            mPath.c(mPath.e());
        } else {
            a.setPosition(a.locX() + dx / distance * step, a.locY() + dy / distance * step, a.locZ() + dz / distance * step);
            mPath.c(Math.max(mPath.f(), mPath.e() - (int) Math.ceil(distance - step)));
        }
    }
}
