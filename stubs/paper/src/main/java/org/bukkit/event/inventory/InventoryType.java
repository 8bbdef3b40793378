// Stand-in of Paper's org.bukkit.event.inventory.InventoryType (not the real one).
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST;

    public enum SlotType {
        CONTAINER
    }
}
