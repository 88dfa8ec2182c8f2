// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.PathfinderGoalLookAtPlayer): now and then looks at the
// nearest entity of a class for a while.
package net.minecraft.server.v1_16_R2;

import java.util.EnumSet;
import java.util.List;

public class PathfinderGoalLookAtPlayer extends PathfinderGoal {
    private final EntityInsentient mMob;
    private final Class<? extends EntityLiving> mTargetClass;
    private final float mRange;
    private Entity mLookAt;
    private int mLookTime;

    public PathfinderGoalLookAtPlayer(EntityInsentient mob, Class<? extends EntityLiving> targetClass, float range) {
        mMob = mob;
        mTargetClass = targetClass;
        mRange = range;
        a(EnumSet.of(Type.LOOK));
    }

    @Override
    public boolean a() {
        if (mMob.getRandom().nextFloat() >= 0.02F) {
            return false;
        }
        mLookAt = mMob.getGoalTarget();
        if (mLookAt == null) {
            // The nearest entity of the class in the box is taken with no other check; the game's
            // goal also filters candidates through target conditions, such as a distance limit.
            List<? extends EntityLiving> near = mMob.world.b(mTargetClass, mMob.getBoundingBox().grow(mRange, 3.0, mRange));
            double best = Double.MAX_VALUE;
            for (EntityLiving living : near) {
                if (living != mMob && mMob.h(living) < best) {
                    best = mMob.h(living);
                    mLookAt = living;
                }
            }
        }
        return mLookAt != null;
    }

    @Override
    public boolean b() {
        return mLookAt.isAlive() && mMob.h(mLookAt) <= mRange * mRange && mLookTime > 0;
    }

    @Override
    public void c() {
        mLookTime = 40 + mMob.getRandom().nextInt(40);
    }

    @Override
    public void d() {
        mLookAt = null;
    }

    @Override
    public void e() {
        mMob.getControllerLook().a(mLookAt, 10.0F, 40.0F);
        mLookTime--;
    }
}
