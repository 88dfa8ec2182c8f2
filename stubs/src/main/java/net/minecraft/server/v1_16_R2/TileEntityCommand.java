// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.TileEntityCommand): a command block's command.
package net.minecraft.server.v1_16_R2;

public class TileEntityCommand extends TileEntity {
    public String command = "";
}
