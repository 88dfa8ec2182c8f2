// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.entity.CraftZombie): a zombie.
package org.bukkit.craftbukkit.v1_16_R2.entity;

import net.minecraft.server.v1_16_R2.EntityZombie;

import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Zombie;

public class CraftZombie extends CraftMonster implements Zombie {
    public CraftZombie(CraftServer server, EntityZombie entity) {
        this(server, entity, EntityType.ZOMBIE);
    }

    protected CraftZombie(CraftServer server, EntityZombie entity, EntityType type) {
        super(server, entity, type);
    }
}
