/*
 * Guards the chest menu: every click or drag in an inventory held by a FallbackWaypointGUI
 * MenuHolder is cancelled, so no item moves, and a click is handed to the menu a tick later on
 * the player's scheduler, after the inventory event has finished.
 */
package vn.ixsalin.crosslocator.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

import vn.ixsalin.crosslocator.CrossLocator;
import vn.ixsalin.crosslocator.gui.FallbackWaypointGUI;

public class InventoryGUIEvent implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof FallbackWaypointGUI.MenuHolder holder)) return;
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        int rawSlot = event.getRawSlot();
        ClickType clickType = event.getClick();
        CrossLocator plugin = CrossLocator.getInstance();
        plugin.getSchedulerSystem().runPlayerDelayed(player, 1L,
                () -> plugin.getUiRouter().getFallbackGui().handleClick(player, holder, rawSlot, clickType));
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof FallbackWaypointGUI.MenuHolder) {
            event.setCancelled(true);
        }
    }
}
