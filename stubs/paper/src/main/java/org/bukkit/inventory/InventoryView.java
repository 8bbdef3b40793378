// Stand-in of Paper's org.bukkit.inventory.InventoryView (not the real one).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {

    Inventory getTopInventory();

    HumanEntity getPlayer();
}
