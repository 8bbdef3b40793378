// Stand-in of PacketEvents' com.github.retrooper.packetevents.protocol.world.waypoint.WaypointInfo (not the real one).
package com.github.retrooper.packetevents.protocol.world.waypoint;

/** Where a tracked waypoint is. */
public interface WaypointInfo {
}
