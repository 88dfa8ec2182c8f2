// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.Entity): holds an entity's id, position, rotation and motion
// (the one place they live); only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftEntity;
import org.bukkit.scoreboard.Team;

public abstract class Entity {
    private static int entityCount = 1;

    private final int mId = entityCount++;
    private final EntityTypes<?> mType;
    protected UUID uniqueID = UUID.randomUUID();
    public World world;
    private double mLocX, mLocY, mLocZ;
    public float yaw;
    public float pitch;
    private Vec3D mMot = Vec3D.ORIGIN;
    /** Where the entity rests when no block lies under it (the world is not generated). */
    private double mRestY;
    public boolean onGround;
    public boolean dead;
    public CraftEntity bukkitEntity;

    protected Entity(EntityTypes<?> type, World world) {
        mType = type;
        this.world = world;
    }

    public abstract CraftEntity getBukkitEntity();

    public int getId() { return mId; }
    public UUID getUniqueID() { return uniqueID; }
    public EntityTypes<?> getEntityType() { return mType; }
    public World getWorld() { return world; }
    public double locX() { return mLocX; }
    public double locY() { return mLocY; }
    public double locZ() { return mLocZ; }
    public Vec3D getPositionVector() { return new Vec3D(mLocX, mLocY, mLocZ); }
    public Vec3D getMot() { return mMot; }
    public void setMot(Vec3D mot) { mMot = mot; }
    public float getWidth() { return mType.width; }
    public float getHeight() { return mType.height; }
    public float getHeadHeight() { return getHeight() * 0.85F; }
    public double getHeadY() { return mLocY + getHeadHeight(); }
    public BlockPosition getChunkCoordinates() { return new BlockPosition(mLocX, mLocY, mLocZ); }
    public boolean isAlive() { return !dead; }
    public boolean isSpectator() { return false; }

    public AxisAlignedBB getBoundingBox() {
        double w = getWidth() / 2.0;
        return new AxisAlignedBB(mLocX - w, mLocY, mLocZ - w, mLocX + w, mLocY + getHeight(), mLocZ + w);
    }

    /** Moves the entity without physics (spawn, teleport, walking); it rests at this height. */
    public void setLocation(double x, double y, double z, float yaw, float pitch) {
        setPosition(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public void setPosition(double x, double y, double z) {
        mLocX = x;
        mLocY = y;
        mLocZ = z;
        mRestY = y;
    }

    /** Squared distance to the point. */
    public double h(double x, double y, double z) {
        double dx = mLocX - x, dy = mLocY - y, dz = mLocZ - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Squared distance to the entity. */
    public double h(Entity other) {
        return h(other.locX(), other.locY(), other.locZ());
    }

    /** Whether both are on the same scoreboard team. */
    public boolean r(Entity other) {
        Team team = teamOf(this);
        return team != null && team.equals(teamOf(other));
    }

    private static Team teamOf(Entity entity) {
        return Bukkit.getScoreboardManager().getMainScoreboard().getEntryTeam(entity.getBukkitEntity().getScoreboardEntry());
    }

    public boolean isNoGravity() {
        return !getBukkitEntity().hasGravity();
    }

    protected double gravity() {
        return 0.08;
    }

    /** One tick: the entity moves by its motion, falls unless gravity is off, and rests on the block under it. */
    public void tick() {
        double mx = mMot.x, my = mMot.y, mz = mMot.z;
        boolean gravity = !isNoGravity();
        if (mx == 0 && my == 0 && mz == 0 && (!gravity || onGround)) {
            return;
        }
        if (gravity) {
            my -= gravity();
        }
        double floor = world.getWorld().getFloor(mLocX, mLocY, mLocZ, mRestY);
        mLocX += mx;
        mLocZ += mz;
        mLocY += my;
        onGround = gravity && mLocY <= floor;
        if (onGround) {
            mLocY = floor;
            my = 0;
        }
        double drag = onGround ? 0.546 : 0.91;
        mx *= drag;
        mz *= drag;
        my *= 0.98;
        mMot = new Vec3D(Math.abs(mx) < 0.003 ? 0 : mx, Math.abs(my) < 0.003 && !gravity ? 0 : my, Math.abs(mz) < 0.003 ? 0 : mz);
    }

    public void die() {
        dead = true;
    }
}
