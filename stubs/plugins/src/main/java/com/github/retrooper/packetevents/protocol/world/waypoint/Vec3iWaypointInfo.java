// Stand-in of PacketEvents' com.github.retrooper.packetevents.protocol.world.waypoint.Vec3iWaypointInfo (not the real one).
package com.github.retrooper.packetevents.protocol.world.waypoint;

import com.github.retrooper.packetevents.util.Vector3i;

public final class Vec3iWaypointInfo implements WaypointInfo {

    private final Vector3i position;

    public Vec3iWaypointInfo(Vector3i position) {
        this.position = position;
    }

    public Vector3i getPosition() {
        return position;
    }
}
