// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.entity.CraftItem): an item lying in the world. Players pick it up
// (CraftWorld.tick) once its pickup delay has run out.
package org.bukkit.craftbukkit.v1_16_R2.entity;

import net.minecraft.server.v1_16_R2.EntityItem;

import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class CraftItem extends CraftEntity implements Item {
    private ItemStack mItem;
    private int mPickupDelay;

    public CraftItem(CraftServer server, EntityItem entity) {
        super(server, entity, EntityType.DROPPED_ITEM);
    }

    @Override
    public ItemStack getItemStack() { return mItem; }

    @Override
    public void setItemStack(ItemStack stack) { mItem = stack == null ? null : stack.clone(); }

    @Override
    public int getPickupDelay() { return mPickupDelay; }

    @Override
    public void setPickupDelay(int delay) { mPickupDelay = Math.min(delay, Short.MAX_VALUE); }

    @Override
    public String getName() {
        return mItem == null ? super.getName() : mItem.getType().name();
    }
}
