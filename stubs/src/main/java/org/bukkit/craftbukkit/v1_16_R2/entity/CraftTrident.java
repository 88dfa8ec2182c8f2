// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.entity.CraftTrident): a trident.
package org.bukkit.craftbukkit.v1_16_R2.entity;

import net.minecraft.server.v1_16_R2.EntityArrow;

import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.entity.Trident;
import org.bukkit.entity.EntityType;

public class CraftTrident extends CraftAbstractArrow implements Trident {
    public CraftTrident(CraftServer server, EntityArrow entity) {
        super(server, entity, EntityType.TRIDENT);
    }
}
