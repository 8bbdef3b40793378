/*
 * After a player changes world, refreshes their privacy snapshot, drops every waypoint their
 * client tracks, and syncs the waypoints of the new world.
 */
package vn.ixsalin.crosslocator.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;

import vn.ixsalin.crosslocator.CrossLocator;

public class WorldChangeEvent implements Listener {

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        CrossLocator plugin = CrossLocator.getInstance();
        Player player = event.getPlayer();
        plugin.getPrivacySystem().updateSnapshot(player, plugin.getVanishHook().isVanished(player));
        plugin.getWaypointPacketSystem().clearAllTrackedForPlayer(player);
        plugin.getWaypointPacketSystem().syncPlayer(player, System.currentTimeMillis());
    }
}
