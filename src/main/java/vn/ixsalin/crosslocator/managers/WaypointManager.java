/*
 * Keeps an in-memory cache of waypoints keyed by id and of player preferences keyed by UUID.
 * Global and event waypoints are filled at startup, and personal ones when a player is loaded.
 * Every change is written through to the database when one is present. Create methods first look
 * for an existing waypoint by trimmed, case-insensitive name within its scope and update it in
 * place; otherwise they build a new one with a random UUID id. Lookups, counts, limit checks and
 * visibility all scan the whole cache, so the rules about a player's waypoints only see players
 * whose data is currently loaded.
 */
package vn.ixsalin.crosslocator.managers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

import vn.ixsalin.crosslocator.constructors.PlayerPrefsDetail;
import vn.ixsalin.crosslocator.constructors.WaypointDetail;
import vn.ixsalin.crosslocator.constructors.WaypointScope;
import vn.ixsalin.crosslocator.utils.ColorUtil;

/**
 * Owns the cached view of waypoints and per-player preferences, and the
 * business rules around creating / mutating them.
 * <p>
 * Persistence is delegated to {@link DatabaseManager}; this class only
 * orchestrates the in-memory map + write-through.
 */
@Getter
public class WaypointManager {

    /**
     * Result of createOrUpdatePersonalWaypoint; LIMIT_REACHED can only come back for a name the
     * owner does not already have, since updates skip the count check.
     */
    public enum CreateStatus {
        CREATED,
        UPDATED,
        LIMIT_REACHED
    }

    /**
     * Result of setPinned; PIN_LIMIT_REACHED is only possible when an unpinned waypoint is being
     * pinned.
     */
    public enum PinResult {
        PINNED,
        UNPINNED,
        NOT_FOUND,
        PIN_LIMIT_REACHED
    }

    /**
     * waypoint is null only when status is LIMIT_REACHED.
     */
    public record CreateResult(CreateStatus status, WaypointDetail waypoint) {
    }

    private final PathManager pathManager;
    private final DatabaseManager databaseManager;
    private final PackManager packManager;

    /**
     * One cache for every scope; the concurrent map lets the scans below iterate while other calls
     * put or remove entries, without ConcurrentModificationException.
     */
    private final Map<String, WaypointDetail> waypointsById = new ConcurrentHashMap<>();
    /**
     * Filled by loadPlayer, getOrCreatePrefs and savePrefs, and emptied for a player by
     * unloadPlayer.
     */
    private final Map<UUID, PlayerPrefsDetail> prefsByPlayer = new ConcurrentHashMap<>();

    public WaypointManager(PathManager pathManager, DatabaseManager databaseManager, PackManager packManager) {
        this.pathManager = pathManager;
        this.databaseManager = databaseManager;
        this.packManager = packManager;
    }

    /**
     * Bulk-load global + event waypoints. Personal waypoints are loaded
     * per player via {@link #loadPlayer(UUID)}.
     */
    public void loadGlobalAndEvents(long nowMillis) {
        // With no database nothing is loaded, and the cache starts empty.
        if (databaseManager == null) {
            return;
        }
        // Expired rows are deleted before reading; event rows are still filtered by isExpired
        // below, so the cache does not depend on what this deletion removed.
        databaseManager.deleteExpiredWaypoints(nowMillis);
        // Global waypoints are cached with no expiry check.
        for (WaypointDetail wp : databaseManager.getWaypointsByScope(WaypointScope.GLOBAL)) {
            waypointsById.put(wp.getId(), wp);
        }
        for (WaypointDetail wp : databaseManager.getWaypointsByScope(WaypointScope.EVENT)) {
            if (!wp.isExpired(nowMillis)) {
                waypointsById.put(wp.getId(), wp);
            }
        }
    }

    /**
     * Load (or lazily create) a player's prefs and personal waypoints into the cache.
     */
    public void loadPlayer(UUID playerUuid) {
        if (databaseManager == null || playerUuid == null) {
            return;
        }
        // A player with no stored prefs gets config defaults, saved at once so the next load finds
        // a row.
        PlayerPrefsDetail prefs = databaseManager.getPlayerPrefs(playerUuid);
        if (prefs == null) {
            prefs = PlayerPrefsDetail.defaults(
                    playerUuid,
                    pathManager.getDefaultPrivacyMode(),
                    pathManager.isHudEnabled(),
                    pathManager.getDefaultMaxPinned(),
                    pathManager.getDefaultReceiveRange()
            );
            databaseManager.upsertPlayerPrefs(prefs);
        }
        prefsByPlayer.put(playerUuid, prefs);

        // Expired entries returned here are skipped but not deleted, and are checked against the
        // current clock rather than a passed-in time.
        for (WaypointDetail wp : databaseManager.getWaypointsByOwner(playerUuid)) {
            if (!wp.isExpired(System.currentTimeMillis())) {
                waypointsById.put(wp.getId(), wp);
            }
        }
    }

    public void unloadPlayer(UUID playerUuid) {
        if (playerUuid == null) {
            return;
        }
        String uuidStr = playerUuid.toString();
        prefsByPlayer.remove(playerUuid);
        // Removes every cached waypoint whose owner matches, in any scope. Global and event
        // waypoints are built with a null owner, so they stay. Until loadPlayer runs again, this
        // player's counts read zero.
        waypointsById.entrySet().removeIf(entry -> uuidStr.equals(entry.getValue().getOwnerUuid()));
    }

    public PlayerPrefsDetail getOrCreatePrefs(UUID playerUuid) {
        // On a cache miss, reads the database and falls back to config defaults. Unlike
        // loadPlayer, the defaults are not saved here. Either result is cached, so later calls
        // never reach the database.
        return prefsByPlayer.computeIfAbsent(playerUuid, uuid -> {
            if (databaseManager != null) {
                PlayerPrefsDetail fromDb = databaseManager.getPlayerPrefs(uuid);
                if (fromDb != null) {
                    return fromDb;
                }
            }
            return PlayerPrefsDetail.defaults(
                    uuid,
                    pathManager.getDefaultPrivacyMode(),
                    pathManager.isHudEnabled(),
                    pathManager.getDefaultMaxPinned(),
                    pathManager.getDefaultReceiveRange()
            );
        });
    }

    public void savePrefs(PlayerPrefsDetail prefs) {
        if (prefs == null || prefs.getPlayerUuid() == null) {
            return;
        }
        // Stamps the update time before caching and saving. UUID.fromString throws
        // IllegalArgumentException if the stored string is not a UUID.
        prefs.setUpdatedAt(System.currentTimeMillis());
        prefsByPlayer.put(UUID.fromString(prefs.getPlayerUuid()), prefs);
        if (databaseManager != null) {
            databaseManager.upsertPlayerPrefs(prefs);
        }
    }

    /**
     * Create (or update) a personal waypoint, enforcing per-player limits.
     * Returns the resulting {@link CreateStatus} and the waypoint (may be null
     * when status == LIMIT_REACHED).
     */
    public CreateResult createOrUpdatePersonalWaypoint(UUID owner, String name,
                                                       String world, double x, double y, double z,
                                                       String colorInput, String iconInput,
                                                       int limit) {
        long now = System.currentTimeMillis();
        String colorHex = ColorUtil.normalizeOrDefault(colorInput, pathManager.getDefaultColor());
        String iconId = resolveIcon(iconInput);

        // A match by trimmed, case-insensitive name updates the waypoint in place, keeping its id
        // and pinned flag, and skips the limit check, so a player at the limit can still move an
        // existing waypoint.
        WaypointDetail existing = getPersonalWaypointByName(owner, name);
        if (existing != null) {
            existing.setWorld(world);
            existing.setX(x);
            existing.setY(y);
            existing.setZ(z);
            existing.setColorHex(colorHex);
            existing.setIconId(iconId);
            existing.setUpdatedAt(now);
            if (databaseManager != null) {
                databaseManager.upsertWaypoint(existing);
            }
            return new CreateResult(CreateStatus.UPDATED, existing);
        }

        int currentCount = countPersonalWaypoints(owner);
        // A negative limit is clamped to 0, which rejects every new waypoint. Example: with limit
        // 5, a count of 5 returns LIMIT_REACHED and a count of 4 goes on to create.
        if (currentCount >= Math.max(0, limit)) {
            return new CreateResult(CreateStatus.LIMIT_REACHED, null);
        }

        PlayerPrefsDetail prefs = getOrCreatePrefs(owner);
        // New waypoints start pinned only while the owner is under their pin cap. Example: with
        // maxPinned 3, having 2 pinned auto-pins the new one; having 3 leaves it unpinned.
        boolean autoPin = countPinnedForOwner(owner) < prefs.getMaxPinned();

        // The stored name is trimmed so later name lookups, which also trim, find it. expiresAt 0
        // is the same value event waypoints get for a non-positive duration.
        WaypointDetail created = WaypointDetail.builder()
                .id(UUID.randomUUID().toString())
                .ownerUuid(owner.toString())
                .scope(WaypointScope.PERSONAL)
                .name(name.trim())
                .world(world)
                .x(x)
                .y(y)
                .z(z)
                .colorHex(colorHex)
                .iconId(iconId)
                .pinned(autoPin)
                .expiresAt(0L)
                .createdAt(now)
                .updatedAt(now)
                .build();
        // The cache is updated before the database write, so the waypoint is visible even if no
        // database is configured.
        waypointsById.put(created.getId(), created);
        if (databaseManager != null) {
            databaseManager.upsertWaypoint(created);
        }
        return new CreateResult(CreateStatus.CREATED, created);
    }

    public WaypointDetail createGlobalWaypoint(String name, String world, double x, double y, double z,
                                               String colorInput, String iconInput) {
        long now = System.currentTimeMillis();
        String colorHex = ColorUtil.normalizeOrDefault(colorInput, pathManager.getDefaultColor());
        String iconId = resolveIcon(iconInput);

        // Global waypoints share one namespace across all players; an update always forces pinned
        // back to true.
        WaypointDetail existing = findByScopeAndName(WaypointScope.GLOBAL, name);
        if (existing != null) {
            existing.setWorld(world);
            existing.setX(x);
            existing.setY(y);
            existing.setZ(z);
            existing.setColorHex(colorHex);
            existing.setIconId(iconId);
            existing.setPinned(true);
            existing.setUpdatedAt(now);
            if (databaseManager != null) {
                databaseManager.upsertWaypoint(existing);
            }
            return existing;
        }

        WaypointDetail wp = WaypointDetail.builder()
                .id(UUID.randomUUID().toString())
                .ownerUuid(null)
                .scope(WaypointScope.GLOBAL)
                .name(name.trim())
                .world(world)
                .x(x)
                .y(y)
                .z(z)
                .colorHex(colorHex)
                .iconId(iconId)
                .pinned(true)
                .expiresAt(0L)
                .createdAt(now)
                .updatedAt(now)
                .build();
        waypointsById.put(wp.getId(), wp);
        if (databaseManager != null) {
            databaseManager.upsertWaypoint(wp);
        }
        return wp;
    }

    public WaypointDetail createEventWaypoint(String name, String world, double x, double y, double z,
                                              long durationMillis, String colorInput, String iconInput) {
        long now = System.currentTimeMillis();
        // Example: a duration of 3_600_000 at now = 1_000 gives expiresAt 3_601_000; zero or a
        // negative duration gives 0L.
        long expiresAt = durationMillis > 0 ? now + durationMillis : 0L;
        // Events use a fixed default color rather than the configured one. A blank icon becomes
        // "flag" before resolveIcon, so the configured default icon is never used here.
        String colorHex = ColorUtil.normalizeOrDefault(colorInput, "#EF4444");
        String iconId = resolveIcon(iconInput != null && !iconInput.isBlank() ? iconInput : "flag");

        // Updating an existing event restarts its expiry from now and re-pins it.
        WaypointDetail existing = findByScopeAndName(WaypointScope.EVENT, name);
        if (existing != null) {
            existing.setWorld(world);
            existing.setX(x);
            existing.setY(y);
            existing.setZ(z);
            existing.setColorHex(colorHex);
            existing.setIconId(iconId);
            existing.setPinned(true);
            existing.setExpiresAt(expiresAt);
            existing.setUpdatedAt(now);
            if (databaseManager != null) {
                databaseManager.upsertWaypoint(existing);
            }
            return existing;
        }

        WaypointDetail wp = WaypointDetail.builder()
                .id(UUID.randomUUID().toString())
                .ownerUuid(null)
                .scope(WaypointScope.EVENT)
                .name(name.trim())
                .world(world)
                .x(x)
                .y(y)
                .z(z)
                .colorHex(colorHex)
                .iconId(iconId)
                .pinned(true)
                .expiresAt(expiresAt)
                .createdAt(now)
                .updatedAt(now)
                .build();
        waypointsById.put(wp.getId(), wp);
        if (databaseManager != null) {
            databaseManager.upsertWaypoint(wp);
        }
        return wp;
    }

    /**
     * Force-put a runtime waypoint into the cache without DB write.
     */
    public void putTransientWaypoint(WaypointDetail waypoint) {
        // Cached only; the waypoint lives until it is removed, purged as expired or dropped by
        // unloadPlayer through its owner.
        if (waypoint == null || waypoint.getId() == null) {
            return;
        }
        waypointsById.put(waypoint.getId(), waypoint);
    }

    /**
     * Returns true if the entry left either the cache or the database. With deleteFromDb false, a
     * stored row stays and can be loaded back on the next startup or player load.
     */
    public boolean removeWaypointById(String id, boolean deleteFromDb) {
        if (id == null) {
            return false;
        }
        WaypointDetail removed = waypointsById.remove(id);
        boolean dbDeleted = false;
        if (deleteFromDb && databaseManager != null) {
            dbDeleted = databaseManager.deleteWaypoint(id);
        }
        return removed != null || dbDeleted;
    }

    public WaypointDetail removePersonalWaypointByName(UUID owner, String name) {
        WaypointDetail existing = getPersonalWaypointByName(owner, name);
        if (existing == null) {
            return null;
        }
        // Deletes from both cache and database; the returned object is no longer cached.
        removeWaypointById(existing.getId(), true);
        return existing;
    }

    public PinResult setPinned(UUID owner, String name, boolean pinned) {
        WaypointDetail wp = getPersonalWaypointByName(owner, name);
        if (wp == null) {
            return PinResult.NOT_FOUND;
        }
        // The cap is only checked on an unpinned-to-pinned change; unpinning, or pinning one
        // already pinned, always goes through. Example: with maxPinned 3 and 3 pinned, pinning a
        // fourth returns PIN_LIMIT_REACHED.
        if (pinned && !wp.isPinned()) {
            PlayerPrefsDetail prefs = getOrCreatePrefs(owner);
            if (countPinnedForOwner(owner) >= prefs.getMaxPinned()) {
                return PinResult.PIN_LIMIT_REACHED;
            }
        }
        wp.setPinned(pinned);
        wp.setUpdatedAt(System.currentTimeMillis());
        if (databaseManager != null) {
            // Uses the dedicated pin update rather than a full upsert of the waypoint.
            databaseManager.setWaypointPinned(wp.getId(), pinned);
        }
        return pinned ? PinResult.PINNED : PinResult.UNPINNED;
    }

    public WaypointDetail getWaypointById(String id) {
        return id == null ? null : waypointsById.get(id);
    }

    /**
     * Linear scan of the whole cache; only loaded players' waypoints can match, and the first
     * match wins.
     */
    public WaypointDetail getPersonalWaypointByName(UUID owner, String name) {
        if (owner == null || name == null || name.isBlank()) {
            return null;
        }
        String ownerStr = owner.toString();
        String target = name.trim();
        for (WaypointDetail wp : waypointsById.values()) {
            if (wp.getScope() != WaypointScope.PERSONAL) {
                continue;
            }
            if (!ownerStr.equals(wp.getOwnerUuid())) {
                continue;
            }
            if (wp.getName().equalsIgnoreCase(target)) {
                return wp;
            }
        }
        return null;
    }

    /**
     * Does not check the owner, so it suits ownerless scopes such as GLOBAL and EVENT, which are
     * the only scopes this class passes in.
     */
    public WaypointDetail findByScopeAndName(WaypointScope scope, String name) {
        if (scope == null || name == null || name.isBlank()) {
            return null;
        }
        String target = name.trim();
        for (WaypointDetail wp : waypointsById.values()) {
            if (wp.getScope() == scope && wp.getName().equalsIgnoreCase(target)) {
                return wp;
            }
        }
        return null;
    }

    public List<WaypointDetail> getPersonalWaypoints(UUID owner) {
        if (owner == null) {
            return List.of();
        }
        String ownerStr = owner.toString();
        // Oldest first by createdAt; toList returns an unmodifiable list.
        return waypointsById.values().stream()
                .filter(wp -> wp.getScope() == WaypointScope.PERSONAL && ownerStr.equals(wp.getOwnerUuid()))
                .sorted(Comparator.comparingLong(WaypointDetail::getCreatedAt))
                .toList();
    }

    /**
     * Same ordering as getPersonalWaypoints, across all owners.
     */
    public List<WaypointDetail> getWaypointsByScope(WaypointScope scope) {
        return waypointsById.values().stream()
                .filter(wp -> wp.getScope() == scope)
                .sorted(Comparator.comparingLong(WaypointDetail::getCreatedAt))
                .toList();
    }

    /**
     * Returns pinned waypoints relevant to the given viewer in the supplied
     * world, applying their show-* preferences.
     */
    public List<WaypointDetail> getVisiblePinnedWaypoints(UUID viewer, String worldName, long nowMillis) {
        if (viewer == null || worldName == null) {
            return List.of();
        }
        // The world name is lowercased before the lookup, so the disabled-world entries must be
        // lowercase to match.
        if (pathManager.getDisabledWorlds().contains(worldName.toLowerCase())) {
            return List.of();
        }
        String viewerStr = viewer.toString();
        // May create and cache default prefs for the viewer as a side effect.
        PlayerPrefsDetail prefs = getOrCreatePrefs(viewer);

        List<WaypointDetail> result = new ArrayList<>();
        for (WaypointDetail wp : waypointsById.values()) {
            if (!wp.isPinned() || wp.isExpired(nowMillis)) {
                continue;
            }
            if (!worldName.equalsIgnoreCase(wp.getWorld())) {
                continue;
            }
            WaypointScope scope = wp.getScope();
            // Global and event waypoints go to every viewer in the world, controlled only by the
            // viewer's showGlobal toggle.
            if (scope == WaypointScope.GLOBAL || scope == WaypointScope.EVENT) {
                if (!prefs.isShowGlobal()) {
                    continue;
                }
                result.add(wp);
                continue;
            }
            // Every other scope is shown only to its owner. DEATH and BED have their own toggles;
            // other owned scopes always show once pinned.
            if (!viewerStr.equals(wp.getOwnerUuid())) {
                continue;
            }
            if (scope == WaypointScope.DEATH && !prefs.isShowDeath()) {
                continue;
            }
            if (scope == WaypointScope.BED && !prefs.isShowBed()) {
                continue;
            }
            result.add(wp);
        }
        return result;
    }

    public List<WaypointDetail> purgeExpired(long nowMillis) {
        List<WaypointDetail> expired = new ArrayList<>();
        // Expired entries are collected first, then removed in a second pass, so the returned list
        // holds exactly what left the cache.
        for (WaypointDetail wp : waypointsById.values()) {
            if (wp.isExpired(nowMillis)) {
                expired.add(wp);
            }
        }
        for (WaypointDetail wp : expired) {
            waypointsById.remove(wp.getId());
        }
        if (databaseManager != null && !expired.isEmpty()) {
            // The database sweep runs only when the cache held something expired, so uncached
            // expired rows wait for a later sweep or the next startup load.
            databaseManager.deleteExpiredWaypoints(nowMillis);
        }
        return expired;
    }

    /**
     * Counts only PERSONAL waypoints, so other owned scopes never use up the creation limit.
     */
    public int countPersonalWaypoints(UUID owner) {
        if (owner == null) {
            return 0;
        }
        String ownerStr = owner.toString();
        int count = 0;
        for (WaypointDetail wp : waypointsById.values()) {
            if (wp.getScope() == WaypointScope.PERSONAL && ownerStr.equals(wp.getOwnerUuid())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Same scope filter as countPersonalWaypoints, plus the pinned flag; this is the figure
     * compared against maxPinned.
     */
    public int countPinnedForOwner(UUID owner) {
        if (owner == null) {
            return 0;
        }
        String ownerStr = owner.toString();
        int count = 0;
        for (WaypointDetail wp : waypointsById.values()) {
            if (wp.getScope() == WaypointScope.PERSONAL
                    && ownerStr.equals(wp.getOwnerUuid())
                    && wp.isPinned()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Never returns below the configured default. Admins get at least 100. Otherwise, the highest
     * numeric suffix among granted crosslocator.limit.N nodes wins. Example: default 5 with
     * limit.3 and limit.20 gives 20, and limit.abc is ignored.
     */
    public int resolveLimit(Player player) {
        int best = pathManager.getDefaultLimit();
        if (player == null) {
            return best;
        }
        if (player.hasPermission("crosslocator.admin")) {
            return Math.max(best, 100);
        }
        for (PermissionAttachmentInfo info : player.getEffectivePermissions()) {
            // Permissions granted as false are skipped, so a negated limit node cannot raise the
            // limit.
            if (!info.getValue()) {
                continue;
            }
            String perm = info.getPermission().toLowerCase();
            if (!perm.startsWith("crosslocator.limit.")) {
                continue;
            }
            try {
                int value = Integer.parseInt(perm.substring("crosslocator.limit.".length()));
                if (value > best) {
                    best = value;
                }
            } catch (NumberFormatException ignored) {
                // skip malformed permission nodes
            }
        }
        return best;
    }

    public int getTotalCachedCount() {
        return waypointsById.size();
    }

    /**
     * When a pack manager exists it handles every input, including blank. Otherwise blank input
     * gets the configured default icon, and anything else is trimmed and lowercased.
     */
    private String resolveIcon(String iconInput) {
        if (packManager != null) {
            return packManager.resolveIconOrDefault(iconInput);
        }
        if (iconInput == null || iconInput.isBlank()) {
            return pathManager.getDefaultIcon();
        }
        return iconInput.trim().toLowerCase();
    }
}
