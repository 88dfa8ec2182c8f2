// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.entity.CraftBoat): a boat.
package org.bukkit.craftbukkit.v1_16_R2.entity;

import net.minecraft.server.v1_16_R2.EntityBoat;

import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.entity.Boat;
import org.bukkit.entity.EntityType;

public class CraftBoat extends CraftEntity implements Boat {
    public CraftBoat(CraftServer server, EntityBoat entity) {
        super(server, entity, EntityType.BOAT);
    }
}
