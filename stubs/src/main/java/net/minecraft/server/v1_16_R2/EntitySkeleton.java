// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.EntitySkeleton): the NMS side of a skeleton.
package net.minecraft.server.v1_16_R2;

import org.bukkit.entity.EntityType;

public class EntitySkeleton extends EntityCreature {
    public EntitySkeleton(World world) {
        this(EntityTypes.of(EntityType.SKELETON), world);
    }

    protected EntitySkeleton(EntityTypes<?> type, World world) {
        super(type, world);
    }
}
