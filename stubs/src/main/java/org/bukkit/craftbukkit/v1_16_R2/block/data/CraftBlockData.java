// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.block.data.CraftBlockData): a block's data, here its material.
package org.bukkit.craftbukkit.v1_16_R2.block.data;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class CraftBlockData implements BlockData {
    /**
     * Material only, while CraftBukkit block data also holds states such as facing or waterlogged.
     */
    private final Material mMaterial;

    public CraftBlockData(Material material) {
        mMaterial = material;
    }

    @Override
    public Material getMaterial() { return mMaterial; }

    @Override
    public BlockData clone() { return new CraftBlockData(mMaterial); }

    @Override
    public boolean equals(Object obj) { return obj instanceof CraftBlockData && ((CraftBlockData) obj).mMaterial == mMaterial; }

    @Override
    public int hashCode() { return mMaterial.hashCode(); }

    @Override
    public String toString() { return "CraftBlockData{" + mMaterial + "}"; }
}
