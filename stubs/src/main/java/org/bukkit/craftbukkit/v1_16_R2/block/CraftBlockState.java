// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.block.CraftBlockState): a snapshot of a block, written back by update().
package org.bukkit.craftbukkit.v1_16_R2.block;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public class CraftBlockState implements BlockState {
    protected final CraftBlock block;
    private final Material mType;

    public CraftBlockState(CraftBlock block) {
        this.block = block;
        mType = block.getType();
    }

    @Override
    public Block getBlock() { return block; }

    @Override
    public Material getType() { return mType; }

    @Override
    public World getWorld() { return block.getWorld(); }

    @Override
    public Location getLocation() { return block.getLocation(); }

    @Override
    public boolean update() { return update(false); }

    /** Writes the snapshot back; when the block has changed type, only with force (which sets the type again). */
    @Override
    public boolean update(boolean force) {
        if (block.getType() != mType) {
            if (!force) {
                return false;
            }
            block.setType(mType);
        }
        applyTo();
        return true;
    }

    /** Writes the snapshot's block-entity data to the world. */
    protected void applyTo() {
    }

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) { block.setMetadata(metadataKey, newMetadataValue); }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) { return block.getMetadata(metadataKey); }

    @Override
    public boolean hasMetadata(String metadataKey) { return block.hasMetadata(metadataKey); }

    @Override
    public void removeMetadata(String metadataKey, Plugin owningPlugin) { block.removeMetadata(metadataKey, owningPlugin); }
}
