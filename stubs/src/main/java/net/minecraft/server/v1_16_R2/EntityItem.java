// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.EntityItem): the NMS side of a item on the ground.
package net.minecraft.server.v1_16_R2;

import org.bukkit.craftbukkit.v1_16_R2.entity.CraftEntity;

public class EntityItem extends Entity {
    public EntityItem(EntityTypes<?> type, World world) {
        super(type, world);
    }

    @Override
    public CraftEntity getBukkitEntity() {
        return bukkitEntity;
    }
}
