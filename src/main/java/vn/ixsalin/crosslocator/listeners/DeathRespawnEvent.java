/*
 * Records the death point where a player dies, and after a respawn refreshes the bed point and
 * resyncs waypoints a tick later on the player's scheduler, once the respawn has taken effect.
 */
package vn.ixsalin.crosslocator.listeners;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

import vn.ixsalin.crosslocator.CrossLocator;

public class DeathRespawnEvent implements Listener {

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        Location loc = player.getLocation();
        if (loc.getWorld() == null) return;
        CrossLocator.getInstance().getDeathWaypointSystem().recordDeath(player.getUniqueId(),
                loc.getWorld().getName(), loc.getX(), loc.getY(), loc.getZ(), System.currentTimeMillis());
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        CrossLocator plugin = CrossLocator.getInstance();
        Player player = event.getPlayer();
        plugin.getSchedulerSystem().runPlayerDelayed(player, 1L, () -> {
            plugin.getBedWaypointSystem().refreshBedWaypoint(player);
            plugin.getWaypointPacketSystem().syncPlayer(player, System.currentTimeMillis());
        });
    }
}
