/*
 * Walks a creature back and forth along a list of points while it has no goal target, reversing at
 * each end of the list.
 */
package me.Ralvimex.mobs.rpg.pathfinders;

import java.util.List;

import net.minecraft.server.v1_16_R2.EntityCreature;
import net.minecraft.server.v1_16_R2.PathfinderGoal;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class PathfinderGoalWalkPath extends PathfinderGoal {

	private EntityCreature creature;
	private double speed;
	private List<Vector> mPath;
	private Vector point;
	private int index = 0;
	private boolean back = false;
	
	/**
	 * The path needs at least one point, since the first point is read here.
	 */
	public PathfinderGoalWalkPath(EntityCreature creature, double speed, List<Vector> path) {
		this.creature = creature;
		this.speed = speed;
		mPath = path;
		point = mPath.get(index);
	}
	
	@Override
	public boolean a() {
		if (creature.getGoalTarget() != null) return false;
		
		Location loc = creature.getBukkitEntity().getLocation();
		// Reached its point, go to the next in the list of points
		if (loc.distance(point.toLocation(loc.getWorld())) <= 1.5) {
			// Within 1.5 blocks the index steps on; at an end it is pulled back and the direction
			// flips. Points 0,1,2 are therefore targeted 0,1,2,2,1,0,0,1, with each end point
			// targeted twice in a row.
			index += (back ? -1 : 1);
			if (index >= mPath.size()) {
				index--;
				back = true;
			} else if (index < 0) {
				index++;
				back = false;
			}
			point = mPath.get(index);
		}
		
		return true;
	}
	
	@Override
	public boolean b() {
		return false;
	}
	
	@Override
	public void c() {
		if (creature.getGoalTarget() == null) {
			creature.getNavigation().a(point.getX(), point.getY(), point.getZ(), speed);
		}
	}

}
