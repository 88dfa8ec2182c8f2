/*
 * Rewrites generated container loot. Each stack carrying a "lootName" NBT string is replaced by a
 * fresh stack of the RPG item registered under that name, keeping the original amount. Untagged
 * stacks, and names the item manager can't resolve, pass through unchanged. After the new list is
 * set on the event, the loot chest at the loot context's location, if one is registered, is
 * flagged as looted.
 */
package me.Ralvimex.items.loot;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.items.ItemManager;
import me.Ralvimex.items.types.RPGItem;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.ItemStack;

public class LootListener implements Listener {
    private Core mPlugin;

    public LootListener(Core plugin) {
        mPlugin = plugin;
    }

    @EventHandler
    public void onLootGenerate(LootGenerateEvent event) {
        List<ItemStack> originalLoot = event.getLoot();
        List<ItemStack> newLoot = new ArrayList<>();

        ItemManager itemManager = mPlugin.mItemManager;
        Iterator<ItemStack> iterator = originalLoot.iterator();
        while(iterator.hasNext()) {
            ItemStack item = iterator.next();
            NBTItem nbtItem = new NBTItem(item);
            if(nbtItem.hasKey("lootName")) {
                String lootItemName = nbtItem.getString("lootName");
                RPGItem rpgItem    = itemManager.getItem(lootItemName);
                if(rpgItem != null) {
                    ItemStack rpgItemStack = rpgItem.getItemStack();
                    // The item manager's stack takes the placeholder's count, so a stack of 3
                    // tagged items becomes 3 RPG items.
                    rpgItemStack.setAmount(item.getAmount());
                    newLoot.add(rpgItemStack);
                } else {
                    newLoot.add(item);
                }
            } else {
                newLoot.add(item);
            }
        }

        event.setLoot(newLoot);

        LootChest chest = mPlugin.mLootChestManager.getLootChest(event.getLootContext().getLocation());
        if(chest != null) {
            chest.mLooted = true;
        }
    }
}
