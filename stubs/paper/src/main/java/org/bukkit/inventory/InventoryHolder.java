// Stand-in of Paper's org.bukkit.inventory.InventoryHolder (not the real one).
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
