// Stand-in of Paper's org.bukkit.event.inventory.InventoryAction (not the real one).
package org.bukkit.event.inventory;

public enum InventoryAction {
    PICKUP_ALL,
    PICKUP_HALF,
    MOVE_TO_OTHER_INVENTORY
}
