// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.PathfinderTargetCondition): the test a mob's target must
// pass (a(range), a() invulnerable ok, b() teammates ok, c() unseen ok, d() non-attackable ok, e() no invisibility
// penalty, a(predicate)); only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

import java.util.function.Predicate;

public class PathfinderTargetCondition {
    private double mRange = -1.0;
    private boolean mAllowInvulnerable;
    private boolean mAllowSameTeam;
    private boolean mAllowUnseeable;
    private boolean mAllowNonAttackable;
    private boolean mIgnoreInvisibility;
    private Predicate<EntityLiving> mSelector;

    public PathfinderTargetCondition a(double range) {
        mRange = range;
        return this;
    }

    public PathfinderTargetCondition a() {
        mAllowInvulnerable = true;
        return this;
    }

    public PathfinderTargetCondition b() {
        mAllowSameTeam = true;
        return this;
    }

    public PathfinderTargetCondition c() {
        mAllowUnseeable = true;
        return this;
    }

    public PathfinderTargetCondition d() {
        mAllowNonAttackable = true;
        return this;
    }

    public PathfinderTargetCondition e() {
        mIgnoreInvisibility = true;
        return this;
    }

    public PathfinderTargetCondition a(Predicate<EntityLiving> selector) {
        mSelector = selector;
        return this;
    }

    public boolean a(EntityLiving source, EntityLiving target) {
        if (source == target || target == null || !target.isAlive() || target.isSpectator()) {
            return false;
        }
        if (!mAllowInvulnerable && (target.getBukkitEntity().isInvulnerable() || target instanceof EntityHuman && ((EntityHuman) target).isCreative())) {
            return false;
        }
        if (!mAllowNonAttackable && target instanceof EntityArmorStand) {
            return false;
        }
        if (mSelector != null && !mSelector.test(target)) {
            return false;
        }
        if (source != null) {
            if (!mAllowSameTeam && source.r(target)) {
                return false;
            }
            if (mRange > 0) {
                // An invisible target counts only within 7% of the range, at least 2 blocks; the
                // vanilla test scales the range by the target's visibility, which also weighs the
                // armour it wears, and keeps the 2-block floor for visible targets too.
                double range = mIgnoreInvisibility || !target.getBukkitEntity().isInvisible() ? mRange : Math.max(mRange * 0.07, 2.0);
                if (source.h(target) > range * range) {
                    return false;
                }
            }
            if (!mAllowUnseeable && source instanceof EntityInsentient && !((EntityInsentient) source).getEntitySenses().a(target)) {
                return false;
            }
        }
        return true;
    }
}
