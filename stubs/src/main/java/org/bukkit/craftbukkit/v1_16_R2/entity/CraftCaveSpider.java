// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.entity.CraftCaveSpider): a cave spider.
package org.bukkit.craftbukkit.v1_16_R2.entity;

import net.minecraft.server.v1_16_R2.EntityCaveSpider;

import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.entity.CaveSpider;
import org.bukkit.entity.EntityType;

public class CraftCaveSpider extends CraftSpider implements CaveSpider {
    public CraftCaveSpider(CraftServer server, EntityCaveSpider entity) {
        super(server, entity, EntityType.CAVE_SPIDER);
    }
}
