// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.EntityZombie): the NMS side of a zombie.
package net.minecraft.server.v1_16_R2;

import org.bukkit.entity.EntityType;

public class EntityZombie extends EntityCreature {
    public EntityZombie(World world) {
        this(EntityTypes.of(EntityType.ZOMBIE), world);
    }

    protected EntityZombie(EntityTypes<?> type, World world) {
        super(type, world);
    }
}
