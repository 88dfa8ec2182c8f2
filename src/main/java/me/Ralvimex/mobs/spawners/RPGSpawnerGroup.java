/*
 * Holds one mob type's spawn settings at a location and a fixed-size set of SpawnerEntity slots.
 * attemptSpawn fills empty slots, then respawns each slot that is not already spawning and whose
 * entity is missing, dead or invalid, passing along the group's radius, path and wander settings.
 */
package me.Ralvimex.mobs.spawners;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.rpg.RPGMob;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class RPGSpawnerGroup implements Cloneable {
	
	private static final Random RANDOM = new Random();
	
	private Core mPlugin;
	private BukkitRunnable mRunnable;
	
	public final RPGMob mMob;
	public Location mLoc;
	public int mNearby = 0;
	private int mAmount = 1;
	public int mRadius = 0;
	public int mSpawnRate = 5;
	public int mWander = 7;
	public double mWanderSpeed = .75;
	public double mPathSpeed = .75;
	
	public List<Vector> mPath = new ArrayList<Vector>();
	
	public boolean mInvalid = false;
	
	/**
	 * Sized from mAmount, which is still 1 at this point; setAmount replaces the array and drops
	 * any existing slots.
	 */
	public SpawnerEntity[] mEntities = new SpawnerEntity[mAmount];
	
	public RPGSpawnerGroup(Core plugin, RPGMob mob, Vector loc, RPGSpawnerNode node) {
		mPlugin = plugin;
		mMob = mob;
		if (node != null) {
			mLoc = loc.toLocation(node.getLocation().getWorld());
		} else {
			// Without a node, the location goes into the server's first world.
			mLoc = loc.toLocation(Bukkit.getWorlds().get(0));
		}
	}
	
	public void setAmount(int amount) {
		mAmount = amount;
		mEntities = new SpawnerEntity[amount];
	}
	
	public int getAmount() {
		return mAmount;
	}
	
	public void attemptSpawn() {
		for (int i = 0; i < mEntities.length; i++) {
			SpawnerEntity entity = mEntities[i];
			if (entity == null) {
				mEntities[i] = new SpawnerEntity(mPlugin, this, mMob);
			}
		}
		for (int i = 0; i < mEntities.length; i++) {
			SpawnerEntity spawner = mEntities[i];
			if (!spawner.mSpawning && (spawner.mEntity == null || spawner.mEntity.isDead() || !spawner.mEntity.isValid())) {
				spawner.spawn(mLoc, mRadius, RANDOM, mPath, mPathSpeed, mWander, mWanderSpeed);
			}
		}
	}
	
	@Override
	public RPGSpawnerGroup clone() {
		// Copies settings only, not slots, mNearby or mInvalid; passing a null node puts the copy
		// in the first world rather than in mLoc's world.
		RPGSpawnerGroup clone = new RPGSpawnerGroup(mPlugin, mMob, mLoc.toVector(), null);
		clone.setAmount(mAmount);
		clone.mPath = new ArrayList<Vector>(mPath);
		clone.mPathSpeed = mPathSpeed;
		clone.mWanderSpeed = mWanderSpeed;
		clone.mWander = mWander;
		clone.mSpawnRate = mSpawnRate;
		clone.mRadius = mRadius;
		return clone;
	}
	
}
