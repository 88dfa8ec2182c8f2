// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.EntityCaveSpider): the NMS side of a cave_spider.
package net.minecraft.server.v1_16_R2;

import org.bukkit.entity.EntityType;

public class EntityCaveSpider extends EntitySpider {
    public EntityCaveSpider(World world) {
        super(EntityTypes.of(EntityType.CAVE_SPIDER), world);
    }
}
