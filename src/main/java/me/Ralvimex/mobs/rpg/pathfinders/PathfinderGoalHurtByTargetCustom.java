/*
 * Makes a mob turn on whoever last damaged it. The start check in a() accepts a damager only when
 * the cZ() value differs from the one stored at the last start. It returns false for players while
 * the universal anger game rule is on. Otherwise it accepts the damager if it fits a listed class
 * and the optional predicate, and falls back to the parent's check with targetCondition. c() sets
 * the goal target, stores the cZ() value and, when callHelpers is set, passes the damager on to
 * nearby mobs of the same class through alertSimilarMobs and alertMob.
 */
package me.Ralvimex.mobs.rpg.pathfinders;

import com.google.common.base.Predicate;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.v1_16_R2.AxisAlignedBB;
import net.minecraft.server.v1_16_R2.EntityCreature;
import net.minecraft.server.v1_16_R2.EntityInsentient;
import net.minecraft.server.v1_16_R2.EntityLiving;
import net.minecraft.server.v1_16_R2.EntityTameableAnimal;
import net.minecraft.server.v1_16_R2.EntityTypes;
import net.minecraft.server.v1_16_R2.GameRules;
import net.minecraft.server.v1_16_R2.PathfinderGoal;
import net.minecraft.server.v1_16_R2.PathfinderGoalTarget;
import net.minecraft.server.v1_16_R2.PathfinderTargetCondition;

import org.bukkit.event.entity.EntityTargetEvent;

public class PathfinderGoalHurtByTargetCustom extends PathfinderGoalTarget {
	/**
	 * Built once and shared by every instance; it is used only when no listed class matches the
	 * damager.
	 */
	private static final PathfinderTargetCondition targetCondition = new PathfinderTargetCondition().c().e();
	private boolean callHelpers;
	/**
	 * Store the previous revengeTimer value
	 */
	private int lastHurtByTimestamp;
	private final Class<?>[] targetClasses;
	private Class<?>[] excludedClasses;

	protected Predicate<EntityLiving> targetPredicate;

	/**
	 * A null predicate means a class match alone is enough; with no classes at all, only the
	 * parent's check can accept the damager.
	 */
	public PathfinderGoalHurtByTargetCustom(EntityCreature creature, @Nullable Predicate<EntityLiving> predicate, Class<?>... classes) {
		super(creature, true);
		this.targetClasses = classes;
		a(EnumSet.of(Type.TARGET));;
		this.targetPredicate = predicate;
	}

	@Override
	public boolean a() {
		int i = this.e.cZ();
		EntityLiving entityLiving = this.e.getLastDamager();
		// An equal value means this damage was already handled by c(); a null damager leaves
		// nothing to retaliate against.
		if (i == this.lastHurtByTimestamp || entityLiving == null) {
			return false;
		} else {
			if (entityLiving.getEntityType() == EntityTypes.PLAYER && e.world.getGameRules().getBoolean(GameRules.UNIVERSAL_ANGER)) return false;

			// The first listed class that is a supertype of the damager's runtime class and passes
			// the predicate wins, e.g. EntityHuman.class matches an EntityPlayer damager.
			for (Class<?> apexclass : this.targetClasses) {
				if (apexclass.isAssignableFrom(entityLiving.getClass()) && (this.targetPredicate == null || this.targetPredicate.test(entityLiving))) return true;
			}
			
			return this.a(entityLiving, targetCondition);
		}
	}

	@Override
	public void c() {
		e.setGoalTarget(e.getLastDamager(), EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
		g = e.getGoalTarget();
		// Storing it here keeps a() returning false until the value changes again.
		lastHurtByTimestamp = e.cZ();
		h = 300;

		if (callHelpers) alertSimilarMobs();

		super.c();
	}
	
	protected void alertSimilarMobs() {
		double i = this.k();
		// The box starts at the mob's position and grows by k() horizontally and by 10 vertically.
		AxisAlignedBB axisalignedbb = AxisAlignedBB.a(e.getPositionVector()).grow(i, 10.0D, i);
		List<EntityInsentient> list = e.world.b(e.getClass(), axisalignedbb);
		
		for (EntityInsentient entityinsentient : list) {
			// Skipped: this mob itself, mobs that already have a goal target, pets of a different
			// owner when this mob is tameable, and mobs for which r() is true on the damager.
			if (e == entityinsentient 
					|| entityinsentient.getGoalTarget() != null 
					|| (e instanceof EntityTameableAnimal && ((EntityTameableAnimal)e).getOwner() != ((EntityTameableAnimal)entityinsentient).getOwner()) 
					|| entityinsentient.r(e.getLastDamager())) continue;
			
			if (excludedClasses != null) {
				boolean flag = false;
				for (Class<?> apexclass : this.excludedClasses) {
					// Exact class equality, so subclasses of an excluded class are still alerted.
					if (entityinsentient.getClass() == apexclass) {
						flag = true;
						break;
					}
				}
				
				if (flag) continue;
			}
			
			this.alertMob(entityinsentient, this.e.getLastDamager());
		}
	}
	
	protected void alertMob(EntityInsentient mob, EntityLiving target) {
		mob.setGoalTarget(target, EntityTargetEvent.TargetReason.TARGET_ATTACKED_NEARBY_ENTITY, true);
	}
}
