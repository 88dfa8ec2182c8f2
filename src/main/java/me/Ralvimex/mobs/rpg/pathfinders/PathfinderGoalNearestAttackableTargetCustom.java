/*
 * Picks the nearest entity of one class as the mob's target. a() runs findTarget on a random
 * one-in-randomChance roll. Player classes are looked up through the world with targetCondition.
 * Other classes are gathered in a box around the mob and filtered by the predicate, then sorted
 * with DistanceComparator, and the first is taken. c() hands the chosen target to the mob with a
 * reason that depends on whether it is a player. setTarget lets outside code replace the candidate
 * before c() runs.
 */
package me.Ralvimex.mobs.rpg.pathfinders;

import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.server.v1_16_R2.AxisAlignedBB;
import net.minecraft.server.v1_16_R2.Entity;
import net.minecraft.server.v1_16_R2.EntityHuman;
import net.minecraft.server.v1_16_R2.EntityInsentient;
import net.minecraft.server.v1_16_R2.EntityLiving;
import net.minecraft.server.v1_16_R2.EntityPlayer;
import net.minecraft.server.v1_16_R2.PathfinderGoal;
import net.minecraft.server.v1_16_R2.PathfinderGoalTarget;
import net.minecraft.server.v1_16_R2.PathfinderTargetCondition;

import org.bukkit.event.entity.EntityTargetEvent;

public class PathfinderGoalNearestAttackableTargetCustom<T extends EntityLiving> extends PathfinderGoalTarget {
	protected final Class<T> targetClass;
	protected final int randomChance;
	protected EntityLiving target;
	protected PathfinderTargetCondition targetCondition;
	protected final DistanceComparator comparator;
	protected Predicate predicate;

	public PathfinderGoalNearestAttackableTargetCustom(EntityInsentient entityinsentient, Class<T> oclass, boolean flag) {
		this(entityinsentient, oclass, flag, false);
	}

	public PathfinderGoalNearestAttackableTargetCustom(EntityInsentient entityinsentient, Class<T> oclass, boolean flag, boolean flag1) {
		// Defaults to randomChance 10 and no predicate.
		this(entityinsentient, oclass, 10, flag, flag1, null);
	}

	public PathfinderGoalNearestAttackableTargetCustom(EntityInsentient entityinsentient, Class<T> oclass, int i, boolean flag, boolean flag1, @Nullable Predicate<EntityLiving> predicate) {
		super(entityinsentient, flag, flag1);
		this.targetClass = oclass;
		this.randomChance = i;
		a(EnumSet.of(PathfinderGoal.Type.TARGET));;
		// The predicate goes into the condition for the player lookup and is also kept in the
		// field for the box search.
		this.targetCondition = (new PathfinderTargetCondition()).a(this.k()).a(predicate).c().d();
		this.comparator = new DistanceComparator(entityinsentient);
		this.predicate = predicate;
	}

	@Override
	public boolean a() {
		// With randomChance 10, nextInt(10) returns 0 about one call in ten, so the search runs on
		// roughly every tenth check; 0 or less searches every time.
		if (randomChance > 0 && e.getRandom().nextInt(randomChance) != 0) return false;

		findTarget();
		return target != null;
	}

	protected AxisAlignedBB getTargetArea(double d0) {
		return e.getBoundingBox().grow(d0, d0, d0);
	}

	protected void findTarget() {
		// Player classes skip the box and sort, and target may come back null when no player
		// qualifies.
		if (targetClass == EntityHuman.class || targetClass == EntityPlayer.class) target = e.world.a(targetCondition, e, e.locX(), e.getHeadY(), e.locZ());
		else {
			// Cleared first so a stale target isn't kept when the list turns out empty.
			target = null;
			List list = e.world.a(targetClass, getTargetArea(k()), predicate);
			// The mob itself can be in the list when it is of targetClass; removing it stops
			// self-targeting.
			list.remove(e);
			
			if (!list.isEmpty()) {
				// Ascending distance, so index 0 is the nearest entity.
				Collections.sort(list, comparator);
				target = (EntityLiving) list.get(0);
			}
		}
	}

	@Override
	public void c() {
		e.setGoalTarget(target, target instanceof EntityPlayer ? EntityTargetEvent.TargetReason.CLOSEST_PLAYER : EntityTargetEvent.TargetReason.CLOSEST_ENTITY, true);
		super.c();
	}
	
	public void setTarget(@Nullable EntityLiving entityliving) {
		target = entityliving;
	}
	
	/**
	 * Orders entities by ascending h() value from the origin. Equal values compare as 0, and
	 * Collections.sort is stable, so ties keep their list order.
	 */
	public static class DistanceComparator implements Comparator<Entity> {
		private final Entity origin;

		public DistanceComparator(Entity originentity) {
			origin = originentity;
		}

		public int compareDistance(Entity entity0, Entity entity1) {
			double d0 = origin.h(entity0);
			double d1 = origin.h(entity1);
			
			return d0 < d1 ? -1 : (d0 > d1 ? 1 : 0);
		}
		
		@Override
		public int compare(Entity object0, Entity object1) {
			return compareDistance(object0, object1);
		}
	}
}
