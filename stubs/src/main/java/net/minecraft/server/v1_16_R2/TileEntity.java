// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.TileEntity): the data a block keeps besides its type.
package net.minecraft.server.v1_16_R2;

public abstract class TileEntity {
}
