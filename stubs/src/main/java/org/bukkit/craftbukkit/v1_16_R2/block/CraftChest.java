// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.block.CraftChest): a chest; its inventory is the placed
// chest's own. A loot table set on it (written by update) fills it when a player first opens it.
package org.bukkit.craftbukkit.v1_16_R2.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.server.v1_16_R2.TileEntityChest;

import org.bukkit.block.Chest;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.loot.LootContext;
import org.bukkit.loot.LootTable;

public class CraftChest extends CraftBlockState implements Chest {
    private LootTable mLootTable;

    public CraftChest(CraftBlock block) {
        super(block);
        TileEntityChest tile = tile();
        mLootTable = tile == null ? null : tile.lootTable;
    }

    private TileEntityChest tile() {
        return (TileEntityChest) block.getWorld().getBlockEntity(block.getX(), block.getY(), block.getZ());
    }

    /**
     * Always this chest's own slots, while CraftBukkit gives the joined inventory when two chests
     * form a double chest.
     */
    @Override
    public Inventory getInventory() { return tile().inventory; }

    @Override
    public void setLootTable(LootTable table) { mLootTable = table; }

    @Override
    public LootTable getLootTable() { return mLootTable; }

    @Override
    protected void applyTo() {
        tile().lootTable = mLootTable;
    }

    /** Stand-in only (what opening does): fills the chest from its loot table, once; LootGenerateEvent may change or cancel it. */
    public void unpackLoot() {
        TileEntityChest tile = tile();
        if (tile == null || tile.lootTable == null) {
            return;
        }
        LootTable table = tile.lootTable;
        tile.lootTable = null;
        LootContext context = new LootContext.Builder(getLocation()).build();
        List<ItemStack> loot = new ArrayList<>(table.populateLoot(new Random(), context));
        LootGenerateEvent event = new LootGenerateEvent(getWorld(), this, table, context, loot, false);
        block.getWorld().getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        Random random = block.getWorld().random();
        for (ItemStack item : event.getLoot()) {
            List<Integer> empty = new ArrayList<>();
            for (int slot = 0; slot < tile.inventory.getSize(); slot++) {
                ItemStack there = tile.inventory.getItem(slot);
                if (there == null || there.getType().isAir()) {
                    empty.add(slot);
                }
            }
            if (empty.isEmpty()) {
                break;
            }
            // Each item goes whole into one random empty slot, while the server's chest filling
            // also splits stacks over empty slots.
            tile.inventory.setItem(empty.get(random.nextInt(empty.size())), item);
        }
    }
}
