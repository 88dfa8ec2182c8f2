// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.EntityVillager): the NMS side of a villager.
package net.minecraft.server.v1_16_R2;

import org.bukkit.entity.EntityType;

public class EntityVillager extends EntityCreature {
    public EntityVillager(World world) {
        this(EntityTypes.of(EntityType.VILLAGER), world);
    }

    protected EntityVillager(EntityTypes<?> type, World world) {
        super(type, world);
    }
}
