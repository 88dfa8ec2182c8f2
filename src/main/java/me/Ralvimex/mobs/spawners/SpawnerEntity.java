/*
 * Manages one mob slot of a spawner group. spawn schedules main-thread tasks that pick a spot near
 * the given location, spawn the mob there, move it if its bounding box overlaps blocks, tag it
 * with this object as metadata and store it in mEntity. startCooldown runs a per-tick countdown,
 * and until that countdown ends each spawn call only increments the group's mNearby counter. The
 * countdown reads and resets that counter on every tick. mSpawning is true from the spawn call
 * until the entity is stored.
 */
package me.Ralvimex.mobs.spawners;

import java.util.List;
import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class SpawnerEntity implements Cloneable
{
    private Core mPlugin;
    private RPGMob mMob;
    public boolean mSpawning;
    public LivingEntity mEntity;
    public RPGSpawnerGroup mGroup;

    private BukkitRunnable mRunnable;

    public SpawnerEntity(Core plugin, RPGSpawnerGroup group, RPGMob mob)
    {
        mMob = mob;
        mGroup = group;
        mPlugin = plugin;
    }

    public void startCooldown()
    {
        if (mRunnable == null)
        {
            mRunnable = new BukkitRunnable()
            {
                // The countdown is in ticks, for example an mSpawnRate of 5 gives 100.
                double time = mGroup.mSpawnRate * 20;

                public void run()
                {
                    double reduction = 1;
                    // Each spawn request above four in the last tick removes one more tick. With 7
                    // requests the reduction is 4, so a 100-tick countdown ends after 25 runs.
                    if (mGroup.mNearby > 4)
                        reduction += 1.0 * (mGroup.mNearby - 4);

                    // Resetting the counter means each tick only counts the requests made since
                    // the previous tick.
                    mGroup.mNearby = 0;
                    time -= reduction;
                    if (time <= 0)
                    {
                        // Clearing the field lets spawn run again and lets startCooldown create a
                        // new timer.
                        mRunnable = null;
                        Bukkit.getScheduler().cancelTask(getTaskId());
                        cancel();
                    }
                }
            };
            // The timer starts with no delay and repeats every tick.
            mRunnable.runTaskTimer(mPlugin, 0, 1);
        }
    }

    public void spawn(Location spawnLoc, int radius, Random random, List<Vector> path, double pathSpeed, int wanderRadius, double wanderSpeed)
    {
        if (mRunnable != null)
        {
            // Requests made while cooling down feed the reduction computed in the countdown.
            mGroup.mNearby++;
            return;
        }
        mSpawning = true;

        SpawnerEntity spawner = this;

        Bukkit.getServer().getScheduler().runTask(mPlugin, () ->
        {
            Location loc = spawnLoc.clone();
            if (radius > 0)
            {

                // Adjust spawn location based on provided radius to prevent stuck-in-block
                double x = random.nextInt(radius * 2) - radius;
                // Each offset falls in the range from -radius to radius-1, for example -3 to 2
                // when radius is 3.
                double z = random.nextInt(radius * 2) - radius;

                loc.add(x, 0, z);
                // The spot climbs out of solid blocks, then drops until the block below is solid
                // or y reaches 0.
                while (loc.getBlock().getType().isSolid())
                    loc.add(0, 1, 0);
                while (!loc.getBlock().getType().isSolid() && !loc.clone().subtract(0, 1, 0).getBlock().getType().isSolid()
                        && loc.getBlockY() > 0)
                    loc.subtract(0, 1, 0);
            }
            Bukkit.getScheduler().runTask(mPlugin, () ->
            {
                LivingEntity entity = mMob.spawnMob(loc, path, pathSpeed, wanderSpeed, wanderRadius);
                BoundingBox toClone = entity.getBoundingBox();

                // If the spawned entity's box overlaps any blocks, it is moved in a later task.
                if (Utils.getBlocks(spawnLoc.getWorld(), toClone).size() > 0)
                    Bukkit.getServer().getScheduler().runTask(mPlugin, () ->
                    {
                        Location l = spawnLoc.clone();
                        BoundingBox box = toClone.clone();

                        if (radius > 0)
                        {
                            int r = radius;
                            int tries = 0;
                            // The retry loop stops when the box is clear, when r reaches 0 or
                            // after 50 tries. Because r shrinks each try, there are at most radius
                            // tries.
                            while (Utils.getBlocks(l.getWorld(), box).size() > 0 && r > 0)
                            {
                                l = spawnLoc.clone();
                                double x = random.nextInt(r * 2) - r;
                                double z = random.nextInt(r * 2) - r;
                                l.add(x, 0, z);
                                while (l.getBlock().getType().isSolid())
                                    l.add(0, 1, 0);
                                while (!l.getBlock().getType().isSolid() && !l.clone().subtract(0, 1, 0).getBlock().getType().isSolid()
                                        && l.getBlockY() > 0)
                                    l.subtract(0, 1, 0);

                                // The shift moves the test box so that the next overlap check uses
                                // the moved box.
                                box = box.shift(Utils.getDirectionTo(l, box.getCenter().toLocation(l.getWorld()))
                                        .add(new Vector(0, box.getHeight() / 2, 0)));

                                tries++;
                                r--;
                                if (tries >= 50)
                                    break;
                            }
                            // The copy is needed because the lambda needs a value that does not
                            // change.
                            Location readjusted = l.clone();
                            Bukkit.getScheduler().runTask(mPlugin, () ->
                            {
                                entity.teleport(readjusted);
                            });
                        }
                    });

                // Set spawner metadata
                entity.setMetadata("SpawnerGroupMetakey", new FixedMetadataValue(mPlugin, spawner));

                mEntity = entity;
                mSpawning = false;
            });
        });
    }

    @Override
    public SpawnerEntity clone()
    {
        // The copy has no group, entity or timer, so mGroup must be set before startCooldown,
        // which reads it.
        SpawnerEntity clone = new SpawnerEntity(mPlugin, null, mMob);
        return clone;
    }

}
