/*
 * Holds pending waypoint share offers in memory, keyed by a short random token. createShare builds
 * an offer with a normalized colour, a default icon and an expiry from the configured timeout.
 * acceptShare lets only the addressed target claim the offer, exactly once, turning it into a
 * transient pinned SHARED waypoint in WaypointManager. Expired offers are removed lazily on
 * accept, or in bulk by purgeExpired, and nothing is persisted. Every method takes the current
 * time from the caller as nowMillis.
 */
package vn.ixsalin.crosslocator.functions;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import vn.ixsalin.crosslocator.constructors.WaypointDetail;
import vn.ixsalin.crosslocator.constructors.WaypointScope;
import vn.ixsalin.crosslocator.managers.PathManager;
import vn.ixsalin.crosslocator.managers.WaypointManager;
import vn.ixsalin.crosslocator.utils.ColorUtil;

public class ShareSystem {
    /**
     * 30 x 60 x 1000 = 1,800,000 ms; how long an accepted pin lasts, separate from the offer
     * timeout.
     */
    private static final long SHARED_PIN_DURATION_MILLIS = 30L * 60L * 1000L;

    private final PathManager pathManager;
    private final WaypointManager waypointManager;

    public record ShareRequest(
        String token,
        UUID senderUuid,
        String senderName,
        UUID targetUuid,
        String name,
        String world,
        double x,
        double y,
        double z,
        String colorHex,
        String iconId,
        long createdAt,
        long expiresAt
    ) {
        /**
         * A non-positive expiresAt never expires; otherwise the offer is expired from the exact
         * millisecond nowMillis equals expiresAt.
         */
        public boolean isExpired(long nowMillis) {
            return expiresAt > 0L && nowMillis >= expiresAt;
        }
    }

    private final Map<String, ShareRequest> pendingShares = new ConcurrentHashMap<>();

    public ShareSystem(PathManager pathManager, WaypointManager waypointManager) {
        this.pathManager = pathManager;
        this.waypointManager = waypointManager;
    }

    public ShareRequest createShare(
        UUID senderUuid,
        String senderName,
        UUID targetUuid,
        String name,
        String world,
        double x,
        double y,
        double z,
        String colorHex,
        String iconId,
        long nowMillis
    ) {
        // First 8 characters of a random UUID; put below replaces any pending offer that has the
        // same token.
        String token = UUID.randomUUID().toString().substring(0, 8);
        // Timeout is at least 10 s: a configured 5 gives 10,000 ms, and 120 gives 120,000 ms.
        long timeoutMs = Math.max(10L, pathManager.getShareTimeoutSeconds()) * 1000L;
        ShareRequest req = new ShareRequest(
            token,
            senderUuid,
            senderName,
            targetUuid,
            name,
            world,
            x,
            y,
            z,
            ColorUtil.normalizeOrDefault(colorHex, pathManager.getDefaultColor()),
            iconId != null && !iconId.isBlank() ? iconId : pathManager.getDefaultIcon(),
            nowMillis,
            nowMillis + timeoutMs
        );
        pendingShares.put(token, req);
        return req;
    }

    public Optional<WaypointDetail> acceptShare(UUID accepterUuid, String token, long nowMillis) {
        // The token is trimmed for every lookup, so surrounding spaces still match.
        if (accepterUuid == null || token == null || token.isBlank()) return Optional.empty();
        ShareRequest req = pendingShares.get(token.trim());
        if (req == null || req.isExpired(nowMillis)) {
            if (req != null && req.isExpired(nowMillis)) {
                // Two-argument remove deletes only this exact request, leaving a newer offer
                // stored under the same token.
                pendingShares.remove(token.trim(), req);
            }
            return Optional.empty();
        }
        // A wrong accepter gets empty, and the offer stays pending for its real target.
        if (!accepterUuid.equals(req.targetUuid())) return Optional.empty();
        // Atomic conditional remove: if two accepts race, only one wins, so the waypoint is
        // created once.
        if (!pendingShares.remove(token.trim(), req)) return Optional.empty();

        // The id comes from the token, the owner is the accepter, and the pin expiry counts from
        // accept time, not offer time.
        WaypointDetail shared = WaypointDetail.builder()
            .id("shared:" + token.trim())
            .ownerUuid(accepterUuid.toString())
            .scope(WaypointScope.SHARED)
            .name(req.name())
            .world(req.world())
            .x(req.x())
            .y(req.y())
            .z(req.z())
            .colorHex(req.colorHex())
            .iconId(req.iconId())
            .pinned(true)
            .expiresAt(nowMillis + SHARED_PIN_DURATION_MILLIS)
            .createdAt(nowMillis)
            .updatedAt(nowMillis)
            .build();

        waypointManager.putTransientWaypoint(shared);
        return Optional.of(shared);
    }

    public int purgeExpired(long nowMillis) {
        int before = pendingShares.size();
        pendingShares.entrySet().removeIf(e -> e.getValue().isExpired(nowMillis));
        // Counted as the change in size; Math.max keeps it non-negative if entries were added
        // concurrently meanwhile.
        return Math.max(0, before - pendingShares.size());
    }
}
