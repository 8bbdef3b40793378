// Stand-in of PacketEvents' com.github.retrooper.packetevents.protocol.world.waypoint.EmptyWaypointInfo (not the real one).
package com.github.retrooper.packetevents.protocol.world.waypoint;

public final class EmptyWaypointInfo implements WaypointInfo {

    public static final EmptyWaypointInfo EMPTY = new EmptyWaypointInfo();

    private EmptyWaypointInfo() {
    }
}
