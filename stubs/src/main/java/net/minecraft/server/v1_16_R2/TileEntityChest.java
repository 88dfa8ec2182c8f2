// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.TileEntityChest): a chest's items and the loot table that
// fills it when it is first opened.
package net.minecraft.server.v1_16_R2;

import org.bukkit.inventory.Inventory;
import org.bukkit.loot.LootTable;

public class TileEntityChest extends TileEntity {
    public final Inventory inventory;
    public LootTable lootTable;

    public TileEntityChest(Inventory inventory) {
        this.inventory = inventory;
    }
}
