// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.entity.CraftArmorStand): an armour stand; visible means not invisible.
package org.bukkit.craftbukkit.v1_16_R2.entity;

import net.minecraft.server.v1_16_R2.EntityArmorStand;

import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

public class CraftArmorStand extends CraftLivingEntity implements ArmorStand {
    private boolean mSmall;
    private boolean mMarker;

    public CraftArmorStand(CraftServer server, EntityArmorStand entity) {
        super(server, entity, EntityType.ARMOR_STAND);
    }

    @Override
    public boolean isVisible() { return !isInvisible(); }

    @Override
    public void setVisible(boolean visible) { setInvisible(!visible); }

    @Override
    public boolean isSmall() { return mSmall; }

    @Override
    public void setSmall(boolean small) { mSmall = small; }

    @Override
    public boolean isMarker() { return mMarker; }

    /**
     * Here the marker is only a flag. CraftBukkit also shrinks a marker's hitbox to nothing, which
     * getBoundingBox here won't show.
     */
    @Override
    public void setMarker(boolean marker) { mMarker = marker; }
}
