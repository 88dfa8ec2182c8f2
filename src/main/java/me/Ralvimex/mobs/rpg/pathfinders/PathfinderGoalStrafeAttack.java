/*
 * Drives a creature toward its goal target, stops and circles it once it is close and has been
 * visible for a while, and swings at it when in range. The constructor squares the distance
 * settings so they can be compared with the value from the creature's h call. Each call to e()
 * tracks sight, picks between chasing and strafing, sets the move controller's speed by
 * reflection, and counts the attack timer down before attack() tests the range from a(target).
 */
package me.Ralvimex.mobs.rpg.pathfinders;

import java.lang.reflect.Field;

import me.Ralvimex.entities.EntityData;

import net.minecraft.server.v1_16_R2.ControllerMove;
import net.minecraft.server.v1_16_R2.DamageSource;
import net.minecraft.server.v1_16_R2.EntityCreature;
import net.minecraft.server.v1_16_R2.EntityHuman;
import net.minecraft.server.v1_16_R2.EntityLiving;
import net.minecraft.server.v1_16_R2.EnumHand;
import net.minecraft.server.v1_16_R2.EnumItemSlot;
import net.minecraft.server.v1_16_R2.IEntitySelector;
import net.minecraft.server.v1_16_R2.PathEntity;
import net.minecraft.server.v1_16_R2.PathfinderGoal;

public class PathfinderGoalStrafeAttack extends PathfinderGoal {
	private final EntityCreature creature;
	private final double movementSpeedMult;
	/**
	 * Counts down by one per e() call and stops at 0; attack() fires only at 0 and then reloads
	 * it.
	 */
	private int attackTimer;
	/**
	 * Stored squared, so a distance of 4 becomes 16.
	 */
	private final float requiredDistance;
	private int counter = -1;
	private int mAttackCooldown;
	private double mAttackDistance;
	/**
	 * Positive while the target has been seen on consecutive calls, negative while it has been
	 * hidden, and reset to 0 whenever visibility flips.
	 */
	private int seeTime;
	public boolean strafeDirection;
	private boolean strafeClose;
	/**
	 * -1 means chasing; 0 and up counts calls spent strafing, and the count wraps back to 0 every
	 * 20.
	 */
	private int strafeTime = -1;
	private double strafeSpeed;
	private double switchChance;
	public float mStrafeDistance;
	private PathEntity path;
	private boolean offhand = false;
	
	private EntityData data;

	public PathfinderGoalStrafeAttack(EntityCreature creature, double movementSpeedMult, int initialCooldown, float distance, double strafeSpeed, double switchChance, float strafeDistance, int attackCooldown, double attackDistance, EntityData data) {
		this.creature = creature;
		this.movementSpeedMult = movementSpeedMult;
		this.attackTimer = initialCooldown;
		this.requiredDistance = distance * distance;
		this.strafeSpeed = strafeSpeed;
		this.switchChance = switchChance;
		mAttackCooldown = attackCooldown;
		mAttackDistance = attackDistance;
		this.data = data;
		
		// A zero or negative strafe distance reuses the already squared requiredDistance, so
		// distance 4 with strafeDistance 0 gives 16 for both.
		if (strafeDistance <= 0) {
			mStrafeDistance = requiredDistance;
		} else {
			mStrafeDistance = strafeDistance * strafeDistance;
		}
	}

	/**
	 * Activates only while the creature has a goal target; f() is a protected hook that subclasses
	 * may override to add a further condition.
	 */
	public boolean a() {
		if (this.creature.getGoalTarget() == null) {
			return false;
		} else {
			return this.f();
		}
	}

	protected boolean f() {
		return true;
	}

	/**
	 * Keeps running while the target exists, is alive, passes the creature's check on its chunk
	 * coordinates, and is not a spectating or creative player.
	 */
	public boolean b() {
		EntityLiving target = this.creature.getGoalTarget();
		if (target == null) {
			return false;
		} else if (!target.isAlive()) {
			return false;
		} else if (!this.creature.a(target.getChunkCoordinates())) {
			return false;
		} else {
			return !(target instanceof EntityHuman) || !target.isSpectator() && !((EntityHuman) target).isCreative();
		}
	}

	/**
	 * Enters strafe mode at count 0, but e() sets it back to -1 on the next call unless the strafe
	 * conditions already hold.
	 */
	public void c() {
		this.creature.setAggressive(true);
		this.strafeTime = 0;
	}

	/**
	 * Clears the goal target only when it fails IEntitySelector.e, then turns aggression off.
	 */
	public void d() {
		EntityLiving target = this.creature.getGoalTarget();
		if (!IEntitySelector.e.test(target))
			this.creature.setGoalTarget((EntityLiving) null);

		this.creature.setAggressive(false);
		this.creature.getNavigation().o();
	}

	public void e() {
		EntityLiving target = this.creature.getGoalTarget();
		if (target == null) {
			return;
		}
		double distance = this.creature.h(target.locX(), target.locY(), target.locZ());
		boolean canSee = this.creature.getEntitySenses().a(target);
		boolean sawBefore = this.seeTime > 0;
		// Visibility changed since the last call, so the streak restarts; after 20 visible calls
		// in a row seeTime reaches 20 and strafing may begin.
		if (canSee != sawBefore) {
			this.seeTime = 0;
		}

		if (canSee) {
			++this.seeTime;
		} else {
			--this.seeTime;
		}

		// Strafes only when within requiredDistance and after 20 visible calls; otherwise it
		// chases at movementSpeedMult and sets strafeTime to -1, so the strafing block below is
		// skipped.
		if (!(distance > (double) this.requiredDistance) && this.seeTime >= 20) {
			this.creature.getNavigation().o();
			++this.strafeTime;
		} else {
			this.creature.getNavigation().a(target, this.movementSpeedMult);
			this.strafeTime = -1;
		}

		// Every 20 strafing calls the direction flips with probability switchChance (0.25 flips
		// about one window in four), and the count restarts.
		if (this.strafeTime >= 20) {
			if ((double) this.creature.getRandom().nextFloat() < switchChance) {
				this.strafeDirection = !this.strafeDirection;
			}

			this.strafeTime = 0;
		}

		if (this.strafeTime > -1) {
			// At exactly mStrafeDistance neither branch runs, so strafeClose keeps its previous
			// value.
			if (distance > (double) mStrafeDistance) {
				this.strafeClose = false;
			} else if (distance < (double) mStrafeDistance) {
				this.strafeClose = true;
			}

			ControllerMove controllerMove = this.creature.getControllerMove();
			controllerMove.a(strafeClose ? -0.4F : 0.4F, strafeDirection ? 0.5F : -0.5F);
			// Overrides the move controller's speed field so strafing uses strafeSpeed
			try {
				Field field = getField(controllerMove.getClass(), "e");
				field.setAccessible(true);
				field.setDouble(controllerMove, strafeSpeed);
			} catch (NoSuchFieldException | IllegalAccessException ex) {
				// If reflection fails, the trace is printed and strafing goes on at whatever speed
				// the controller already held.
				ex.printStackTrace();
			}

			this.creature.a(target, 30.0F, 30.0F);
		} else {
			this.creature.getControllerLook().a(target, 30.0F, 30.0F);
		}

		this.attackTimer = Math.max(this.attackTimer - 1, 0);
		this.attack(target, distance);
	}

	protected void attack(EntityLiving target, double distance) {
		double range = this.a(target);
		if (distance <= range && this.attackTimer <= 0) {
			// Reloads from EntityData when one is present, passing it mAttackCooldown; otherwise
			// it uses mAttackCooldown directly.
			this.attackTimer = (data != null ? data.getAttackSpeedTime(mAttackCooldown) : mAttackCooldown);
			if (!offhand) {
				this.creature.swingHand(EnumHand.MAIN_HAND);
				// A main-hand swing sets up the next swing for the off hand only if that slot
				// holds an item; an off-hand swing always hands back to the main hand.
				if (this.creature.getEquipment(EnumItemSlot.OFFHAND) == null || 
						this.creature.getEquipment(EnumItemSlot.OFFHAND).isEmpty()) {}
				else {
					offhand = true;
				}
			} else {
				this.creature.swingHand(EnumHand.OFF_HAND);
				offhand = false;
			}
			target.damageEntity(DamageSource.mobAttack(this.creature), 0.0F);
		}
	}
	
	protected double a(EntityLiving target) {
		// Range is the square of 2.25 times the creature width, plus mAttackDistance, or plus the
		// target width when mAttackDistance is below 1. A creature of width 0.6 with no attack
		// distance, facing a target of width 0.6, gives 1.35² + 0.6 = 2.4225.
		return this.creature.getWidth() * 2.25F * this.creature.getWidth() * 2.25F + (mAttackDistance < 1 ? target.getWidth() : mAttackDistance);
	}
	
	@SuppressWarnings("rawtypes")
	private static Field getField(Class clazz, String fieldName) throws NoSuchFieldException {
	    try {
	        return clazz.getDeclaredField(fieldName);
	    } catch (NoSuchFieldException ex) {
	        Class superClass = clazz.getSuperclass();
	        if (superClass == null) {
	            throw ex;
	        } else {
	            return getField(superClass, fieldName);
	        }
	    }
	}
}
