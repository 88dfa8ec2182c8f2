// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.PathfinderGoalRandomLookaround): now and then looks around
// in a random direction for a while.
package net.minecraft.server.v1_16_R2;

import java.util.EnumSet;

public class PathfinderGoalRandomLookaround extends PathfinderGoal {
    private final EntityInsentient mMob;
    private double mDx;
    private double mDz;
    private int mLookTime;

    public PathfinderGoalRandomLookaround(EntityInsentient mob) {
        mMob = mob;
        a(EnumSet.of(Type.MOVE, Type.LOOK));
    }

    @Override
    public boolean a() {
        return mMob.getRandom().nextFloat() < 0.02F;
    }

    @Override
    public boolean b() {
        return mLookTime >= 0;
    }

    @Override
    public void c() {
        double angle = Math.PI * 2 * mMob.getRandom().nextDouble();
        mDx = Math.cos(angle);
        mDz = Math.sin(angle);
        mLookTime = 20 + mMob.getRandom().nextInt(20);
    }

    @Override
    public void e() {
        mLookTime--;
        mMob.getControllerLook().a(mMob.locX() + mDx, mMob.getHeadY(), mMob.locZ() + mDz);
    }
}
