/*
 * Loads a player's data when they join and drops it when they leave. On join the database reads
 * run asynchronously, then the bed point, external homes, privacy snapshot, resource pack and
 * waypoint packets are set up on the player's own scheduler, and a per-player task starts that
 * every hud.update-interval-ticks refreshes the snapshot, checks the death point, ticks the HUD
 * and resyncs waypoints. On quit that task is cancelled and every per-player cache is cleared.
 */
package vn.ixsalin.crosslocator.listeners;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import vn.ixsalin.crosslocator.CrossLocator;

public class JoinQuitEvent implements Listener {

    /** The repeating task of each online player, cancelled on quit and by shutdownAll. */
    private final Map<UUID, ScheduledTask> playerTasks = new ConcurrentHashMap<>();

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        CrossLocator plugin = CrossLocator.getInstance();
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        plugin.getSchedulerSystem().runAsync(() -> {
            // Loads only while the player is online and the plug-in enabled; onQuit and shutdownAll
            // take the same lock, so a load neither refills the caches after a quit nor reaches a
            // closed database.
            synchronized (this) {
                if (!player.isOnline() || !plugin.isEnabled()) return;
                plugin.getWaypointManager().loadPlayer(uuid);
                plugin.getDeathWaypointSystem().loadActiveDeath(uuid, System.currentTimeMillis());
                // Back on the player's scheduler once the data is cached; skipped if they already left.
                plugin.getSchedulerSystem().runPlayer(player, () -> {
                    plugin.getBedWaypointSystem().refreshBedWaypoint(player);
                    plugin.getExternalHomesHook().syncEssentialsHomes(player);
                    plugin.getPrivacySystem().updateSnapshot(player, plugin.getVanishHook().isVanished(player));
                    plugin.getPackManager().sendPackToPlayer(player);
                    plugin.getWaypointPacketSystem().syncPlayer(player, System.currentTimeMillis());
                    startPlayerTask(plugin, player);
                });
            }
        });
    }

    @EventHandler
    public synchronized void onQuit(PlayerQuitEvent event) {
        CrossLocator plugin = CrossLocator.getInstance();
        UUID uuid = event.getPlayer().getUniqueId();
        ScheduledTask task = playerTasks.remove(uuid);
        if (task != null) task.cancel();
        plugin.getPrivacySystem().removeSnapshot(uuid);
        plugin.getWaypointPacketSystem().clearViewer(uuid);
        plugin.getDeathWaypointSystem().unloadPlayer(uuid);
        plugin.getWaypointManager().unloadPlayer(uuid);
    }

    /** Cancels every per-player task; called from onDisable. */
    public synchronized void shutdownAll() {
        for (ScheduledTask task : playerTasks.values()) {
            task.cancel();
        }
        playerTasks.clear();
    }

    private void startPlayerTask(CrossLocator plugin, Player player) {
        long interval = plugin.getPathManager().getHudUpdateIntervalTicks();
        ScheduledTask task = plugin.getSchedulerSystem().runPlayerAtFixedRate(player, interval, interval, () -> {
            long now = System.currentTimeMillis();
            plugin.getPrivacySystem().updateSnapshot(player, plugin.getVanishHook().isVanished(player));
            Location loc = player.getLocation();
            // A dead player still stands on the death point until respawn; only the living arrive.
            if (!player.isDead()) plugin.getDeathWaypointSystem().checkArrivalOrExpiry(player.getUniqueId(),
                    loc.getWorld() != null ? loc.getWorld().getName() : null, loc.getX(), loc.getY(), loc.getZ(), now);
            plugin.getLookAtHudSystem().tickPlayer(player, now);
            plugin.getWaypointPacketSystem().syncPlayer(player, now);
        });
        if (task == null) return;
        ScheduledTask previous = playerTasks.put(player.getUniqueId(), task);
        if (previous != null) previous.cancel();
    }
}
