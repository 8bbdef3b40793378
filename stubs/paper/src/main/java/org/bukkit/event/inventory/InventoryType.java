// Stand-in of Paper's org.bukkit.event.inventory.InventoryType (not the real one): only its SlotType is used.
package org.bukkit.event.inventory;

public enum InventoryType {
    ;

    public enum SlotType {
        CONTAINER
    }
}
