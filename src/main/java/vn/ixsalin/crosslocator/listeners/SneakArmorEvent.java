/*
 * Refreshes a player's privacy snapshot when they start or stop sneaking or change their helmet.
 * The events fire before the new state applies, so the refresh runs a tick later on the player's
 * scheduler.
 */
package vn.ixsalin.crosslocator.listeners;

import com.destroystokyo.paper.event.player.PlayerArmorChangeEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerToggleSneakEvent;

import vn.ixsalin.crosslocator.CrossLocator;

public class SneakArmorEvent implements Listener {

    @EventHandler
    public void onSneak(PlayerToggleSneakEvent event) {
        refreshLater(event.getPlayer());
    }

    @EventHandler
    public void onArmorChange(PlayerArmorChangeEvent event) {
        // Only the helmet slot matters: mob heads and carved pumpkins hide the wearer.
        if (event.getSlotType() == PlayerArmorChangeEvent.SlotType.HEAD) {
            refreshLater(event.getPlayer());
        }
    }

    private void refreshLater(Player player) {
        CrossLocator plugin = CrossLocator.getInstance();
        plugin.getSchedulerSystem().runPlayerDelayed(player, 1L,
                () -> plugin.getPrivacySystem().updateSnapshot(player, plugin.getVanishHook().isVanished(player)));
    }
}
