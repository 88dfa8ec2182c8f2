// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.entity.CraftCreature): a creature.
package org.bukkit.craftbukkit.v1_16_R2.entity;

import net.minecraft.server.v1_16_R2.EntityCreature;

import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.entity.Creature;
import org.bukkit.entity.EntityType;

public abstract class CraftCreature extends CraftMob implements Creature {
    protected CraftCreature(CraftServer server, EntityCreature entity, EntityType type) {
        super(server, entity, type);
    }

    @Override
    public EntityCreature getHandle() {
        return (EntityCreature) entity;
    }
}
