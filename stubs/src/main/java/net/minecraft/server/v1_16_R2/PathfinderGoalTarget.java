// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.PathfinderGoalTarget): base of targeting goals (e = the mob,
// f = must see, g = target, h = ticks a target may stay unseen); only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

public abstract class PathfinderGoalTarget extends PathfinderGoal {
    protected final EntityInsentient e;
    protected final boolean f;
    protected EntityLiving g;
    protected int h = 60;
    private final boolean mMustReach;
    private int mUnseenTicks;

    public PathfinderGoalTarget(EntityInsentient mob, boolean mustSee) {
        this(mob, mustSee, false);
    }

    public PathfinderGoalTarget(EntityInsentient mob, boolean mustSee, boolean mustReach) {
        e = mob;
        f = mustSee;
        mMustReach = mustReach;
    }

    @Override
    public boolean b() {
        EntityLiving target = e.getGoalTarget() != null ? e.getGoalTarget() : g;
        if (target == null || !target.isAlive() || !IEntitySelector.e.test(target)) {
            return false;
        }
        double range = k();
        if (e.h(target) > range * range) {
            return false;
        }
        if (f) {
            if (e.getEntitySenses().a(target)) {
                mUnseenTicks = 0;
            } else if (++mUnseenTicks > h) {
                return false;
            }
        }
        e.setGoalTarget(target, org.bukkit.event.entity.EntityTargetEvent.TargetReason.CLOSEST_ENTITY, false);
        return true;
    }

    /** The follow range. */
    protected double k() {
        return e.followRange();
    }

    @Override
    public void c() {
        mUnseenTicks = 0;
    }

    @Override
    public void d() {
        e.setGoalTarget(null, org.bukkit.event.entity.EntityTargetEvent.TargetReason.FORGOT_TARGET, true);
        g = null;
    }

    /** Whether the mob may target the entity under the condition. */
    protected boolean a(EntityLiving target, PathfinderTargetCondition condition) {
        if (target == null || !condition.a(e, target)) {
            return false;
        }
        if (e instanceof EntityCreature && !((EntityCreature) e).a(target.getChunkCoordinates())) {
            return false;
        }
        return !mMustReach || e.getNavigation().a(target, 0) != null;
    }
}
