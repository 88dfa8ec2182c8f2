// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.ControllerLook): turns a mob's head and body to what it looks at.
package net.minecraft.server.v1_16_R2;

public class ControllerLook {
    private final EntityInsentient mMob;

    public ControllerLook(EntityInsentient mob) {
        mMob = mob;
    }

    /** Looks at the entity's eyes. */
    public void a(Entity entity, float maxYaw, float maxPitch) {
        a(entity.locX(), entity.getHeadY(), entity.locZ());
    }

    public void a(double x, double y, double z) {
        double dx = x - mMob.locX(), dy = y - mMob.getHeadY(), dz = z - mMob.locZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > 1.0E-7 || Math.abs(dy) > 1.0E-7) {
            mMob.yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
            mMob.pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        }
    }
}
