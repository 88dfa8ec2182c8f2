// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.block.CraftCommandBlock): a command block's snapshot and its command.
package org.bukkit.craftbukkit.v1_16_R2.block;

import net.minecraft.server.v1_16_R2.TileEntityCommand;

import org.bukkit.block.CommandBlock;

public class CraftCommandBlock extends CraftBlockState implements CommandBlock {
    private String mCommand;

    public CraftCommandBlock(CraftBlock block) {
        super(block);
        mCommand = tile().command;
    }

    private TileEntityCommand tile() {
        return (TileEntityCommand) block.getWorld().getBlockEntity(block.getX(), block.getY(), block.getZ());
    }

    @Override
    public String getCommand() { return mCommand; }

    @Override
    public void setCommand(String command) { mCommand = command != null ? command : ""; }

    @Override
    protected void applyTo() {
        tile().command = mCommand;
    }
}
