/*
 * Melee goal with a charge. When the target comes within 6 (square root of the h() value), the mob
 * re-paths at speed+0.35 and enters ram mode, trailing smoke. Once within 1 of the target or of
 * its path's end, it is pushed forward and up; ramming is then blocked for 60 ticks and the mob
 * holds still for 40. Outside ram mode it tries a regular hit each tick and, unless holding still,
 * looks at the target and re-paths, marking the new path with smoke. a() polls at most every 20
 * world ticks, and b(), c() and d() handle continuing, starting and stopping.
 */
package me.Ralvimex.mobs.rpg.pathfinders;

import java.util.EnumSet;

import me.Ralvimex.utils.ParticleEffect;

import net.minecraft.server.v1_16_R2.BlockPosition;
import net.minecraft.server.v1_16_R2.DamageSource;
import net.minecraft.server.v1_16_R2.EntityCreature;
import net.minecraft.server.v1_16_R2.EntityHuman;
import net.minecraft.server.v1_16_R2.EntityLiving;
import net.minecraft.server.v1_16_R2.EnumHand;
import net.minecraft.server.v1_16_R2.IEntitySelector;
import net.minecraft.server.v1_16_R2.PathEntity;
import net.minecraft.server.v1_16_R2.PathPoint;
import net.minecraft.server.v1_16_R2.PathfinderGoal;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftEntity;
import org.bukkit.util.Vector;

public class PathfinderGoalRamAttack extends PathfinderGoal {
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
	
	private boolean ram = false;
	private int ramCD = 0;
	private int standStill = 0;
	
	public PathfinderGoalRamAttack(EntityCreature creature, double speed, boolean force) {
		mob = creature;
		this.speed = speed;
		forcePath = force;
		
		a(EnumSet.of(Type.MOVE, PathfinderGoal.Type.LOOK));
	}
	
	@Override
	public boolean a() {
		long now = mob.world.getTime();
		
		if (now - lastCheckTime < 20L) return false;
		else {
			lastCheckTime = now;
			EntityLiving target = mob.getGoalTarget();
			
			if (target == null) return false;
			else if (!target.isAlive()) return false;
			else {
				// Kept so c() can start moving along it.
				path = mob.getNavigation().a(target, 0);
				if (path != null) return true;
				else return getAttackReach(target) >= mob.h(target.locX(), target.locY(), target.locZ());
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
		attackCooldown = 0;
	}
	
	@Override
	public void d() {
		EntityLiving target = mob.getGoalTarget();
		if (!IEntitySelector.e.test(target)) mob.setGoalTarget(null);
		
		mob.setAggressive(false);
		mob.getNavigation().o();
	}
	
	@Override
	public void e() {
		// Both counters fall every tick and go negative; the <= 0 and > 0 checks treat negative
		// values like zero.
		ramCD--;
		standStill--;
		
		EntityLiving target = mob.getGoalTarget();
		double distance = mob.h(target.locX(), target.locY(), target.locZ());
		repathTimer = Math.max(repathTimer - 1, 0);
		
		Bukkit.getLogger().fine("dist: " + Math.sqrt(distance));
		
		// distance holds the h() value, hence the square root before comparing with 6 and 1.
		if (Math.sqrt(distance) <= 6 && !this.ram && ramCD <= 0) {
			PathEntity newPath = mob.getNavigation().a(target, 0);
			// Ram mode is entered only when a path exists, so a failed path is retried on the next
			// tick.
			if (newPath != null) {
				mob.getNavigation().a(newPath, (speed + 0.35));
				ram = true;
			}
		}
		
		if (this.ram) {
			ParticleEffect.SMOKE_NORMAL.display(0.4f, 0.4f, 0.4f, 0.075f, 10, mob.getBukkitEntity().getLocation(), 40);
			
			PathEntity path = mob.getNavigation().k();
			
			if (path != null) {
				PathPoint finalPos = path.d();
				BlockPosition p = finalPos.a();
				
				// The push is the facing direction with Y flattened plus 0.35 upward, e.g. facing
				// (0.6, -0.5, 0.8) becomes (0.6, 0.35, 0.8).
				if (Math.sqrt(distance) <= 1 || Math.sqrt(mob.h(p.getX(), p.getY(), p.getZ())) <= 1) {
					CraftEntity craftEntity = mob.getBukkitEntity();
					craftEntity.setVelocity(craftEntity.getLocation().getDirection().setY(0).add(new Vector(0, 0.35, 0)));
					
					ramCD = 60;
					standStill = 40;
					ram = false;
				}
			} else ram = false;
			
			// Skips attacking, looking and re-pathing for the whole charge.
			return;
		}
		
		// Attacks still happen while holding still; standStill only blocks looking and re-pathing.
		attack(target, distance);
		if (standStill > 0) return;
		mob.getControllerLook().a(target, 30.0F, 30.0F);
		if ((forcePath || mob.getEntitySenses().a(target)) && (targetX == 0.0D && targetY == 0.0D && targetZ == 0.0D || target.h(targetX, targetY, targetZ) >= 1.0D || mob.getRandom().nextFloat() < 0.05f)) {
			targetX = target.locX();
			targetY = target.locY();
			targetZ = target.locZ();
			repathTimer = 4 + mob.getRandom().nextInt(7);
			if (distance > 1024.0D) repathTimer += 10;
			else if (distance > 256.0D) repathTimer += 5;
			
			// Computed with 0, then followed at the normal speed; each point gets one large smoke
			// particle at its block coordinates.
			PathEntity pathh = mob.getNavigation().a(target, 0);
			
			if (pathh != null) {
				for (int i = 0; i < pathh.e(); i++) {
					PathPoint pathpoint = pathh.a(i);
					BlockPosition p = pathpoint.a();
					ParticleEffect.SMOKE_LARGE.display(0, 0, 0, 0, 1, new Location(mob.getBukkitEntity().getWorld(), p.getX(), p.getY(), p.getZ()), 40);
				}
				
				mob.getNavigation().a(pathh, speed);
			}
		}
		
		// Reached only outside ram mode and when not holding still, so the cooldown pauses during
		// both.
		this.attackCooldown = Math.max(this.attackCooldown - 1, 0);
	}
	
	protected void attack(EntityLiving target, double distance) {
		double range = getAttackReach(target);
		
		if (distance <= range && attackCooldown <= 0) {
			resetAttackCooldown();
			mob.swingHand(EnumHand.MAIN_HAND);
			target.damageEntity(DamageSource.mobAttack(mob), 0);
			// A landed hit also blocks ramming for 60 ticks.
			ramCD = 60;
		}
	}
	
	protected void resetAttackCooldown() {
		attackCooldown = 20;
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
	
	protected double getAttackReach(EntityLiving target) {
		// Reach is (width*2.25)^2 plus the target's width, e.g. mob width 0.9 gives 2.025 squared,
		// 4.100625, plus 0.6 for 4.700625.
		return (double)(mob.getWidth() * 2.25F * mob.getWidth() * 2.25F + target.getWidth());
	}
}
