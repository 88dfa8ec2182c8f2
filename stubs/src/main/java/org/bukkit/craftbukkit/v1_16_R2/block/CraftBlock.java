// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.block.CraftBlock): a position in a world; what is there is
// read from and written to the world.
package org.bukkit.craftbukkit.v1_16_R2.block;

import java.util.List;

import net.minecraft.server.v1_16_R2.TileEntity;
import net.minecraft.server.v1_16_R2.TileEntityChest;
import net.minecraft.server.v1_16_R2.TileEntityCommand;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_16_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R2.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_16_R2.inventory.CraftInventoryCustom;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.BoundingBox;

public class CraftBlock implements Block {
    private final CraftWorld mWorld;
    private final int mX;
    private final int mY;
    private final int mZ;

    public CraftBlock(CraftWorld world, int x, int y, int z) {
        mWorld = world;
        mX = x;
        mY = y;
        mZ = z;
    }

    /** The block entity a new block of the type starts with: a chest's empty inventory, a command block's empty command. */
    public static TileEntity newBlockEntity(CraftWorld world, int x, int y, int z, Material type) {
        if (isChest(type)) {
            return new TileEntityChest(new CraftInventoryCustom(new CraftChest(new CraftBlock(world, x, y, z)), 27, "Chest"));
        }
        return isCommandBlock(type) ? new TileEntityCommand() : null;
    }

    static boolean isChest(Material type) {
        return type != null && (type.name().equals("CHEST") || type.name().equals("TRAPPED_CHEST"));
    }

    static boolean isCommandBlock(Material type) {
        return type != null && type.name().endsWith("COMMAND_BLOCK");
    }

    @Override
    public CraftWorld getWorld() { return mWorld; }

    @Override
    public int getX() { return mX; }

    @Override
    public int getY() { return mY; }

    @Override
    public int getZ() { return mZ; }

    @Override
    public Location getLocation() { return new Location(mWorld, mX, mY, mZ); }

    @Override
    public Material getType() { return mWorld.getType(mX, mY, mZ); }

    @Override
    public void setType(Material type) { mWorld.setType(mX, mY, mZ, type); }

    @Override
    public BlockData getBlockData() { return new CraftBlockData(getType()); }

    /**
     * Keeps only the material and ignores applyPhysics, while CraftBukkit applies the full block
     * state and runs physics when asked.
     */
    @Override
    public void setBlockData(BlockData data, boolean applyPhysics) { setType(data.getMaterial()); }

    @Override
    public Block getRelative(int modX, int modY, int modZ) { return new CraftBlock(mWorld, mX + modX, mY + modY, mZ + modZ); }

    @Override
    public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }

    /** A snapshot: a chest, a command block, or a plain block state. */
    @Override
    public BlockState getState() {
        Material type = getType();
        if (isChest(type)) {
            return new CraftChest(this);
        }
        // Other types get a plain state here, while CraftBukkit gives many of them a state of
        // their own, such as furnaces or signs.
        return isCommandBlock(type) ? new CraftCommandBlock(this) : new CraftBlockState(this);
    }

    /**
     * Taken from Material.isSolid, while CraftBukkit checks whether the block's collision shape is
     * empty.
     */
    @Override
    public boolean isPassable() { return !getType().isSolid(); }

    @Override
    public boolean isLiquid() { return getType().name().equals("WATER") || getType().name().equals("LAVA"); }

    /** A full cube, or an empty box at the corner for air. */
    @Override
    public BoundingBox getBoundingBox() {
        // Every non-air block is a full cube here, while CraftBukkit uses the block's real shape,
        // so slabs and fences differ.
        return getType().isAir() ? new BoundingBox(mX, mY, mZ, mX, mY, mZ) : new BoundingBox(mX, mY, mZ, mX + 1, mY + 1, mZ + 1);
    }

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        mWorld.getServer().getBlockMetadata().setMetadata(this, metadataKey, newMetadataValue);
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        return mWorld.getServer().getBlockMetadata().getMetadata(this, metadataKey);
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        return mWorld.getServer().getBlockMetadata().hasMetadata(this, metadataKey);
    }

    @Override
    public void removeMetadata(String metadataKey, Plugin owningPlugin) {
        mWorld.getServer().getBlockMetadata().removeMetadata(this, metadataKey, owningPlugin);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CraftBlock)) {
            return false;
        }
        CraftBlock other = (CraftBlock) obj;
        return mWorld == other.mWorld && mX == other.mX && mY == other.mY && mZ == other.mZ;
    }

    @Override
    public int hashCode() {
        return ((mY << 24) ^ (mX << 12) ^ mZ) ^ mWorld.hashCode();
    }

    @Override
    public String toString() {
        return "CraftBlock{world=" + mWorld.getName() + ",x=" + mX + ",y=" + mY + ",z=" + mZ + ",type=" + getType() + "}";
    }
}
