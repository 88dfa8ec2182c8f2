// Stand-in for the Bukkit API (org.bukkit.World): only the members this plug-in calls.
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.Metadatable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public interface World extends Metadatable {
    String getName();

    UUID getUID();

    File getWorldFolder();

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    Chunk getChunkAt(int x, int z);

    Chunk getChunkAt(Location location);

    boolean isChunkLoaded(int x, int z);

    List<Entity> getEntities();

    List<Player> getPlayers();

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z, Predicate<Entity> filter);

    Collection<Entity> getNearbyEntities(BoundingBox boundingBox);

    Collection<Entity> getNearbyEntities(BoundingBox boundingBox, Predicate<Entity> filter);

    RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize, Predicate<Entity> filter);

    RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks, double raySize, Predicate<Entity> filter);

    Entity spawnEntity(Location loc, EntityType type);

    <T extends Entity> T spawn(Location location, Class<T> clazz);

    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<T> function);

    FallingBlock spawnFallingBlock(Location location, BlockData data);

    Item dropItem(Location location, ItemStack item);

    Item dropItemNaturally(Location location, ItemStack item);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void playSound(Location location, String sound, float volume, float pitch);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);

    Location getSpawnLocation();

    boolean setSpawnLocation(Location location);

    void setKeepSpawnInMemory(boolean keepLoaded);

    long getFullTime();

    <T> T getGameRuleValue(GameRule<T> rule);

    <T> boolean setGameRule(GameRule<T> rule, T newValue);
}
