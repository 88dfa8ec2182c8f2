// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.block.CraftChest): a chest; its inventory is the placed chest's own.
package org.bukkit.craftbukkit.v1_16_R2.block;

import org.bukkit.block.Chest;
import org.bukkit.inventory.Inventory;

public class CraftChest extends CraftBlockState implements Chest {
    public CraftChest(CraftBlock block) {
        super(block);
    }

    @Override
    public Inventory getInventory() {
        return (Inventory) block.getWorld().getBlockEntity(block.getX(), block.getY(), block.getZ());
    }
}
