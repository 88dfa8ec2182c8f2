// Stand-in for the Bukkit API (org.bukkit.event.world.LootGenerateEvent): only the members this plug-in (or the stand-in server) calls.
package org.bukkit.event.world;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.World;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.loot.LootContext;
import org.bukkit.loot.LootTable;

/** A loot table fills a container (or is rolled by a plug-in). */
public class LootGenerateEvent extends WorldEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private boolean cancel = false;
    private final InventoryHolder inventoryHolder;
    private final LootTable lootTable;
    private final LootContext lootContext;
    private final List<ItemStack> loot;
    private final boolean plugin;

    /**
     * Bukkit's constructor also takes a nullable Entity between the world and the inventory
     * holder, and the event has getEntity; this stub has neither, so calls built against it differ
     * from the real signature.
     */
    public LootGenerateEvent(World world, InventoryHolder inventoryHolder, LootTable lootTable,
                             LootContext lootContext, List<ItemStack> items, boolean plugin) {
        super(world);
        this.inventoryHolder = inventoryHolder;
        this.lootTable = lootTable;
        this.lootContext = lootContext;
        this.loot = items;
        this.plugin = plugin;
    }

    public InventoryHolder getInventoryHolder() {
        return inventoryHolder;
    }

    public LootTable getLootTable() {
        return lootTable;
    }

    public LootContext getLootContext() {
        return lootContext;
    }

    public void setLoot(Collection<ItemStack> loot) {
        this.loot.clear();
        if (loot != null) {
            this.loot.addAll(loot);
        }
    }

    public List<ItemStack> getLoot() {
        return loot;
    }

    public boolean isPlugin() {
        return plugin;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
