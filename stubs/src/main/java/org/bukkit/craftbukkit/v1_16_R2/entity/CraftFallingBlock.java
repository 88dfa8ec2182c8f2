// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.entity.CraftFallingBlock): a falling block.
package org.bukkit.craftbukkit.v1_16_R2.entity;

import net.minecraft.server.v1_16_R2.EntityFallingBlock;

import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;

public class CraftFallingBlock extends CraftEntity implements FallingBlock {
    private BlockData mData;
    private boolean mDropItem = true;
    private boolean mHurtEntities;

    public CraftFallingBlock(CraftServer server, EntityFallingBlock entity) {
        super(server, entity, EntityType.FALLING_BLOCK);
    }

    /** Stand-in only: set when the world spawns it. */
    public void setBlockData(BlockData data) { mData = data; }

    @Override
    public void setDropItem(boolean drop) { mDropItem = drop; }

    @Override
    public void setHurtEntities(boolean hurtEntities) { mHurtEntities = hurtEntities; }
}
