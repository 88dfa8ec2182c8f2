// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryType): the inventory kinds this plug-in and the
// stand-in server use, with their default size and title.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27, "Chest"),
    FURNACE(3, "Furnace"),
    WORKBENCH(10, "Crafting"),
    CRAFTING(5, "Crafting"),
    PLAYER(41, "Player"),
    MERCHANT(3, "Villager");

    private final int size;
    private final String title;

    InventoryType(int defaultSize, String defaultTitle) {
        this.size = defaultSize;
        this.title = defaultTitle;
    }

    public int getDefaultSize() {
        return size;
    }

    public String getDefaultTitle() {
        return title;
    }

    public enum SlotType {
        RESULT,
        CRAFTING,
        ARMOR,
        CONTAINER,
        QUICKBAR,
        OUTSIDE,
        FUEL
    }
}
