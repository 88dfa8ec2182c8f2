// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryAction): what a click does, for the stand-in server.
package org.bukkit.event.inventory;

public enum InventoryAction {
    NOTHING,
    PICKUP_ALL,
    PICKUP_HALF,
    PLACE_ALL,
    PLACE_SOME,
    PLACE_ONE,
    SWAP_WITH_CURSOR,
    DROP_ALL_CURSOR,
    DROP_ONE_CURSOR,
    MOVE_TO_OTHER_INVENTORY
}
