// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.EntityArrow): the NMS side of a arrow, spectral arrow or trident.
package net.minecraft.server.v1_16_R2;

import org.bukkit.craftbukkit.v1_16_R2.entity.CraftEntity;

public class EntityArrow extends Entity {
    public EntityArrow(EntityTypes<?> type, World world) {
        super(type, world);
    }

    @Override
    public CraftEntity getBukkitEntity() {
        return bukkitEntity;
    }

    @Override
    protected double gravity() {
        return 0.05;
    }
}
