// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.EntityCreature): a mob that may be restricted to an area;
// only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

import org.bukkit.craftbukkit.v1_16_R2.entity.CraftCreature;

public abstract class EntityCreature extends EntityInsentient {
    private BlockPosition mRestrictCenter;
    private float mRestrictRadius = -1.0F;

    protected EntityCreature(EntityTypes<?> type, World world) {
        super(type, world);
    }

    @Override
    public CraftCreature getBukkitEntity() {
        return (CraftCreature) bukkitEntity;
    }

    /** Whether the position lies inside the restriction (always, with none). */
    public boolean a(BlockPosition pos) {
        if (mRestrictRadius < 0 || mRestrictCenter == null) {
            return true;
        }
        double dx = pos.getX() - mRestrictCenter.getX(), dy = pos.getY() - mRestrictCenter.getY(), dz = pos.getZ() - mRestrictCenter.getZ();
        return dx * dx + dy * dy + dz * dz < mRestrictRadius * mRestrictRadius;
    }

    public boolean ev() {
        return mRestrictRadius >= 0 && mRestrictCenter != null;
    }

    public BlockPosition getRestrictCenter() {
        return mRestrictCenter;
    }

    public void a(BlockPosition center, int radius) {
        mRestrictCenter = center;
        mRestrictRadius = radius;
    }
}
