// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.block.CraftCommandBlock): a command block's snapshot and its command.
package org.bukkit.craftbukkit.v1_16_R2.block;

import org.bukkit.block.CommandBlock;

public class CraftCommandBlock extends CraftBlockState implements CommandBlock {
    private String mCommand;

    public CraftCommandBlock(CraftBlock block) {
        super(block);
        Object data = block.getWorld().getBlockEntity(block.getX(), block.getY(), block.getZ());
        mCommand = data instanceof String ? (String) data : "";
    }

    @Override
    public String getCommand() { return mCommand; }

    @Override
    public void setCommand(String command) { mCommand = command != null ? command : ""; }

    @Override
    protected void applyTo() {
        block.getWorld().setBlockEntity(block.getX(), block.getY(), block.getZ(), mCommand);
    }
}
