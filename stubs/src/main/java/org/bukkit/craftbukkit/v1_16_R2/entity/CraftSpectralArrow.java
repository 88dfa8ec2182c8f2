// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.entity.CraftSpectralArrow): a spectral_arrow.
package org.bukkit.craftbukkit.v1_16_R2.entity;

import net.minecraft.server.v1_16_R2.EntityArrow;

import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.entity.EntityType;

public class CraftSpectralArrow extends CraftAbstractArrow implements SpectralArrow {
    public CraftSpectralArrow(CraftServer server, EntityArrow entity) {
        super(server, entity, EntityType.SPECTRAL_ARROW);
    }
}
