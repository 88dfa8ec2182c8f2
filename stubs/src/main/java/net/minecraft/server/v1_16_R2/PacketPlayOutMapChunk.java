// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.PacketPlayOutMapChunk): a chunk sent to a client.
package net.minecraft.server.v1_16_R2;

public class PacketPlayOutMapChunk implements Packet<PacketListenerPlayOut> {
    private final int mChunkX;
    private final int mChunkZ;
    private final int mSectionMask;

    /**
     * Keeps only coordinates and mask, unlike the real packet's block data.
     */
    public PacketPlayOutMapChunk(Chunk chunk, int sectionMask) {
        mChunkX = chunk.getPos().x;
        mChunkZ = chunk.getPos().z;
        mSectionMask = sectionMask;
    }

    @Override
    public String toString() {
        return "PacketPlayOutMapChunk[" + mChunkX + "," + mChunkZ + " sections=" + Integer.toBinaryString(mSectionMask) + "]";
    }
}
