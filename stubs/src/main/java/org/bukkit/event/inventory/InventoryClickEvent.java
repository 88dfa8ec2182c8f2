// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryClickEvent): only the members this plug-in (or the stand-in server) calls.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a raw slot of a view; the current item and the cursor are read from and written to the view. */
public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList handlers = new HandlerList();
    private final ClickType click;
    private final InventoryAction action;
    private final SlotType slotType;
    private final int whichSlot;
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, SlotType type, int slot, ClickType click, InventoryAction action) {
        super(view);
        this.slotType = type;
        this.rawSlot = slot;
        this.whichSlot = view.convertSlot(slot);
        this.click = click;
        this.action = action;
    }

    public SlotType getSlotType() {
        return slotType;
    }

    public ItemStack getCursor() {
        return getView().getCursor();
    }

    /** Null for a click outside the window. */
    public ItemStack getCurrentItem() {
        if (slotType == SlotType.OUTSIDE) {
            return null;
        }
        return getView().getItem(rawSlot);
    }

    public void setCurrentItem(ItemStack stack) {
        if (slotType == SlotType.OUTSIDE) {
            getView().setCursor(stack);
        } else {
            getView().setItem(rawSlot, stack);
        }
    }

    @Deprecated
    public void setCursor(ItemStack stack) {
        getView().setCursor(stack);
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    /** The slot number within the clicked inventory. */
    public int getSlot() {
        return whichSlot;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    /** The inventory the raw slot belongs to, or null for a click outside the window. */
    public Inventory getClickedInventory() {
        return rawSlot < 0 ? null : getView().getInventory(rawSlot);
    }

    public InventoryAction getAction() {
        return action;
    }

    public ClickType getClick() {
        return click;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
