// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.EntitySpider): the NMS side of a spider.
package net.minecraft.server.v1_16_R2;

import org.bukkit.entity.EntityType;

public class EntitySpider extends EntityCreature {
    public EntitySpider(World world) {
        this(EntityTypes.of(EntityType.SPIDER), world);
    }

    protected EntitySpider(EntityTypes<?> type, World world) {
        super(type, world);
    }
}
