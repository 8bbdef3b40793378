/*
 * Builds one pinned, non-expiring waypoint per player from their Bukkit respawn location and gives
 * it to WaypointManager as a transient entry under bed:<uuid>. When the bed feature is off or
 * there is no respawn world, the same id is removed instead, so each refresh leaves one current
 * entry or none.
 */
package vn.ixsalin.crosslocator.functions;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

import vn.ixsalin.crosslocator.constructors.WaypointDetail;
import vn.ixsalin.crosslocator.constructors.WaypointScope;
import vn.ixsalin.crosslocator.managers.PathManager;
import vn.ixsalin.crosslocator.managers.WaypointManager;
import vn.ixsalin.crosslocator.utils.ColorUtil;

/**
 * Manages the player bed/spawn point as a transient virtual waypoint ({@code bed:<uuid>}).
 */
public class BedWaypointSystem {

    private final PathManager pathManager;
    private final WaypointManager waypointManager;

    public BedWaypointSystem(PathManager pathManager, WaypointManager waypointManager) {
        this.pathManager = pathManager;
        this.waypointManager = waypointManager;
    }

    /**
     * Shared id rule, e.g. UUID u yields "bed:u"; refreshBedWaypoint writes and removes under this
     * exact string.
     */
    public static String waypointId(UUID playerUuid) {
        return "bed:" + playerUuid;
    }

    /** Re-registers this player's bed waypoint from their current respawn location. */
    public void refreshBedWaypoint(Player player) {
        if (player == null) {
            return;
        }
        UUID uuid = player.getUniqueId();
        if (!pathManager.isBedEnabled()) {
            waypointManager.removeWaypointById(waypointId(uuid), false);
            return;
        }
        Location respawn = player.getRespawnLocation();
        // A respawn with no loaded world cannot supply a world name, so it is handled like having
        // no bed.
        if (respawn == null || respawn.getWorld() == null) {
            waypointManager.removeWaypointById(waypointId(uuid), false);
            return;
        }
        // Both timestamps get the current time on every refresh, and expiresAt 0 is the same
        // no-expiry value the death system stores when its TTL is off.
        long now = System.currentTimeMillis();
        WaypointDetail wp = WaypointDetail.builder()
                .id(waypointId(uuid))
                .ownerUuid(uuid.toString())
                .scope(WaypointScope.BED)
                .name("Bed / Respawn")
                .world(respawn.getWorld().getName())
                .x(respawn.getX()).y(respawn.getY()).z(respawn.getZ())
                .colorHex(ColorUtil.normalizeOrDefault(pathManager.getBedColor(), "#22C55E"))
                .iconId(pathManager.getBedIcon())
                .pinned(true)
                .expiresAt(0L)
                .createdAt(now)
                .updatedAt(now)
                .build();
        waypointManager.putTransientWaypoint(wp);
    }
}
