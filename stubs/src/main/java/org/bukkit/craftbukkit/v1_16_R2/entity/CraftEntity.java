// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.entity.CraftEntity): the Bukkit face of an NMS entity. Position,
// rotation and motion live in the handle; the Bukkit-only state (name, tags, passengers, flags) lives here.
package org.bukkit.craftbukkit.v1_16_R2.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.v1_16_R2.Vec3D;

import org.bukkit.Chunk;
import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.craftbukkit.v1_16_R2.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;
import org.spigotmc.event.entity.EntityDismountEvent;

public abstract class CraftEntity implements Entity {
    protected final CraftServer server;
    protected final net.minecraft.server.v1_16_R2.Entity entity;
    private final EntityType mType;
    private final Set<String> mTags = new LinkedHashSet<>();
    private final List<CraftEntity> mPassengers = new ArrayList<>();
    private CraftEntity mVehicle;
    private String mCustomName;
    private boolean mCustomNameVisible;
    private boolean mGlowing;
    private boolean mInvulnerable;
    private boolean mSilent;
    private boolean mGravity = true;
    private boolean mPersistent = true;
    private boolean mValid;

    protected CraftEntity(CraftServer server, net.minecraft.server.v1_16_R2.Entity entity, EntityType type) {
        this.server = server;
        this.entity = entity;
        mType = type;
        entity.bukkitEntity = this;
    }

    public net.minecraft.server.v1_16_R2.Entity getHandle() {
        return entity;
    }

    /** Stand-in only: the world keeps the entity from now on (false once removed). */
    public void setValid(boolean valid) {
        mValid = valid;
    }

    /** The name of this entity on a scoreboard: a player's name, else the UUID. */
    public String getScoreboardEntry() {
        return getUniqueId().toString();
    }

    @Override
    public Location getLocation() {
        return new Location(getWorld(), entity.locX(), entity.locY(), entity.locZ(), entity.yaw, entity.pitch);
    }

    @Override
    public void setVelocity(Vector velocity) {
        entity.setMot(new Vec3D(velocity.getX(), velocity.getY(), velocity.getZ()));
        entity.onGround = false;
    }

    @Override
    public Vector getVelocity() {
        Vec3D mot = entity.getMot();
        return new Vector(mot.x, mot.y, mot.z);
    }

    @Override
    public double getHeight() { return entity.getHeight(); }

    @Override
    public double getWidth() { return entity.getWidth(); }

    @Override
    public BoundingBox getBoundingBox() {
        net.minecraft.server.v1_16_R2.AxisAlignedBB box = entity.getBoundingBox();
        return new BoundingBox(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
    }

    @Override
    public boolean isOnGround() { return entity.onGround; }

    @Override
    public CraftWorld getWorld() { return entity.getWorld().getWorld(); }

    @Override
    public Chunk getChunk() { return getWorld().getChunkAt(getLocation()); }

    /**
     * Stores the angles as given, so a yaw of 270 reads back as 270. CraftBukkit first wraps yaw
     * into -180..180, clamps pitch to -90..90 and turns the head too, so there 270 reads back as
     * -90.
     */
    @Override
    public void setRotation(float yaw, float pitch) {
        entity.yaw = yaw;
        entity.pitch = pitch;
    }

    @Override
    public boolean teleport(Location location) {
        if (entity.dead || !mPassengers.isEmpty() || location.getWorld() == null) {
            return false;
        }
        leaveVehicle();
        CraftWorld to = (CraftWorld) location.getWorld();
        if (to != getWorld()) {
            getWorld().removeEntity(this);
            entity.world = to.getHandle();
            to.addEntity(this);
        }
        entity.setLocation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        entity.onGround = false;
        return true;
    }

    /**
     * Teleports at once and returns an already finished future. Paper's version loads the target
     * chunk first, so its future may complete on a later tick.
     */
    @Override
    public CompletableFuture<Boolean> teleportAsync(Location loc) {
        return CompletableFuture.completedFuture(teleport(loc));
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> found = new ArrayList<>(getWorld().getNearbyEntities(getBoundingBox().expand(x, y, z)));
        found.remove(this);
        return found;
    }

    @Override
    public int getEntityId() { return entity.getId(); }

    @Override
    /** Nothing burns in the stand-in (no fire), so an entity is never on fire. */
    public int getFireTicks() { return 0; }

    @Override
    public void remove() {
        if (entity.dead && !mValid) {
            return;
        }
        eject();
        leaveVehicle();
        entity.die();
        getWorld().removeEntity(this);
    }

    @Override
    public boolean isDead() { return !entity.isAlive(); }

    @Override
    public boolean isValid() { return entity.isAlive() && mValid; }

    @Override
    public List<Entity> getPassengers() { return new ArrayList<>(mPassengers); }

    @Override
    public boolean addPassenger(Entity passenger) {
        CraftEntity rider = (CraftEntity) passenger;
        if (rider == this || mPassengers.contains(rider) || rider.getWorld() != getWorld()) {
            return false;
        }
        rider.leaveVehicle();
        mPassengers.add(rider);
        rider.mVehicle = this;
        rider.followVehicle();
        return true;
    }

    @Override
    public boolean eject() {
        boolean any = false;
        for (CraftEntity rider : new ArrayList<>(mPassengers)) {
            any |= rider.leaveVehicle();
        }
        return any;
    }

    @Override
    public Entity getVehicle() { return mVehicle; }

    /** Gets off the vehicle, onto its spot; VehicleExitEvent (vehicles only) and EntityDismountEvent may keep it seated. */
    @Override
    public boolean leaveVehicle() {
        if (mVehicle == null) {
            return false;
        }
        // As CraftBukkit's stopRiding: the rider has no vehicle while the events run, and gets it back if they cancel.
        CraftEntity vehicle = mVehicle;
        mVehicle = null;
        boolean mayStay = mValid && vehicle.mValid;
        if (vehicle instanceof Vehicle && this instanceof LivingEntity) {
            VehicleExitEvent exit = new VehicleExitEvent((Vehicle) vehicle, (LivingEntity) this);
            server.getPluginManager().callEvent(exit);
            if (exit.isCancelled() && mayStay) {
                mVehicle = vehicle;
                return false;
            }
        }
        EntityDismountEvent event = new EntityDismountEvent(this, vehicle);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() && mayStay) {
            mVehicle = vehicle;
            return false;
        }
        vehicle.mPassengers.remove(this);
        entity.setPosition(vehicle.entity.locX(), vehicle.entity.locY(), vehicle.entity.locZ());
        return true;
    }

    /** Stand-in only: a rider sits on its vehicle (called when it mounts and each tick). */
    public void followVehicle() {
        if (mVehicle != null) {
            net.minecraft.server.v1_16_R2.Entity seat = mVehicle.entity;
            entity.setPosition(seat.locX(), seat.locY() + seat.getHeight() * 0.75, seat.locZ());
        }
    }

    @Override
    public String getCustomName() { return mCustomName; }

    @Override
    public void setCustomName(String name) { mCustomName = name; }

    @Override
    public void setCustomNameVisible(boolean flag) { mCustomNameVisible = flag; }

    @Override
    public void setGlowing(boolean flag) { mGlowing = flag; }

    @Override
    public boolean isGlowing() { return mGlowing; }

    @Override
    public void setInvulnerable(boolean flag) { mInvulnerable = flag; }

    @Override
    public boolean isInvulnerable() { return mInvulnerable; }

    @Override
    public void setSilent(boolean flag) { mSilent = flag; }

    @Override
    public void setPersistent(boolean persistent) { mPersistent = persistent; }

    @Override
    public boolean hasGravity() { return mGravity; }

    @Override
    public void setGravity(boolean gravity) { mGravity = gravity; }

    @Override
    public Set<String> getScoreboardTags() { return mTags; }

    @Override
    public boolean addScoreboardTag(String tag) { return mTags.size() < 1024 && mTags.add(tag); }

    @Override
    public boolean removeScoreboardTag(String tag) { return mTags.remove(tag); }

    @Override
    public EntityType getType() { return mType; }

    @Override
    public UUID getUniqueId() { return entity.getUniqueID(); }

    /** Entity effects are animations the clients see; nothing is shown here. */
    @Override
    public void playEffect(EntityEffect type) {
    }

    /**
     * Without a custom name the name is built from the type constant, so CAVE_SPIDER gives "Cave
     * spider". CraftBukkit instead returns the entity's translated name, "Cave Spider".
     */
    @Override
    public String getName() {
        return mCustomName != null ? mCustomName : mType.name().charAt(0) + mType.name().substring(1).toLowerCase().replace('_', ' ');
    }

    /** Messages to a non-player entity go nowhere, as on a server. */
    @Override
    public void sendMessage(String message) {
    }

    @Override
    public boolean isOp() { return false; }

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        server.getEntityMetadata().setMetadata(this, metadataKey, newMetadataValue);
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        return server.getEntityMetadata().getMetadata(this, metadataKey);
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        return server.getEntityMetadata().hasMetadata(this, metadataKey);
    }

    @Override
    public void removeMetadata(String metadataKey, Plugin owningPlugin) {
        server.getEntityMetadata().removeMetadata(this, metadataKey, owningPlugin);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CraftEntity && ((CraftEntity) obj).getEntityId() == getEntityId();
    }

    @Override
    public int hashCode() {
        return 29 * 7 + getEntityId();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + getEntityId() + ",uuid=" + getUniqueId() + "}";
    }
}
