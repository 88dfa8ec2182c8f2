// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.entity.CraftMob): a mob, whose target is its NMS goal target.
package org.bukkit.craftbukkit.v1_16_R2.entity;

import net.minecraft.server.v1_16_R2.EntityInsentient;
import net.minecraft.server.v1_16_R2.EntityLiving;

import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.loot.LootTable;

public abstract class CraftMob extends CraftLivingEntity implements Mob {
    /**
     * The loot table is kept in this field, so it is null until set; CraftBukkit keeps it on the
     * NMS mob, which falls back to the entity type's default table.
     */
    private LootTable mLootTable;

    protected CraftMob(CraftServer server, EntityInsentient entity, EntityType type) {
        super(server, entity, type);
    }

    @Override
    public EntityInsentient getHandle() {
        return (EntityInsentient) entity;
    }

    @Override
    public void setLootTable(LootTable table) { mLootTable = table; }

    @Override
    public LootTable getLootTable() { return mLootTable; }

    @Override
    public void setTarget(LivingEntity target) {
        EntityLiving handle = target == null ? null : ((CraftLivingEntity) target).getHandle();
        getHandle().setGoalTarget(handle, EntityTargetEvent.TargetReason.CUSTOM, false);
    }

    @Override
    public LivingEntity getTarget() {
        EntityLiving target = getHandle().getGoalTarget();
        return target == null ? null : target.getBukkitEntity();
    }
}
