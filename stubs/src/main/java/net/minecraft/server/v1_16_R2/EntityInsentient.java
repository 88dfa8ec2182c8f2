// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.EntityInsentient): a mob with goal and target selectors,
// navigation, look and move controls and a goal target; only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftLivingEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;

public abstract class EntityInsentient extends EntityLiving {
    public PathfinderGoalSelector goalSelector;
    public PathfinderGoalSelector targetSelector;
    private final NavigationAbstract mNavigation = new Navigation(this);
    private final ControllerLook mLookController = new ControllerLook(this);
    private final ControllerMove mMoveController = new ControllerMove(this);
    private final EntitySenses mSenses = new EntitySenses(this);
    private EntityLiving mGoalTarget;
    private boolean mAggressive;
    private boolean mNoAI;

    protected EntityInsentient(EntityTypes<?> type, World world) {
        super(type, world);
        goalSelector = new PathfinderGoalSelector(world.getMethodProfilerSupplier());
        targetSelector = new PathfinderGoalSelector(world.getMethodProfilerSupplier());
        addAttribute(Attribute.GENERIC_FOLLOW_RANGE, 16.0);
        addAttribute(Attribute.GENERIC_ATTACK_DAMAGE, 2.0);
    }

    public NavigationAbstract getNavigation() { return mNavigation; }
    public ControllerLook getControllerLook() { return mLookController; }
    public ControllerMove getControllerMove() { return mMoveController; }
    public EntitySenses getEntitySenses() { return mSenses; }
    public EntityLiving getGoalTarget() { return mGoalTarget; }
    public void setAggressive(boolean aggressive) { mAggressive = aggressive; }
    public boolean isAggressive() { return mAggressive; }
    public void setNoAI(boolean noAI) { mNoAI = noAI; }
    public boolean isNoAI() { return mNoAI; }

    /** Blocks walked a tick at the speed multiplier. */
    public double stepLength(double speed) {
        return speed * attributeValue(Attribute.GENERIC_MOVEMENT_SPEED) * 0.5;
    }

    public double followRange() {
        return attributeValue(Attribute.GENERIC_FOLLOW_RANGE);
    }

    public boolean setGoalTarget(EntityLiving target) {
        return setGoalTarget(target, EntityTargetEvent.TargetReason.UNKNOWN, true);
    }

    /** Sets the target; with fireEvent an EntityTargetLivingEntityEvent may cancel or change it. */
    public boolean setGoalTarget(EntityLiving target, EntityTargetEvent.TargetReason reason, boolean fireEvent) {
        if (mGoalTarget == target) {
            return false;
        }
        if (fireEvent) {
            LivingEntity bukkitTarget = target == null ? null : target.getBukkitEntity();
            EntityTargetLivingEntityEvent event = new EntityTargetLivingEntityEvent(getBukkitEntity(), bukkitTarget, reason);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                return false;
            }
            target = event.getTarget() == null ? null : ((CraftLivingEntity) event.getTarget()).getHandle();
        }
        mGoalTarget = target;
        return true;
    }

    /** Turns to look at the entity. */
    public void a(Entity entity, float maxYaw, float maxPitch) {
        mLookController.a(entity, maxYaw, maxPitch);
    }

    /** One tick: motion, then (with AI) the goal selector, the target selector, navigation and the move control. */
    @Override
    public void tick() {
        super.tick();
        if (mNoAI || !isAlive()) {
            return;
        }
        goalSelector.doTick();
        targetSelector.doTick();
        mNavigation.c();
        mMoveController.a();
    }
}
