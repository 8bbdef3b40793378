/*
 * Keeps each viewer's client-side waypoint set in step with the waypoints they should see, through
 * an optional transport loaded by reflection. syncPlayer asks WaypointManager for the visible
 * pinned waypoints in the viewer's current world. syncPlayerWaypoints diffs them against a
 * per-viewer record of the last sent signatures: it untracks ids that are gone, tracks new ones,
 * and updates only those whose signature changed. initialize must run to register the privacy
 * filter backed by PrivacySystem.canSee. untrackAll, clearViewer, clearAllTrackedForPlayer and
 * shutdown trim that record; without a transport, every send is skipped.
 */
package vn.ixsalin.crosslocator.functions;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import vn.ixsalin.crosslocator.constructors.PackDeliveryMode;
import vn.ixsalin.crosslocator.constructors.WaypointDetail;
import vn.ixsalin.crosslocator.managers.PackManager;
import vn.ixsalin.crosslocator.managers.PathManager;
import vn.ixsalin.crosslocator.managers.WaypointManager;

/**
 * Điều phối việc gửi waypoint packet và bộ lọc privacy.
 *
 * <p>Hoạt động ở 2 chế độ:
 * <ul>
 *   <li><b>Có PacketEvents</b>: gửi track / update / untrack trực tiếp tới client qua
 *       {@link WaypointPacketTransport}, và đăng ký bộ lọc privacy dựa trên
 *       {@link PrivacySystem#canSee(UUID, UUID)}. Chỉ gửi lại khi signature thay đổi.</li>
 *   <li><b>Không có PacketEvents</b>: gần như NO-OP — chỉ dọn signature cache.</li>
 * </ul>
 * Lớp này KHÔNG import bất kỳ class PacketEvents nào; transport cụ thể do
 * {@link #detectTransport} nạp bằng reflection khi PacketEvents có mặt.</p>
 */
public class WaypointPacketSystem {
    /**
     * Compares by record equality on block-floored coordinates, colour, icon and the custom flag:
     * moving x from 10.2 to 10.9 keeps blockX 10 and sends nothing, while reaching 11.0 triggers
     * an update.
     */
    public record SentWaypointSignature(
        String world,
        int blockX,
        int blockY,
        int blockZ,
        String colorHex,
        String iconId,
        boolean customIcon
    ) {
        /**
         * Math.floor rounds toward negative infinity, so x = -0.5 becomes -1, not 0; including
         * customIcon means a pack-mode or icon-availability change causes a resend.
         */
        public static SentWaypointSignature of(WaypointDetail wp, boolean customIcon) {
            return new SentWaypointSignature(
                wp.getWorld(),
                (int) Math.floor(wp.getX()),
                (int) Math.floor(wp.getY()),
                (int) Math.floor(wp.getZ()),
                wp.getColorHex(),
                wp.getIconId(),
                customIcon
            );
        }
    }

    private final PathManager pathManager;
    private final WaypointManager waypointManager;
    private final PackManager packManager;
    private final PrivacySystem privacySystem;
    private final Logger logger;

    /** Transport PacketEvents; {@code null} khi PacketEvents không có mặt. */
    private final WaypointPacketTransport transport;

    /** Signature đã gửi theo viewer: viewerUuid -> (waypointId -> signature). */
    private final Map<UUID, Map<String, SentWaypointSignature>> sentByViewer = new ConcurrentHashMap<>();

    public WaypointPacketSystem(
        PathManager pathManager,
        WaypointManager waypointManager,
        PackManager packManager,
        PrivacySystem privacySystem,
        Logger logger
    ) {
        // detectTransport runs during construction, so PacketEvents presence is fixed for the life
        // of this instance.
        this(pathManager, waypointManager, packManager, privacySystem, logger,
            detectTransport(logger));
    }

    /** Constructor truyền sẵn transport (null = PacketEvents không có). */
    public WaypointPacketSystem(
        PathManager pathManager,
        WaypointManager waypointManager,
        PackManager packManager,
        PrivacySystem privacySystem,
        Logger logger,
        WaypointPacketTransport transport
    ) {
        this.pathManager = pathManager;
        this.waypointManager = waypointManager;
        this.packManager = packManager;
        this.privacySystem = privacySystem;
        this.logger = logger;
        this.transport = transport;
    }

    public void initialize() {
        // A null PrivacySystem also skips filter registration, yet syncing still runs, since
        // isTransportAvailable does not look at it.
        if (transport == null || !transport.isAvailable() || privacySystem == null) {
            if (logger != null) {
                logger.info("PacketEvents not detected — virtual waypoint packets disabled (HUD/GUI active).");
            }
            return;
        }
        // Lọc waypoint packet theo luật privacy hiện tại.
        transport.registerPrivacyFilter(privacySystem::canSee);
        if (logger != null) {
            logger.info("PacketEvents waypoint transport & privacy filter active.");
        }
    }

    public boolean isTransportAvailable() {
        return transport != null && transport.isAvailable();
    }

    /** Dựng track packet cho toàn bộ waypoint visible + pinned của player, sync diff. */
    public void syncPlayer(Player viewer, long nowMillis) {
        if (viewer == null || !viewer.isOnline()) return;
        if (!isTransportAvailable()) return;

        UUID viewerUuid = viewer.getUniqueId();
        // Waypoints from other worlds drop out of the desired set, so a world change untracks them
        // on the next sync.
        String worldName = viewer.getWorld().getName();
        List<WaypointDetail> desired = waypointManager.getVisiblePinnedWaypoints(viewerUuid, worldName, nowMillis);
        syncPlayerWaypoints(viewer, viewerUuid, desired);
    }

    public void syncPlayerWaypoints(Player viewer, UUID viewerUuid, List<WaypointDetail> desired) {
        if (!isTransportAvailable() || viewerUuid == null) return;

        // The inner map is created on a viewer's first sync and dropped by clearViewer or
        // clearAllTrackedForPlayer.
        Map<String, SentWaypointSignature> currentSent = sentByViewer.computeIfAbsent(viewerUuid, id -> new ConcurrentHashMap<>());

        Map<String, WaypointDetail> desiredMap = new HashMap<>();
        // If two entries share an id, the map keeps the last, while the send loop below visits
        // both, so the second can go out as an update.
        for (WaypointDetail wp : desired) {
            desiredMap.put(wp.getId(), wp);
        }

        // Thu hồi waypoint không còn trong visible set.
        Set<String> toUntrack = new HashSet<>(currentSent.keySet());
        // Untracks are sent before any track or update for this pass.
        toUntrack.removeAll(desiredMap.keySet());
        for (String removedId : toUntrack) {
            transport.sendUntrack(viewer, removedId);
            currentSent.remove(removedId);
        }

        // Gửi/cập nhật các waypoint cần thiết (chỉ gửi nếu signature đã thay đổi).
        boolean useCustomIcons = shouldUseCustomIcons();
        for (WaypointDetail wp : desired) {
            // A custom icon needs pack mode not DISABLED and either no PackManager or one that has
            // the icon; without a PackManager, every icon counts as available.
            boolean custom = useCustomIcons && (packManager == null || packManager.hasIcon(wp.getIconId()));
            SentWaypointSignature nextSig = SentWaypointSignature.of(wp, custom);
            SentWaypointSignature prevSig = currentSent.get(wp.getId());

            // An unseen id gets a track packet; an unchanged signature sends nothing.
            if (prevSig == null) {
                transport.sendTrack(viewer, wp, custom);
                currentSent.put(wp.getId(), nextSig);
            } else if (!prevSig.equals(nextSig)) {
                transport.sendUpdate(viewer, wp, custom);
                currentSent.put(wp.getId(), nextSig);
            }
        }
    }

    /** Gỡ waypoint khỏi set đã gửi của các player online được truyền vào. */
    public void untrackAll(String waypointId, Collection<? extends Player> onlinePlayers) {
        if (waypointId == null) return;
        if (!isTransportAvailable()) {
            // Không có transport: chỉ dọn signature cache.
            for (Map<String, SentWaypointSignature> map : sentByViewer.values()) {
                map.remove(waypointId);
            }
            return;
        }
        // With a transport, only the passed players are touched; other viewers' records keep the
        // id.
        for (Player player : onlinePlayers) {
            Map<String, SentWaypointSignature> map = sentByViewer.get(player.getUniqueId());
            // An untrack goes out only if this viewer had the id recorded as sent.
            if (map != null && map.remove(waypointId) != null) {
                transport.sendUntrack(player, waypointId);
            }
        }
    }

    public void clearViewer(UUID viewerUuid) {
        if (viewerUuid == null) return;
        // Forgets the record without sending packets, so the next sync tracks everything again
        // from scratch.
        sentByViewer.remove(viewerUuid);
    }

    /** Gỡ tất cả waypoint đang track của player khỏi client (clear toàn bộ). */
    public void clearAllTrackedForPlayer(Player viewer) {
        if (viewer == null) return;
        // The record is removed even when no transport is available; untracks are sent only when
        // one is.
        Map<String, SentWaypointSignature> map = sentByViewer.remove(viewer.getUniqueId());
        if (map == null || !isTransportAvailable()) return;
        for (String wpId : map.keySet()) {
            transport.sendUntrack(viewer, wpId);
        }
    }

    public void shutdown() {
        if (transport != null) {
            // Called even if initialize never registered a filter; the record is then emptied.
            transport.unregister();
        }
        sentByViewer.clear();
    }

    private boolean shouldUseCustomIcons() {
        // Any pack mode other than DISABLED enables custom icons.
        return pathManager.getPackMode() != PackDeliveryMode.DISABLED;
    }

    /**
     * Dò transport PacketEvents bằng reflection để plugin vẫn chạy khi không cài PacketEvents.
     */
    private static WaypointPacketTransport detectTransport(Logger logger) {
        try {
            // Returns null unless the packetevents plugin is enabled and a server exists.
            if (Bukkit.getServer() == null || !Bukkit.getPluginManager().isPluginEnabled("packetevents")) {
                return null;
            }
            // Loaded by name so this class never links against PacketEvents types; any Throwable,
            // such as a missing class, yields null and is logged at FINE.
            Class<?> clazz = Class.forName("vn.ixsalin.crosslocator.functions.PacketEventsWaypointTransport");
            return (WaypointPacketTransport) clazz.getDeclaredConstructor().newInstance();
        } catch (Throwable t) {
            if (logger != null) {
                logger.log(Level.FINE, "PacketEvents transport unavailable", t);
            }
            return null;
        }
    }
}
