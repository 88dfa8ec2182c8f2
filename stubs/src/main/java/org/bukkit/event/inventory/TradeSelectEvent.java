// Stand-in for the Bukkit API (org.bukkit.event.inventory.TradeSelectEvent): only the members this plug-in (or the stand-in server) calls.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;

/** A player picks a trade (by its index) in a merchant's window. */
public class TradeSelectEvent extends InventoryInteractEvent {
    private static final HandlerList handlers = new HandlerList();
    private final int index;

    public TradeSelectEvent(InventoryView transaction, int newIndex) {
        super(transaction);
        this.index = newIndex;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public MerchantInventory getInventory() {
        return (MerchantInventory) super.getInventory();
    }

    public Merchant getMerchant() {
        return getInventory().getMerchant();
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
