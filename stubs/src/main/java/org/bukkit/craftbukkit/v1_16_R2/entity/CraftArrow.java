// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.entity.CraftArrow): a arrow.
package org.bukkit.craftbukkit.v1_16_R2.entity;

import net.minecraft.server.v1_16_R2.EntityArrow;

import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;

public class CraftArrow extends CraftAbstractArrow implements Arrow {
    public CraftArrow(CraftServer server, EntityArrow entity) {
        super(server, entity, EntityType.ARROW);
    }
}
