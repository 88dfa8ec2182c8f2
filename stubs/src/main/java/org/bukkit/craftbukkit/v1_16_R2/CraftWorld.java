// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.CraftWorld): a world in memory. Blocks sit in a sparse map
// (where unset: flat STONE ground up to y=63, AIR above) with the data of chests (an inventory) and command blocks (the command); entities sit in a list.
// The world's folder under the server folder keeps only its uid.dat. A tick moves every entity (see tick()).
package org.bukkit.craftbukkit.v1_16_R2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.server.v1_16_R2.EntityArmorStand;
import net.minecraft.server.v1_16_R2.EntityArrow;
import net.minecraft.server.v1_16_R2.EntityBoat;
import net.minecraft.server.v1_16_R2.EntityCaveSpider;
import net.minecraft.server.v1_16_R2.EntityFallingBlock;
import net.minecraft.server.v1_16_R2.EntityItem;
import net.minecraft.server.v1_16_R2.EntitySkeleton;
import net.minecraft.server.v1_16_R2.EntitySpider;
import net.minecraft.server.v1_16_R2.EntityTypes;
import net.minecraft.server.v1_16_R2.EntityVillager;
import net.minecraft.server.v1_16_R2.EntityZombie;
import net.minecraft.server.v1_16_R2.TileEntity;

import org.bukkit.Chunk;
import org.bukkit.FluidCollisionMode;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_16_R2.block.CraftBlock;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftAbstractArrow;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftArmorStand;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftBoat;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftCaveSpider;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftFallingBlock;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftItem;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftSkeleton;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftSpectralArrow;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftSpider;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftTrident;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftVillager;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftZombie;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Boat;
import org.bukkit.entity.CaveSpider;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.entity.Spider;
import org.bukkit.entity.Trident;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class CraftWorld implements World {
    private final CraftServer mServer;
    private final String mName;
    private final File mFolder;
    private final UUID mUid;
    private final net.minecraft.server.v1_16_R2.World mHandle = new net.minecraft.server.v1_16_R2.World(this);
    private final List<CraftEntity> mEntities = new ArrayList<>();
    private final Map<Long, Material> mBlocks = new HashMap<>();
    private final Map<Long, TileEntity> mBlockEntities = new HashMap<>();
    private final Map<Long, CraftChunk> mChunks = new HashMap<>();
    private final Random mRandom = new Random();
    /** The top of the flat ground that every world has where no block was set. */
    public static final int GROUND_Y = 63;
    private int mMinBlockY = GROUND_Y;
    private Location mSpawn;
    private long mFullTime;
    private boolean mKeepSpawnInMemory = true;

    /** A world kept in the folder (created if missing); its UID comes from uid.dat, written when new. */
    public CraftWorld(CraftServer server, String name, File folder) {
        mServer = server;
        mName = name;
        mFolder = folder;
        mUid = readUid(folder);
        // Every world starts with its spawn at 0.5, 64, 0.5, just above the flat ground, whereas
        // CraftBukkit reads the spawn from the world's level data.
        mSpawn = new Location(this, 0.5, 64, 0.5);
    }

    private static UUID readUid(File folder) {
        File file = new File(folder, "uid.dat");
        try {
            if (file.exists()) {
                try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                    return new UUID(in.readLong(), in.readLong());
                }
            }
            UUID uid = UUID.randomUUID();
            folder.mkdirs();
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
                out.writeLong(uid.getMostSignificantBits());
                out.writeLong(uid.getLeastSignificantBits());
            }
            return uid;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read or write " + file, e);
        }
    }

    public net.minecraft.server.v1_16_R2.World getHandle() { return mHandle; }

    public CraftServer getServer() { return mServer; }

    /** The entities in this world (live list; the world owns it). */
    public List<CraftEntity> getEntityList() { return mEntities; }

    public Random random() { return mRandom; }

    public void addEntity(CraftEntity entity) {
        entity.getHandle().world = mHandle;
        if (!mEntities.contains(entity)) {
            mEntities.add(entity);
        }
        entity.setValid(true);
    }

    public void removeEntity(CraftEntity entity) {
        mEntities.remove(entity);
        entity.setValid(false);
    }

    /**
     * One tick: time passes; arrows trace what they hit; every entity moves by its motion (mobs also run their goals);
     * riders sit on their vehicles; players pick up items near them whose pickup delay has run out.
     */
    public void tick() {
        mFullTime++;
        for (CraftEntity entity : new ArrayList<>(mEntities)) {
            if (!entity.isValid() && !(entity instanceof CraftPlayer)) {
                continue;
            }
            if (entity instanceof CraftAbstractArrow) {
                ((CraftAbstractArrow) entity).collide();
                if (!entity.isValid()) {
                    continue;
                }
            }
            entity.getHandle().tick();
        }
        for (CraftEntity entity : new ArrayList<>(mEntities)) {
            entity.followVehicle();
            if (entity instanceof CraftItem && entity.isValid()) {
                pickUp((CraftItem) entity);
            }
        }
    }

    private void pickUp(CraftItem item) {
        if (item.getPickupDelay() > 0) {
            item.setPickupDelay(item.getPickupDelay() - 1);
            return;
        }
        for (Player player : getPlayers()) {
            // An item a handler removed (taken on pick-up) is offered to no one else.
            if (!item.isValid()) {
                return;
            }
            // A player without an empty slot is skipped even when a partial stack could take the
            // item, whereas the real server checks whether any room is left for the stack.
            if (player.isDead() || player.getGameMode() == org.bukkit.GameMode.SPECTATOR
                    || !player.getBoundingBox().expand(1.0, 0.5, 1.0).overlaps(item.getBoundingBox()) || player.getInventory().firstEmpty() < 0) {
                continue;
            }
            // Only this event is fired, with 0 as the remaining count, whereas CraftBukkit passes
            // the count that does not fit and also fires the older player pickup event.
            EntityPickupItemEvent event = new EntityPickupItemEvent(player, item, 0);
            mServer.getPluginManager().callEvent(event);
            if (event.isCancelled() || !item.isValid()) {
                continue;
            }
            Collection<ItemStack> left = player.getInventory().addItem(item.getItemStack()).values();
            if (left.isEmpty()) {
                item.remove();
                return;
            }
            item.setItemStack(left.iterator().next());
        }
    }

    // ----- blocks -----

    private static long key(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    public Material getType(int x, int y, int z) {
        // Unset blocks give flat STONE up to GROUND_Y and AIR above it, in every world and column,
        // whereas a real world gives its generated terrain.
        return mBlocks.getOrDefault(key(x, y, z), y <= GROUND_Y ? Material.STONE : Material.AIR);
    }

    /** Sets the block; a chest gets an empty inventory and a command block an empty command, other blocks lose theirs. */
    public void setType(int x, int y, int z, Material type) {
        long key = key(x, y, z);
        Material old = getType(x, y, z);
        if ((type == null || type.isAir()) && y > GROUND_Y) {
            mBlocks.remove(key);
        } else if (type == null || type.isAir()) {
            mBlocks.put(key, Material.AIR);
        } else {
            mBlocks.put(key, type);
            mMinBlockY = Math.min(mMinBlockY, y);
        }
        if (old != type) {
            mBlockEntities.remove(key);
            TileEntity data = CraftBlock.newBlockEntity(this, x, y, z, type);
            if (data != null) {
                mBlockEntities.put(key, data);
            }
        }
    }

    /** The block entity (a chest's, a command block's) at the block, or null. */
    public TileEntity getBlockEntity(int x, int y, int z) {
        return mBlockEntities.get(key(x, y, z));
    }

    /** The top of the highest solid block at or under the point, or the fallback when the column below is empty. */
    public double getFloor(double x, double y, double z, double fallback) {
        int bx = (int) Math.floor(x), bz = (int) Math.floor(z);
        for (int by = (int) Math.floor(y); by >= mMinBlockY; by--) {
            if (getType(bx, by, bz).isSolid()) {
                return by + 1;
            }
        }
        return fallback;
    }

    /** Whether no solid block lies on the straight line between the points. */
    public boolean isClear(double x1, double y1, double z1, double x2, double y2, double z2) {
        Vector direction = new Vector(x2 - x1, y2 - y1, z2 - z1);
        double length = direction.length();
        return length < 1.0E-7 || traceBlocks(x1, y1, z1, direction, length, true) == null;
    }

    /**
     * The fluid collision mode is ignored here, unlike CraftBukkit, which honours it.
     */
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks) {
        return traceBlocks(start.getX(), start.getY(), start.getZ(), direction, maxDistance, ignorePassableBlocks);
    }

    /** Walks the blocks the ray crosses; the first solid one (any non-air one unless passable ones are ignored) is hit. */
    private RayTraceResult traceBlocks(double x, double y, double z, Vector direction, double maxDistance, boolean ignorePassable) {
        Vector dir = direction.clone().normalize();
        double[] pos = { x, y, z };
        double[] d = { dir.getX(), dir.getY(), dir.getZ() };
        int[] block = { (int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z) };
        int[] step = new int[3];
        double[] tMax = new double[3];
        double[] tDelta = new double[3];
        for (int i = 0; i < 3; i++) {
            step[i] = d[i] > 0 ? 1 : d[i] < 0 ? -1 : 0;
            tDelta[i] = step[i] == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(d[i]);
            tMax[i] = step[i] == 0 ? Double.MAX_VALUE : (step[i] > 0 ? block[i] + 1 - pos[i] : pos[i] - block[i]) * tDelta[i];
        }
        double t = 0;
        BlockFace face = null;
        BlockFace[][] faces = { { BlockFace.WEST, BlockFace.EAST }, { BlockFace.DOWN, BlockFace.UP }, { BlockFace.NORTH, BlockFace.SOUTH } };
        while (t <= maxDistance) {
            Material type = getType(block[0], block[1], block[2]);
            // Blocks are treated as whole cubes, passable means only not Material.isSolid, and
            // fluids count as any other non-air type, whereas the server tests each block's
            // collision shape and fluid state.
            if (ignorePassable ? type.isSolid() : !type.isAir()) {
                Vector hit = new Vector(x + d[0] * t, y + d[1] * t, z + d[2] * t);
                return new RayTraceResult(hit, getBlockAt(block[0], block[1], block[2]), face);
            }
            int axis = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            t = tMax[axis];
            tMax[axis] += tDelta[axis];
            block[axis] += step[axis];
            face = faces[axis][step[axis] > 0 ? 0 : 1];
        }
        return null;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) { return new CraftBlock(this, x, y, z); }

    @Override
    public Block getBlockAt(Location location) { return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ()); }

    @Override
    public Chunk getChunkAt(int x, int z) {
        return mChunks.computeIfAbsent(((long) x << 32) | (z & 0xFFFFFFFFL), k -> new CraftChunk(this, x, z));
    }

    @Override
    public Chunk getChunkAt(Location location) { return getChunkAt(location.getBlockX() >> 4, location.getBlockZ() >> 4); }

    /** Chunks of a loaded world are all in memory. */
    @Override
    public boolean isChunkLoaded(int x, int z) { return getServer().getWorld(getUID()) == this; }

    // ----- entities -----

    @Override
    public List<Entity> getEntities() {
        List<Entity> list = new ArrayList<>();
        for (CraftEntity entity : mEntities) {
            if (entity.isValid() || entity instanceof CraftPlayer) {
                list.add(entity);
            }
        }
        return list;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        for (CraftEntity entity : mEntities) {
            if (entity instanceof CraftPlayer && ((CraftPlayer) entity).isOnline()) {
                list.add((Player) entity);
            }
        }
        return list;
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        return getNearbyEntities(location, x, y, z, null);
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z, Predicate<Entity> filter) {
        return getNearbyEntities(BoundingBox.of(location, x, y, z), filter);
    }

    @Override
    public Collection<Entity> getNearbyEntities(BoundingBox boundingBox) {
        return getNearbyEntities(boundingBox, null);
    }

    /** The entities whose box overlaps the box (a point-sized entity when inside it) that the filter accepts. */
    @Override
    public Collection<Entity> getNearbyEntities(BoundingBox boundingBox, Predicate<Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : getEntities()) {
            BoundingBox box = entity.getBoundingBox();
            boolean inside = box.getVolume() == 0 ? boundingBox.contains(box.getMin()) : boundingBox.overlaps(box);
            if (inside && (filter == null || filter.test(entity))) {
                found.add(entity);
            }
        }
        return found;
    }

    /** The nearest entity the filter accepts whose box, grown by the ray size, the ray meets within the distance. */
    @Override
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize, Predicate<Entity> filter) {
        Vector from = start.toVector();
        Vector dir = direction.clone().normalize();
        RayTraceResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : getEntities()) {
            if (filter != null && !filter.test(entity)) {
                continue;
            }
            RayTraceResult hit = entity.getBoundingBox().expand(raySize).rayTrace(from, dir, maxDistance);
            if (hit != null) {
                double distance = hit.getHitPosition().distanceSquared(from);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new RayTraceResult(hit.getHitPosition(), entity, hit.getHitBlockFace());
                }
            }
        }
        return best;
    }

    /** The nearer of the first block and the first entity on the ray. */
    @Override
    public RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks, double raySize, Predicate<Entity> filter) {
        RayTraceResult blockHit = rayTraceBlocks(start, direction, maxDistance, fluidCollisionMode, ignorePassableBlocks);
        double distance = blockHit == null ? maxDistance : blockHit.getHitPosition().distance(start.toVector());
        RayTraceResult entityHit = rayTraceEntities(start, direction, distance, raySize, filter);
        return entityHit != null ? entityHit : blockHit;
    }

    @Override
    public Entity spawnEntity(Location loc, EntityType type) {
        return spawn(loc, type.getEntityClass());
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        return spawn(location, clazz, null);
    }

    /** Creates the entity at the location, lets the function set it up, then adds it to the world. */
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<T> function) {
        CraftEntity entity = createEntity(clazz);
        entity.getHandle().setLocation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        T spawned = clazz.cast(entity);
        if (function != null) {
            function.accept(spawned);
        }
        // The entity is added without firing any spawn event, whereas CraftBukkit fires one that a
        // listener may cancel.
        addEntity(entity);
        return spawned;
    }

    private CraftEntity createEntity(Class<? extends Entity> clazz) {
        CraftServer s = mServer;
        net.minecraft.server.v1_16_R2.World w = mHandle;
        if (Villager.class.isAssignableFrom(clazz)) {
            return new CraftVillager(s, new EntityVillager(w));
        } else if (Zombie.class.isAssignableFrom(clazz)) {
            return new CraftZombie(s, new EntityZombie(w));
        } else if (Skeleton.class.isAssignableFrom(clazz)) {
            return new CraftSkeleton(s, new EntitySkeleton(w));
        } else if (CaveSpider.class.isAssignableFrom(clazz)) {
            return new CraftCaveSpider(s, new EntityCaveSpider(w));
        } else if (Spider.class.isAssignableFrom(clazz)) {
            return new CraftSpider(s, new EntitySpider(w));
        } else if (ArmorStand.class.isAssignableFrom(clazz)) {
            return new CraftArmorStand(s, new EntityArmorStand(w));
        } else if (SpectralArrow.class.isAssignableFrom(clazz)) {
            return new CraftSpectralArrow(s, new EntityArrow(EntityTypes.of(EntityType.SPECTRAL_ARROW), w));
        } else if (Trident.class.isAssignableFrom(clazz)) {
            return new CraftTrident(s, new EntityArrow(EntityTypes.of(EntityType.TRIDENT), w));
        } else if (AbstractArrow.class.isAssignableFrom(clazz)) {
            return new CraftArrow(s, new EntityArrow(EntityTypes.of(EntityType.ARROW), w));
        } else if (Item.class.isAssignableFrom(clazz)) {
            return new CraftItem(s, new EntityItem(EntityTypes.of(EntityType.DROPPED_ITEM), w));
        } else if (FallingBlock.class.isAssignableFrom(clazz)) {
            return new CraftFallingBlock(s, new EntityFallingBlock(EntityTypes.of(EntityType.FALLING_BLOCK), w));
        } else if (Boat.class.isAssignableFrom(clazz)) {
            return new CraftBoat(s, new EntityBoat(EntityTypes.of(EntityType.BOAT), w));
        }
        // Only the kinds above can be spawned, whereas CraftBukkit can create most entity classes.
        throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
    }

    @Override
    public FallingBlock spawnFallingBlock(Location location, BlockData data) {
        return spawn(location, FallingBlock.class, block -> ((CraftFallingBlock) block).setBlockData(data));
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        return spawn(location, Item.class, dropped -> {
            dropped.setItemStack(item);
            dropped.setPickupDelay(10);
        });
    }

    /** Drops the item a little off the point, as a block breaking does. */
    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        Location at = location.clone().add(mRandom.nextDouble() * 0.5 - 0.25, 0, mRandom.nextDouble() * 0.5 - 0.25);
        return dropItem(at, item);
    }

    /** Sounds are heard by clients only; they are not printed. */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    /** Sounds are heard by clients only; they are not printed. */
    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
    }

    /** Particles are drawn by clients only; they are not printed. */
    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
    }

    // ----- world state -----

    @Override
    public String getName() { return mName; }

    @Override
    public UUID getUID() { return mUid; }

    @Override
    public File getWorldFolder() { return mFolder; }

    @Override
    public Location getSpawnLocation() { return mSpawn.clone(); }

    @Override
    public boolean setSpawnLocation(Location location) {
        // The location's world is replaced with this one and true is returned, whereas CraftBukkit
        // returns false and keeps its spawn when the location lies in another world.
        mSpawn = location.clone();
        mSpawn.setWorld(this);
        return true;
    }

    /**
     * Only the flag is stored and nothing reads it, whereas CraftBukkit keeps or releases the
     * spawn chunks by it.
     */
    @Override
    public void setKeepSpawnInMemory(boolean keepLoaded) { mKeepSpawnInMemory = keepLoaded; }

    @Override
    public long getFullTime() { return mFullTime; }

    @Override
    public <T> T getGameRuleValue(GameRule<T> rule) {
        String value = mHandle.getGameRules().get(rule.getName());
        // A rule never set gives null here, whereas CraftBukkit's worlds hold every rule and give
        // its default value.
        if (value == null) {
            return null;
        }
        return rule.getType().cast(rule.getType() == Integer.class ? (Object) Integer.valueOf(value) : (Object) Boolean.valueOf(value));
    }

    @Override
    public <T> boolean setGameRule(GameRule<T> rule, T newValue) {
        mHandle.getGameRules().set(rule.getName(), String.valueOf(newValue));
        // True is returned for any rule, whereas CraftBukkit returns false for a rule name it does
        // not know.
        return true;
    }

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        mServer.getWorldMetadata().setMetadata(this, metadataKey, newMetadataValue);
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        return mServer.getWorldMetadata().getMetadata(this, metadataKey);
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        return mServer.getWorldMetadata().hasMetadata(this, metadataKey);
    }

    @Override
    public void removeMetadata(String metadataKey, Plugin owningPlugin) {
        mServer.getWorldMetadata().removeMetadata(this, metadataKey, owningPlugin);
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + mName + "}";
    }
}
