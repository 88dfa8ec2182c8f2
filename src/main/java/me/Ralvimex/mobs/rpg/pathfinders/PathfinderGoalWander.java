/*
 * Picks random spots near where the creature first stood without a target and walks to them, with
 * each axis kept within leash of that start. Wandering waits for more than 100 calls and then
 * needs a 1 in wanderTimer roll, unless f() forced it or a target was just lost; after a lost
 * target the walk uses speed 1.
 */
package me.Ralvimex.mobs.rpg.pathfinders;

import net.minecraft.server.v1_16_R2.EntityCreature;
import net.minecraft.server.v1_16_R2.PathfinderGoal;
import net.minecraft.server.v1_16_R2.RandomPositionGenerator;
import net.minecraft.server.v1_16_R2.Vec3D;

public class PathfinderGoalWander extends PathfinderGoal {

	private EntityCreature entity;
	private double x, y, z, speed;
	private int wanderTimer, timer, leash;
	private boolean setLocation = false;
	private boolean target = false;

	private double startX, startY, startZ;

	public PathfinderGoalWander(EntityCreature creature, double walkSpeed, int timeBetweenMovement, int leash) {
		entity = creature;
		speed = walkSpeed;
		wanderTimer = timeBetweenMovement;
		this.leash = leash;
		this.timer = 0;
	}

	@Override
	public boolean a() {
		if (entity.getGoalTarget() != null) {
			target = true;
			return false;
		}
		
		timer++;

		if (!setLocation) {
			startX = entity.locX();
			startY = entity.locY();
			startZ = entity.locZ();
			setLocation = true;
		}

		if (!forceWander) {
			if (target) {

			} else {
				if (timer <= 100)
					return false;

				// wanderTimer must be positive, because Random.nextInt rejects zero or less.
				if (entity.getRandom().nextInt(wanderTimer) != 0)
					return false;
			}
		}

		Vec3D randomPos = RandomPositionGenerator.a(entity, this.leash, leash);
		if (randomPos == null) {
			return false;
		} else {
			this.x = randomPos.x;
			// Each axis is clamped on its own: a start x of 100, a leash of 10 and a random x of
			// 112 put x back at 100, while y and z may still move.
			if (Math.abs(this.x - startX) > this.leash) {
				this.x = startX;
			}

			this.y = randomPos.y;
			if (Math.abs(this.y - startY) > this.leash) {
				this.y = startY;
			}

			this.z = randomPos.z;
			if (Math.abs(this.z - startZ) > this.leash) {
				this.z = startZ;
			}

			forceWander = false;
			return true;
		}
	}

	@Override
	public boolean b() {
		return false;
	}
	
	@Override
	public void c() {
		if (entity.getGoalTarget() == null) {
			this.entity.getNavigation().a(x, y, z, target ? 1 : speed);
			target = false;
		}
	}
	
	private boolean forceWander;
	
	public void f() {
		forceWander = true;
	}
	
	public void setTimeBetweenMovement(int timeBetweenMovement) {
		wanderTimer = timeBetweenMovement;
	}

}
