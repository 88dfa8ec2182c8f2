// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.Chunk): the NMS side of a CraftChunk.
package net.minecraft.server.v1_16_R2;

public class Chunk {
    public final World world;
    private final ChunkCoordIntPair mPos;

    public Chunk(World world, ChunkCoordIntPair pos) {
        this.world = world;
        mPos = pos;
    }

    public ChunkCoordIntPair getPos() {
        return mPos;
    }
}
