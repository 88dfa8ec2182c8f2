// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.ChunkCoordIntPair): a chunk's coordinates.
package net.minecraft.server.v1_16_R2;

public class ChunkCoordIntPair {
    public final int x;
    public final int z;

    public ChunkCoordIntPair(int x, int z) {
        this.x = x;
        this.z = z;
    }
}
