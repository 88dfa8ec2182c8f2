// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.EntityFallingBlock): the NMS side of a falling block.
package net.minecraft.server.v1_16_R2;

import org.bukkit.craftbukkit.v1_16_R2.entity.CraftEntity;

public class EntityFallingBlock extends Entity {
    public EntityFallingBlock(EntityTypes<?> type, World world) {
        super(type, world);
    }

    @Override
    public CraftEntity getBukkitEntity() {
        return bukkitEntity;
    }
}
