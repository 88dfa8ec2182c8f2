// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.entity.CraftMonster): a hostile creature.
package org.bukkit.craftbukkit.v1_16_R2.entity;

import net.minecraft.server.v1_16_R2.EntityCreature;

import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;

public abstract class CraftMonster extends CraftCreature implements Monster {
    protected CraftMonster(CraftServer server, EntityCreature entity, EntityType type) {
        super(server, entity, type);
    }
}
