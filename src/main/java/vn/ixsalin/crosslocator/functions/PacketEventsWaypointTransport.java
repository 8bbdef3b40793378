/*
 * Sends this plugin's waypoints to single players as PacketEvents waypoint packets and can filter
 * other waypoint packets by a visibility rule. Track and update share sendWaypointPacket, which
 * turns a WaypointDetail into a string-keyed TrackedWaypoint with icon style, colour and block
 * position. Untrack sends the same prefixed id with fixed icon data. registerPrivacyFilter
 * installs at most one send listener, kept in registeredListener until unregister removes it, and
 * every send checks isAvailable first.
 */
package vn.ixsalin.crosslocator.functions;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.PacketEventsAPI;
import com.github.retrooper.packetevents.event.PacketListenerAbstract;
import com.github.retrooper.packetevents.event.PacketListenerCommon;
import com.github.retrooper.packetevents.event.PacketListenerPriority;
import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.color.Color;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.world.waypoint.EmptyWaypointInfo;
import com.github.retrooper.packetevents.protocol.world.waypoint.TrackedWaypoint;
import com.github.retrooper.packetevents.protocol.world.waypoint.Vec3iWaypointInfo;
import com.github.retrooper.packetevents.protocol.world.waypoint.WaypointIcon;
import com.github.retrooper.packetevents.resources.ResourceLocation;
import com.github.retrooper.packetevents.util.Either;
import com.github.retrooper.packetevents.util.Vector3i;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerWaypoint;

import java.util.UUID;
import java.util.function.BiPredicate;

import org.bukkit.entity.Player;

import vn.ixsalin.crosslocator.constructors.WaypointDetail;
import vn.ixsalin.crosslocator.utils.ColorUtil;

/**
 * Native waypoint transport built on PacketEvents.
 *
 * <p>Waypoint identifiers sent on the wire use the {@code cl:} prefix. The privacy-filter
 * listener only inspects UUID-keyed waypoints, so this plugin's own string ids pass through
 * it untouched — see {@link #registerPrivacyFilter}.
 */
public class PacketEventsWaypointTransport implements WaypointPacketTransport {

    /**
     * Prepended to every outgoing id, e.g. death:<uuid> goes out as cl:death:<uuid>. Track, update
     * and untrack all add it, so the client sees one identifier across all three.
     */
    private static final String PREFIX = "cl:";

    /**
     * The one listener this instance has registered, or null; shared by registerPrivacyFilter and
     * unregister.
     */
    private PacketListenerCommon registeredListener;

    @Override
    public boolean isAvailable() {
        // getAPI can return null before PacketEvents is set up, and an uninitialised API cannot
        // send packets.
        PacketEventsAPI<?> api = PacketEvents.getAPI();
        return api != null && api.isInitialized();
    }

    @Override
    public void sendTrack(Player viewer, WaypointDetail waypoint, boolean useCustomIcon) {
        sendWaypointPacket(viewer, WrapperPlayServerWaypoint.Operation.TRACK, waypoint, useCustomIcon);
    }

    @Override
    public void sendUpdate(Player viewer, WaypointDetail waypoint, boolean useCustomIcon) {
        sendWaypointPacket(viewer, WrapperPlayServerWaypoint.Operation.UPDATE, waypoint, useCustomIcon);
    }

    @Override
    public void sendUntrack(Player viewer, String waypointId) {
        if (!isAvailable() || viewer == null || !viewer.isOnline() || waypointId == null) {
            return;
        }
        // Untrack carries the same prefixed string id as track; its icon and info are fixed to
        // default style, white and empty.
        TrackedWaypoint tracked = new TrackedWaypoint(
                Either.createRight(PREFIX + waypointId),
                new WaypointIcon(WaypointIcon.ICON_STYLE_DEFAULT, Color.WHITE),
                EmptyWaypointInfo.EMPTY
        );
        WrapperPlayServerWaypoint packet = new WrapperPlayServerWaypoint(WrapperPlayServerWaypoint.Operation.UNTRACK, tracked);
        PacketEvents.getAPI().getPlayerManager().sendPacketSilently(viewer, packet);
    }

    @Override
    public void registerPrivacyFilter(BiPredicate<UUID, UUID> canViewerSeeTarget) {
        // Removing the previous listener first makes repeated calls replace the filter rather than
        // stack several.
        unregister();
        if (!isAvailable() || canViewerSeeTarget == null) {
            return;
        }
        PacketListenerAbstract listener = new PacketListenerAbstract(PacketListenerPriority.NORMAL) {
            @Override
            public void onPacketSend(PacketSendEvent event) {
                if (event.getPacketType() != PacketType.Play.Server.WAYPOINT) {
                    return;
                }
                WrapperPlayServerWaypoint packet = new WrapperPlayServerWaypoint(event);
                // Untrack packets always pass, so a client is never blocked from dropping a
                // waypoint it already has.
                if (packet.getOperation() == WrapperPlayServerWaypoint.Operation.UNTRACK) {
                    return;
                }
                TrackedWaypoint tw = packet.getWaypoint();
                if (tw == null || tw.getIdentifier() == null || !tw.getIdentifier().isLeft()) {
                    // Only UUID-keyed (Left) waypoints are filtered; string ids pass through.
                    return;
                }
                // The UUID identifier names the tracked target and the receiving connection's UUID
                // names the viewer. The packet is cancelled only when the predicate returns false.
                UUID targetUuid = tw.getIdentifier().getLeft();
                UUID viewerUuid = event.getUser() != null ? event.getUser().getUUID() : null;
                // Without a known viewer or target, the packet passes unfiltered.
                if (viewerUuid == null || targetUuid == null) {
                    return;
                }
                if (!canViewerSeeTarget.test(viewerUuid, targetUuid)) {
                    event.setCancelled(true);
                }
            }
        };
        // The handle returned here is what unregister later passes back to the event manager.
        registeredListener = PacketEvents.getAPI().getEventManager().registerListener(listener);
    }

    @Override
    public void unregister() {
        if (registeredListener != null) {
            PacketEventsAPI<?> api = PacketEvents.getAPI();
            if (api != null) {
                api.getEventManager().unregisterListener(registeredListener);
            }
            // Cleared even when the API is gone, so a later registration starts fresh.
            registeredListener = null;
        }
    }

    private void sendWaypointPacket(Player viewer, WrapperPlayServerWaypoint.Operation operation, WaypointDetail waypoint, boolean useCustomIcon) {
        if (!isAvailable() || viewer == null || !viewer.isOnline() || waypoint == null) {
            return;
        }
        // Custom icons use the crosslocator namespace with the waypoint's iconId as the path;
        // otherwise the default style is used.
        ResourceLocation style = useCustomIcon
                ? new ResourceLocation("crosslocator", waypoint.getIconId())
                : WaypointIcon.ICON_STYLE_DEFAULT;
        // The stored hex string is turned into an RGB int, with 0x38BDF8 passed as the fallback
        // value.
        Color color = new Color(ColorUtil.parseRgb(waypoint.getColorHex(), 0x38BDF8));
        WaypointIcon icon = new WaypointIcon(style, color);
        // Coordinates are floored, not truncated, so negatives round down: x -0.5 becomes -1 where
        // a plain cast would give 0, and 10.9 becomes 10.
        Vec3iWaypointInfo info = new Vec3iWaypointInfo(new Vector3i((int) Math.floor(waypoint.getX()), (int) Math.floor(waypoint.getY()), (int) Math.floor(waypoint.getZ())));
        TrackedWaypoint tracked = new TrackedWaypoint(Either.createRight(PREFIX + waypoint.getId()), icon, info);
        WrapperPlayServerWaypoint packet = new WrapperPlayServerWaypoint(operation, tracked);
        // Sent silently, so PacketEvents listeners, including the privacy filter above, do not see
        // this packet.
        PacketEvents.getAPI().getPlayerManager().sendPacketSilently(viewer, packet);
    }
}
