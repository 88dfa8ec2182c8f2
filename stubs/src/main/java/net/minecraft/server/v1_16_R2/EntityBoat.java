// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.EntityBoat): the NMS side of a boat.
package net.minecraft.server.v1_16_R2;

import org.bukkit.craftbukkit.v1_16_R2.entity.CraftEntity;

public class EntityBoat extends Entity {
    public EntityBoat(EntityTypes<?> type, World world) {
        super(type, world);
    }

    @Override
    public CraftEntity getBukkitEntity() {
        return bukkitEntity;
    }
}
