// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.EntityArmorStand): the NMS side of an armour stand.
package net.minecraft.server.v1_16_R2;

import org.bukkit.craftbukkit.v1_16_R2.entity.CraftArmorStand;
import org.bukkit.entity.EntityType;

public class EntityArmorStand extends EntityLiving {
    public EntityArmorStand(World world) {
        super(EntityTypes.of(EntityType.ARMOR_STAND), world);
    }

    @Override
    public CraftArmorStand getBukkitEntity() {
        return (CraftArmorStand) bukkitEntity;
    }

    @Override
    public float getWidth() {
        CraftArmorStand stand = getBukkitEntity();
        return stand.isMarker() ? 0 : stand.isSmall() ? super.getWidth() / 2 : super.getWidth();
    }

    @Override
    public float getHeight() {
        CraftArmorStand stand = getBukkitEntity();
        return stand.isMarker() ? 0 : stand.isSmall() ? super.getHeight() / 2 : super.getHeight();
    }
}
