// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.entity.CraftSkeleton): a skeleton.
package org.bukkit.craftbukkit.v1_16_R2.entity;

import net.minecraft.server.v1_16_R2.EntitySkeleton;

import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Skeleton;

public class CraftSkeleton extends CraftMonster implements Skeleton {
    public CraftSkeleton(CraftServer server, EntitySkeleton entity) {
        this(server, entity, EntityType.SKELETON);
    }

    protected CraftSkeleton(CraftServer server, EntitySkeleton entity, EntityType type) {
        super(server, entity, type);
    }
}
