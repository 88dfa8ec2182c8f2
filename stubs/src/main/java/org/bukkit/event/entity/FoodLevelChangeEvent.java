// Stand-in for the Bukkit API (org.bukkit.event.entity.FoodLevelChangeEvent): only the members this plug-in (or the stand-in server) calls.
package org.bukkit.event.entity;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class FoodLevelChangeEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private boolean cancel = false;
    /**
     * Final with no setter in this stub; Bukkit's event has setFoodLevel, which clamps the value
     * to 0 through 20.
     */
    private final int level;
    private final ItemStack item;

    public FoodLevelChangeEvent(HumanEntity what, int level) {
        this(what, level, null);
    }

    public FoodLevelChangeEvent(HumanEntity what, int level, ItemStack item) {
        super(what);
        this.level = level;
        this.item = item;
    }

    @Override
    public HumanEntity getEntity() {
        return (HumanEntity) entity;
    }

    public ItemStack getItem() {
        return item == null ? null : item.clone();
    }

    public int getFoodLevel() {
        return level;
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
