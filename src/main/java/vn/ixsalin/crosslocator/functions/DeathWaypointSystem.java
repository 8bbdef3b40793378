/*
 * Tracks at most one death point per player. recordDeath stores it in memory, persists it when a
 * database exists and mirrors it as a transient death:<uuid> waypoint, while loadActiveDeath
 * rebuilds that state from the database on join. checkArrivalOrExpiry is called repeatedly with
 * the player's position and, once the point expires or is reached, clears the map entry, the
 * waypoint and the database row together. Arrival checks read only the in-memory map, so a death
 * that was never recorded or loaded here is never cleared by position.
 */
package vn.ixsalin.crosslocator.functions;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import vn.ixsalin.crosslocator.constructors.DeathPointDetail;
import vn.ixsalin.crosslocator.constructors.WaypointDetail;
import vn.ixsalin.crosslocator.constructors.WaypointScope;
import vn.ixsalin.crosslocator.managers.DatabaseManager;
import vn.ixsalin.crosslocator.managers.PathManager;
import vn.ixsalin.crosslocator.managers.WaypointManager;
import vn.ixsalin.crosslocator.utils.AngleUtil;
import vn.ixsalin.crosslocator.utils.ColorUtil;

/**
 * Manages the temporary death waypoint lifecycle: record death, restore on join, expire
 * after TTL, clear on arrival. The active death point is registered as a transient virtual
 * waypoint in {@link WaypointManager}.
 */
public class DeathWaypointSystem {

    private final PathManager pathManager;
    private final DatabaseManager databaseManager;
    private final WaypointManager waypointManager;

    /** Active death points keyed by player UUID. */
    private final Map<UUID, DeathPointDetail> activeDeaths = new ConcurrentHashMap<>();

    public DeathWaypointSystem(PathManager pathManager, DatabaseManager databaseManager, WaypointManager waypointManager) {
        this.pathManager = pathManager;
        this.databaseManager = databaseManager;
        this.waypointManager = waypointManager;
    }

    /**
     * Must match the id used by registerVirtualWaypoint and by every removal call; uuid u yields
     * "death:u".
     */
    public static String waypointId(UUID playerUuid) {
        return "death:" + playerUuid;
    }

    /**
     * Records a new death point for a player. Persists it and registers the virtual waypoint.
     * Returns the stored {@link DeathPointDetail}, or {@code null} when death tracking is disabled
     * or the input is incomplete.
     */
    public DeathPointDetail recordDeath(UUID playerUuid, String world, double x, double y, double z, long nowMillis) {
        if (!pathManager.isDeathEnabled() || playerUuid == null || world == null) {
            return null;
        }
        // A positive TTL becomes an absolute expiry, e.g. 600 s at now=1_000_000 ms gives
        // 1_600_000. Zero or negative stores 0, which the HUD shows as --:-- instead of a
        // countdown.
        long expireSec = pathManager.getDeathExpireSeconds();
        long expiresAt = expireSec > 0 ? nowMillis + expireSec * 1000L : 0L;
        DeathPointDetail detail = DeathPointDetail.builder()
                .playerUuid(playerUuid.toString())
                .world(world)
                .x(x).y(y).z(z)
                .diedAt(nowMillis)
                .expiresAt(expiresAt)
                .cleared(false)
                .build();
        // A new death replaces any earlier one for this player in memory. The database row is
        // upserted for the same player, and without a DatabaseManager the point lives only in
        // memory until unload.
        activeDeaths.put(playerUuid, detail);
        if (databaseManager != null) {
            databaseManager.upsertDeathPoint(detail);
        }
        registerVirtualWaypoint(playerUuid, detail);
        return detail;
    }

    /** Restores an active death point for a player from the database, or clears stale state. */
    public void loadActiveDeath(UUID playerUuid, long nowMillis) {
        // Without a database there is nothing to restore, so the existing in-memory entry and
        // waypoint are left untouched.
        if (!pathManager.isDeathEnabled() || playerUuid == null || databaseManager == null) {
            return;
        }
        DeathPointDetail detail = databaseManager.getDeathPoint(playerUuid);
        if (detail != null && detail.isActive(nowMillis)) {
            activeDeaths.put(playerUuid, detail);
            registerVirtualWaypoint(playerUuid, detail);
        } else {
            // A missing or inactive row also drops any leftover waypoint, so a point that expired
            // while the player was offline disappears on join.
            activeDeaths.remove(playerUuid);
            waypointManager.removeWaypointById(waypointId(playerUuid), false);
        }
    }

    /**
     * Checks whether a death point has expired or whether the player has arrived within the
     * clear radius. Clears it (both in memory and database) when either condition holds.
     *
     * @return {@code true} when the death point was cleared.
     */
    public boolean checkArrivalOrExpiry(UUID playerUuid, String world, double x, double y, double z, long nowMillis) {
        if (playerUuid == null) {
            return false;
        }
        DeathPointDetail detail = activeDeaths.get(playerUuid);
        if (detail == null) {
            return false;
        }
        boolean expired = !detail.isActive(nowMillis);
        // Arrival needs the same world, compared case-insensitively, and a 3D distance at or under
        // the clear radius. For example, with radius 5 and the player 3 and 4 blocks off on two
        // axes, the distance is exactly 5 and the point clears.
        boolean arrived = world != null && world.equalsIgnoreCase(detail.getWorld())
                && AngleUtil.distance3D(x, y, z, detail.getX(), detail.getY(), detail.getZ()) <= pathManager.getDeathClearRadius();
        if (expired || arrived) {
            // The flag is set on the shared object before removal, so a caller still holding it
            // from getActiveDeath sees it as cleared.
            detail.setCleared(true);
            activeDeaths.remove(playerUuid);
            waypointManager.removeWaypointById(waypointId(playerUuid), false);
            if (databaseManager != null) {
                databaseManager.markDeathPointCleared(playerUuid);
            }
            return true;
        }
        return false;
    }

    /**
     * Hides an inactive point without removing it; cleanup happens only in checkArrivalOrExpiry. A
     * null UUID throws, because ConcurrentHashMap rejects null keys.
     */
    public DeathPointDetail getActiveDeath(UUID playerUuid, long nowMillis) {
        DeathPointDetail detail = activeDeaths.get(playerUuid);
        return (detail != null && detail.isActive(nowMillis)) ? detail : null;
    }

    /**
     * Drops only the memory entry. The virtual waypoint and the database row stay, so
     * loadActiveDeath can restore the point on the next join.
     */
    public void unloadPlayer(UUID playerUuid) {
        if (playerUuid != null) {
            activeDeaths.remove(playerUuid);
        }
    }

    /**
     * Copies position and expiry into a pinned waypoint whose created and updated times are both
     * the death time, so re-registering on load reproduces the same timestamps.
     */
    private void registerVirtualWaypoint(UUID playerUuid, DeathPointDetail detail) {
        WaypointDetail wp = WaypointDetail.builder()
                .id(waypointId(playerUuid))
                .ownerUuid(playerUuid.toString())
                .scope(WaypointScope.DEATH)
                .name("Death Point")
                .world(detail.getWorld())
                .x(detail.getX()).y(detail.getY()).z(detail.getZ())
                .colorHex(ColorUtil.normalizeOrDefault(pathManager.getDeathColor(), "#EF4444"))
                .iconId(pathManager.getDeathIcon())
                .pinned(true)
                .expiresAt(detail.getExpiresAt())
                .createdAt(detail.getDiedAt())
                .updatedAt(detail.getDiedAt())
                .build();
        waypointManager.putTransientWaypoint(wp);
    }
}
