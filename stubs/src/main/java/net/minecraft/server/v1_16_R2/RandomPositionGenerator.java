// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.RandomPositionGenerator): random spots for wandering;
// only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

public final class RandomPositionGenerator {
    private RandomPositionGenerator() {
    }

    /** A random spot within xz blocks across and y blocks up or down, on the ground there (or at the mob's height). */
    public static Vec3D a(EntityCreature mob, int xz, int y) {
        java.util.Random random = mob.getRandom();
        double x = mob.locX() + random.nextInt(2 * xz + 1) - xz;
        double z = mob.locZ() + random.nextInt(2 * xz + 1) - xz;
        double floor = mob.world.getWorld().getFloor(x, mob.locY() + y, z, Double.NaN);
        double spotY = !Double.isNaN(floor) && Math.abs(floor - mob.locY()) <= y ? floor : mob.locY();
        return mob.a(new BlockPosition(x, spotY, z)) ? new Vec3D(x, spotY, z) : null;
    }
}
