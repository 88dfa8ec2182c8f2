// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.PathfinderGoalMoveTowardsRestriction): walks a creature
// back inside its restriction.
package net.minecraft.server.v1_16_R2;

import java.util.EnumSet;

public class PathfinderGoalMoveTowardsRestriction extends PathfinderGoal {
    private final EntityCreature mCreature;
    private final double mSpeed;

    public PathfinderGoalMoveTowardsRestriction(EntityCreature creature, double speed) {
        mCreature = creature;
        mSpeed = speed;
        a(EnumSet.of(Type.MOVE));
    }

    @Override
    public boolean a() {
        return mCreature.ev() && !mCreature.a(mCreature.getChunkCoordinates());
    }

    @Override
    public boolean b() {
        return !mCreature.getNavigation().m();
    }

    @Override
    public void c() {
        BlockPosition center = mCreature.getRestrictCenter();
        // Paths straight to the restriction centre, unlike the vanilla goal, which aims at a
        // random spot towards the centre and does not start when it finds none.
        mCreature.getNavigation().a(center.getX() + 0.5, center.getY(), center.getZ() + 0.5, mSpeed);
    }
}
