// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.ControllerMove): strafing moves (e = the speed multiplier);
// only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

public class ControllerMove {
    protected final EntityInsentient a;
    protected double e;
    private float mForward;
    private float mStrafe;
    private boolean mStrafing;

    public ControllerMove(EntityInsentient mob) {
        a = mob;
    }

    /** Strafes this tick: forward and sideways parts relative to the facing. */
    public void a(float forward, float strafe) {
        mForward = forward;
        mStrafe = strafe;
        e = 0.25;
        mStrafing = true;
    }

    /** One tick: applies a pending strafe. */
    public void a() {
        if (!mStrafing) {
            return;
        }
        mStrafing = false;
        double length = Math.sqrt(mForward * mForward + mStrafe * mStrafe);
        if (length < 1.0E-4) {
            return;
        }
        double step = a.stepLength(e) / length;
        double yaw = Math.toRadians(a.yaw);
        double sin = Math.sin(yaw), cos = Math.cos(yaw);
        double dx = (mStrafe * cos - mForward * sin) * step;
        double dz = (mForward * cos + mStrafe * sin) * step;
        a.setPosition(a.locX() + dx, a.locY(), a.locZ() + dz);
    }
}
