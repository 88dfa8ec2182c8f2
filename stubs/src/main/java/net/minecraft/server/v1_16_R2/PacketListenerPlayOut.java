// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.PacketListenerPlayOut): the client side that play packets address.
package net.minecraft.server.v1_16_R2;

public interface PacketListenerPlayOut {
}
