// Stand-in of PacketEvents' com.github.retrooper.packetevents.protocol.world.waypoint.TrackedWaypoint (not the real one).
package com.github.retrooper.packetevents.protocol.world.waypoint;

import java.util.UUID;

import com.github.retrooper.packetevents.util.Either;

/** A locator bar entry: keyed by a player's UUID (left) or by a string (right). */
public final class TrackedWaypoint {

    private final Either<UUID, String> identifier;
    private final WaypointIcon icon;
    private final WaypointInfo info;

    public TrackedWaypoint(Either<UUID, String> identifier, WaypointIcon icon, WaypointInfo info) {
        this.identifier = identifier;
        this.icon = icon;
        this.info = info;
    }

    public Either<UUID, String> getIdentifier() {
        return identifier;
    }

    public WaypointIcon getIcon() {
        return icon;
    }

    public WaypointInfo getInfo() {
        return info;
    }
}
