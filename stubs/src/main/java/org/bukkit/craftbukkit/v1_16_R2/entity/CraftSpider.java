// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.entity.CraftSpider): a spider.
package org.bukkit.craftbukkit.v1_16_R2.entity;

import net.minecraft.server.v1_16_R2.EntitySpider;

import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Spider;

public class CraftSpider extends CraftMonster implements Spider {
    public CraftSpider(CraftServer server, EntitySpider entity) {
        this(server, entity, EntityType.SPIDER);
    }

    protected CraftSpider(CraftServer server, EntitySpider entity, EntityType type) {
        super(server, entity, type);
    }
}
