/*
 * Chases the mob's goal target and hits it when close. a() polls at most once every 10 world ticks
 * and needs a live target with either a path or already within reach. b() keeps the goal going
 * while the target lives. Without forcePath it also needs navigation to continue. With forcePath
 * the target's block must pass the mob's a() check, and the target must not be a spectator or
 * creative player. e() runs each tick: it looks at the target, re-paths when needed, counts down
 * the cooldown and calls attack, which alternates hands when an offhand item is held.
 */
package me.Ralvimex.mobs.rpg.pathfinders;

import java.util.EnumSet;

import me.Ralvimex.entities.EntityData;

import net.minecraft.server.v1_16_R2.DamageSource;
import net.minecraft.server.v1_16_R2.EntityCreature;
import net.minecraft.server.v1_16_R2.EntityHuman;
import net.minecraft.server.v1_16_R2.EntityLiving;
import net.minecraft.server.v1_16_R2.EnumHand;
import net.minecraft.server.v1_16_R2.EnumItemSlot;
import net.minecraft.server.v1_16_R2.IEntitySelector;
import net.minecraft.server.v1_16_R2.PathEntity;
import net.minecraft.server.v1_16_R2.PathfinderGoal;

public class PathfinderGoalRPGMeleeAttack extends PathfinderGoal {
	protected final EntityCreature mob;
	private final double speed;
	private final boolean forcePath;
	private PathEntity path;
	private double targetX;
	private double targetY;
	private double targetZ;
	private int repathTimer;
	private int attackCooldown;
	
	private final int defaultCooldown = 20;
	
	private long lastCheckTime;
	private int attackSpeed;
	private double attackRange;
	private boolean offhand = false;
	private EntityData data;

	public PathfinderGoalRPGMeleeAttack(EntityCreature creature, double speed, boolean force, int attackSpeed, double attackRange, EntityData data) {
		mob = creature;
		this.speed = speed;
		forcePath = force;
		this.attackSpeed = attackSpeed;
		this.attackRange = attackRange;
		this.data = data;
		
		a(EnumSet.of(Type.MOVE, PathfinderGoal.Type.LOOK));
	}

	@Override
	public boolean a() {
		long now = mob.world.getTime();

		// After a check at tick 100, calls at ticks 101 to 109 return false without touching
		// lastCheckTime.
		if (now - lastCheckTime < 10L) return false;
		else {
			lastCheckTime = now;
			EntityLiving target = mob.getGoalTarget();
			
			if (target == null) return false;
			else if (!target.isAlive()) return false;
			else {
				// Kept so c() can start moving along it.
				path = mob.getNavigation().a(target, 0);
				if (path != null) return true;
				else return getAttackReach(target, false) >= mob.h(target.locX(), target.locY(), target.locZ());
			}
		}
	}

	@Override
	public boolean b() {
		EntityLiving target = mob.getGoalTarget();
		if (target == null) return false;
		else if (!target.isAlive()) return false;
		else if (!forcePath) return !mob.getNavigation().m();
		else if (!mob.a(target.getChunkCoordinates())) return false;
		else return !(target instanceof EntityHuman) || !target.isSpectator() && !((EntityHuman)target).isCreative();
	}

	@Override
	public void c() {
		mob.getNavigation().a(path, speed);
		mob.setAggressive(true);
		repathTimer = 0;
		// A zero cooldown lets the first hit land as soon as the target is in reach.
		attackCooldown = 0;
	}

	@Override
	public void d() {
		EntityLiving target = mob.getGoalTarget();
		// Drops the goal target when IEntitySelector.e rejects it, then stops aggression and
		// navigation.
		if (!IEntitySelector.e.test(target)) mob.setGoalTarget(null);

		mob.setAggressive(false);
		mob.getNavigation().o();
	}

	@Override
	public void e() {
		EntityLiving target = mob.getGoalTarget();
		mob.getControllerLook().a(target, 30.0F, 30.0F);
		double distance = mob.h(target.locX(), target.locY(), target.locZ());
		repathTimer = Math.max(repathTimer - 1, 0);
		
		// Re-paths when the mob sees the target or forcePath is set, and either no position is
		// stored yet (all zeros), the target's h() from the stored spot is at least 1, or a 5%
		// roll passes.
		if ((forcePath || mob.getEntitySenses().a(target)) && (targetX == 0.0D && targetY == 0.0D && targetZ == 0.0D || target.h(targetX, targetY, targetZ) >= 1.0D || mob.getRandom().nextFloat() < 0.05f)) {
			targetX = target.locX();
			targetY = target.locY();
			targetZ = target.locZ();
			// The timer starts at 4 to 10. It gains 10 when distance exceeds 1024 and 5 when it
			// exceeds 256, plus 15 after a failed path, e.g. distance 300 with a failed path gives
			// 24 to 30.
			repathTimer = 4 + mob.getRandom().nextInt(7);
			if (distance > 1024.0D) repathTimer += 10;
			else if (distance > 256.0D) repathTimer += 5;
			
			boolean pathFailed = !mob.getNavigation().a(target, speed);
			if (pathFailed) repathTimer += 15;
		}
		
		attackCooldown = Math.max(attackCooldown - 1, 0);
		attack(target, distance);
	}

	protected void attack(EntityLiving target, double distance) {
		double range = getAttackReach(target, true);
		if (distance <= range && attackCooldown <= 0) {
			resetAttackCooldown();
			if (!offhand) {
				mob.swingHand(EnumHand.MAIN_HAND);
				
				// Only a non-empty offhand item switches the next swing to the off hand, so a mob
				// with an empty offhand always swings the main hand.
				if (mob.getEquipment(EnumItemSlot.OFFHAND) != null && !mob.getEquipment(EnumItemSlot.OFFHAND).isEmpty()) offhand = true;
			} else {
				mob.swingHand(EnumHand.OFF_HAND);
				offhand = false;
			}
			
			target.damageEntity(DamageSource.mobAttack(mob), 0);
		}
	}

	protected void resetAttackCooldown() {
		// Uses EntityData's getAttackSpeedTime of attackSpeed when data is given, otherwise
		// attackSpeed itself as the tick count.
		attackCooldown = data != null ? data.getAttackSpeedTime(attackSpeed) : this.attackSpeed;
	}

	protected boolean isAttackReady() {
		return attackCooldown <= 0;
	}

	protected int getAttackCooldown() {
		return attackCooldown;
	}

	protected int getDefaultCooldown() {
		return defaultCooldown;
	}

	protected double getAttackReach(EntityLiving target, boolean useTargetWidth) {
		// Reach is (width*2.25)^2 plus attackRange, or plus the target's width when useTargetWidth
		// is set and attackRange is below 1. With mob width 0.6, 1.35 squared is 1.8225, so target
		// width 0.6 gives 2.4225 and attackRange 2 gives 3.8225.
		return (double)(mob.getWidth() * 2.25F * mob.getWidth() * 2.25F + (useTargetWidth && attackRange < 1 ? target.getWidth() : attackRange));
	}
}
