// Stand-in of Paper's org.bukkit.event.inventory.InventoryDragEvent (not the real one).
package org.bukkit.event.inventory;

import java.util.Map;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {

    /**
     * Cursor and slot arguments are ignored, unlike Paper.
     */
    public InventoryDragEvent(InventoryView what, ItemStack newCursor, ItemStack oldCursor, boolean right, Map<Integer, ItemStack> slots) {
        super(what);
    }
}
