// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.ItemStack): a view of a Bukkit item, only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

import org.bukkit.Material;

public final class ItemStack {
    private final org.bukkit.inventory.ItemStack mItem;

    public ItemStack(org.bukkit.inventory.ItemStack item) {
        mItem = item;
    }

    public boolean isEmpty() {
        return mItem == null || mItem.getType() == Material.AIR || mItem.getAmount() <= 0;
    }
}
