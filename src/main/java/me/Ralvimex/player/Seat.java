/*
 * Seats an entity on an invisible marker armor stand. sit spawns the stand a quarter block below
 * the entity, tags it and stores this Seat on it as metadata. It then mounts the entity, plays two
 * sounds and, for players, records the seat in their PlayerData. A task that runs every tick then
 * copies the entity's yaw onto the stand, and the yaw and pitch into mLoc, until the stand is no
 * longer valid or is dead.
 */
package me.Ralvimex.player;

import me.Ralvimex.Core;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

public class Seat
{
    //The entity sitting in the seat
    public final Entity mEntity;
    public Location mLoc; //The last location the player board the seat
    public Core mPlugin;

    public Seat(Core plugin, Entity entity, Location loc)
    {
        mPlugin = plugin;
        mEntity = entity;
        mLoc = loc;
    }

    public void sit()
    {
        final Location loc = mEntity.getLocation();

        //Spawn the invisible armor stand to sit on
        final ArmorStand stand = mEntity.getWorld().spawn(loc.clone().subtract(0, 0.25, 0), ArmorStand.class, e ->
        {
            e.setMarker(true);
            e.setGravity(false);
            e.setVisible(false);
            e.setInvulnerable(true);
            // Pitch is fixed at 0 so that only the entity's facing direction carries over; the
            // task below keeps refreshing it.
            e.setRotation(loc.getYaw(), 0);
            e.addScoreboardTag("RemoveOnEnableTag");
            // Stores this Seat object on the stand under the DismountMetakey key.
            e.setMetadata("DismountMetakey", new FixedMetadataValue(mPlugin, this));
        });
        stand.addPassenger(mEntity);

        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_ARMOR_EQUIP_LEATHER, 1, 0.75f);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.BLOCK_WOOD_PLACE, 1, 0.65f);

        if(mEntity instanceof Player)
        {
            Player player = (Player)mEntity;
            // The player must already have data in the manager, because the result is used without
            // a null check.
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
            data.mSeat = this;
        }

        // Delay 0 and period 1, so the sync starts at once and repeats every tick.
        new BukkitRunnable()
        {
            @Override
            public void run()
            {
                //Keep the stand's and seat's rotation in sync while the stand still exists
                if(stand.isValid() && !stand.isDead())
                {
                    Location loc = mEntity.getLocation();
                    stand.setRotation(loc.getYaw(), 0);
                    // mLoc is changed in place, so whoever passed this Location in sees the
                    // updated yaw and pitch.
                    mLoc.setYaw(mEntity.getLocation().getYaw());
                    mLoc.setPitch(mEntity.getLocation().getPitch());
                }
                else
                    cancel();
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }
}
