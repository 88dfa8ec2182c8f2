// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.CraftChunk): a 16x16 column of a world.
package org.bukkit.craftbukkit.v1_16_R2;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.v1_16_R2.ChunkCoordIntPair;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class CraftChunk implements Chunk {
    private final CraftWorld mWorld;
    private final int mX;
    private final int mZ;
    private final net.minecraft.server.v1_16_R2.Chunk mHandle;
    private boolean mForceLoaded;

    public CraftChunk(CraftWorld world, int x, int z) {
        mWorld = world;
        mX = x;
        mZ = z;
        mHandle = new net.minecraft.server.v1_16_R2.Chunk(world.getHandle(), new ChunkCoordIntPair(x, z));
    }

    public net.minecraft.server.v1_16_R2.Chunk getHandle() { return mHandle; }

    @Override
    public int getX() { return mX; }

    @Override
    public int getZ() { return mZ; }

    @Override
    public World getWorld() { return mWorld; }

    @Override
    public Entity[] getEntities() {
        List<Entity> inside = new ArrayList<>();
        for (Entity entity : mWorld.getEntities()) {
            if (entity.getLocation().getBlockX() >> 4 == mX && entity.getLocation().getBlockZ() >> 4 == mZ) {
                inside.add(entity);
            }
        }
        return inside.toArray(new Entity[0]);
    }

    /** Chunks of a loaded world are all in memory. */
    @Override
    public boolean isLoaded() { return mWorld.getServer().getWorld(mWorld.getUID()) == mWorld; }

    /**
     * Only the flag is stored here; CraftBukkit instead calls the world's setChunkForceLoaded,
     * which actually keeps the chunk loaded.
     */
    @Override
    public void setForceLoaded(boolean forced) { mForceLoaded = forced; }
}
