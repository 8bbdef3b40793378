// Stand-in of Paper's org.bukkit.inventory.Inventory (not the real one).
package org.bukkit.inventory;

public interface Inventory {

    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    InventoryHolder getHolder();
}
