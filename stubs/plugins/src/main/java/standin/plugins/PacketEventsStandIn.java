/*
 * Stand-in server (not the real PacketEvents): an initialized API whose "clients" are records of
 * the locator bar, one a player, filled by waypoint packets. A packet sent silently goes straight
 * to the record; one sent normally passes the send listeners first and arrives only uncancelled.
 */
package standin.plugins;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.github.retrooper.packetevents.PacketEventsAPI;
import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.manager.player.PlayerManager;
import com.github.retrooper.packetevents.protocol.ConnectionState;
import com.github.retrooper.packetevents.protocol.color.Color;
import com.github.retrooper.packetevents.protocol.player.User;
import com.github.retrooper.packetevents.protocol.player.UserProfile;
import com.github.retrooper.packetevents.protocol.world.waypoint.TrackedWaypoint;
import com.github.retrooper.packetevents.protocol.world.waypoint.Vec3iWaypointInfo;
import com.github.retrooper.packetevents.protocol.world.waypoint.WaypointIcon;
import com.github.retrooper.packetevents.util.Either;
import com.github.retrooper.packetevents.util.Vector3i;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerWaypoint;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

import standin.Output;

final class PacketEventsStandIn extends PacketEventsAPI<Object> implements PlayerManager {

    // Per player: waypoint id (UUID or string) -> the entry, in the order the client got them.
    private final Map<UUID, Map<Object, TrackedWaypoint>> records = new ConcurrentHashMap<>();

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public PlayerManager getPlayerManager() {
        return this;
    }

    /** Sends through the registered send listeners; a cancelled packet never arrives. */
    public void sendPacket(Object player, PacketWrapper<?> wrapper) {
        if (!(player instanceof Player viewer)) return;
        User user = new User(viewer, ConnectionState.PLAY, null, new UserProfile(viewer.getUniqueId(), viewer.getName()));
        PacketSendEvent event = new PacketSendEvent(viewer, user, viewer, wrapper, false) {
        };
        getEventManager().callEvent(event);
        if (!event.isCancelled()) receive(viewer, wrapper);
    }

    @Override
    public void sendPacketSilently(Object player, PacketWrapper<?> wrapper) {
        if (player instanceof Player viewer) receive(viewer, wrapper);
    }

    void quit(Player player) {
        records.remove(player.getUniqueId());
    }

    /**
     * What "<p> locator" shows: first, as the vanilla server does while the world's locatorBar
     * rule is on, the viewer is sent (through the listeners) a TRACK for every other player in the
     * same world, replacing the previous player entries; then the record is printed.
     */
    void printLocator(Player viewer) {
        Map<Object, TrackedWaypoint> record = record(viewer);
        synchronized (record) {
            record.keySet().removeIf(id -> id instanceof UUID);
        }
        World world = viewer.getWorld();
        if (Boolean.TRUE.equals(world.getGameRuleValue(GameRule.LOCATOR_BAR))) {
            for (Player other : Bukkit.getOnlinePlayers()) {
                if (other.getUniqueId().equals(viewer.getUniqueId()) || !other.getWorld().getName().equals(world.getName())) continue;
                Location at = other.getLocation();
                Vector3i block = new Vector3i((int) Math.floor(at.getX()), (int) Math.floor(at.getY()), (int) Math.floor(at.getZ()));
                TrackedWaypoint tracked = new TrackedWaypoint(Either.createLeft(other.getUniqueId()),
                        new WaypointIcon(WaypointIcon.ICON_STYLE_DEFAULT, null), new Vec3iWaypointInfo(block));
                sendPacket(viewer, new WrapperPlayServerWaypoint(WrapperPlayServerWaypoint.Operation.TRACK, tracked));
            }
        }
        List<TrackedWaypoint> entries;
        synchronized (record) {
            entries = new ArrayList<>(record.values());
        }
        String prefix = "[" + viewer.getName() + " locator] ";
        if (entries.isEmpty()) Output.line(prefix + "empty");
        for (TrackedWaypoint w : entries) {
            if (w.getIdentifier().isLeft()) {
                Player target = Bukkit.getPlayer(w.getIdentifier().getLeft());
                Output.line(prefix + "player " + (target != null ? target.getName() : w.getIdentifier().getLeft()));
            } else {
                Color color = w.getIcon().getColor();
                String at = w.getInfo() instanceof Vec3iWaypointInfo info
                        ? info.getPosition().getX() + " " + info.getPosition().getY() + " " + info.getPosition().getZ() : "-";
                Output.line(prefix + "waypoint " + w.getIdentifier().getRight() + " style=" + w.getIcon().getStyle()
                        + " color=" + (color == null ? "none" : String.format("#%06X", color.asRGB())) + " at " + at);
            }
        }
    }

    /** The client applies a waypoint packet: TRACK adds or replaces, UPDATE replaces a tracked one, UNTRACK removes. */
    private void receive(Player viewer, PacketWrapper<?> wrapper) {
        if (!(wrapper instanceof WrapperPlayServerWaypoint packet) || !viewer.isOnline()) return;
        TrackedWaypoint waypoint = packet.getWaypoint();
        Object id = waypoint.getIdentifier().get();
        Map<Object, TrackedWaypoint> record = record(viewer);
        synchronized (record) {
            switch (packet.getOperation()) {
                case TRACK -> record.put(id, waypoint);
                case UPDATE -> record.replace(id, waypoint);
                case UNTRACK -> record.remove(id);
            }
        }
    }

    private Map<Object, TrackedWaypoint> record(Player viewer) {
        return records.computeIfAbsent(viewer.getUniqueId(), id -> new LinkedHashMap<>());
    }
}
