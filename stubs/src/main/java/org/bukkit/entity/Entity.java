// Stand-in for the Bukkit API (org.bukkit.entity.Entity): only the members this plug-in calls.
package org.bukkit.entity;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Chunk;
import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.Nameable;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public interface Entity extends Metadatable, CommandSender, Nameable {
    Location getLocation();

    void setVelocity(Vector velocity);

    Vector getVelocity();

    double getHeight();

    double getWidth();

    BoundingBox getBoundingBox();

    boolean isOnGround();

    World getWorld();

    Chunk getChunk();

    void setRotation(float yaw, float pitch);

    boolean teleport(Location location);

    CompletableFuture<Boolean> teleportAsync(Location loc);

    List<Entity> getNearbyEntities(double x, double y, double z);

    int getEntityId();

    int getFireTicks();

    void remove();

    boolean isDead();

    boolean isValid();

    List<Entity> getPassengers();

    boolean addPassenger(Entity passenger);

    boolean eject();

    Entity getVehicle();

    boolean leaveVehicle();

    void setCustomNameVisible(boolean flag);

    void setGlowing(boolean flag);

    boolean isGlowing();

    void setInvulnerable(boolean flag);

    boolean isInvulnerable();

    void setSilent(boolean flag);

    void setPersistent(boolean persistent);

    boolean hasGravity();

    void setGravity(boolean gravity);

    Set<String> getScoreboardTags();

    boolean addScoreboardTag(String tag);

    boolean removeScoreboardTag(String tag);

    EntityType getType();

    UUID getUniqueId();

    void playEffect(EntityEffect type);
}
