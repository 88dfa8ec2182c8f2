// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.Packet): a packet to a client.
package net.minecraft.server.v1_16_R2;

public interface Packet<T> {
}
