// Stand-in of PacketEvents' com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerWaypoint (not the real one).
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.world.waypoint.TrackedWaypoint;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** The tracked-waypoint packet: adds, removes or updates one locator bar entry. */
public class WrapperPlayServerWaypoint extends PacketWrapper<WrapperPlayServerWaypoint> {

    private Operation operation;
    private TrackedWaypoint waypoint;

    /**
     * Unlike PacketEvents, which decodes the packet's bytes, this stub takes the operation and
     * waypoint of the wrapper that was sent, through the copy call made by the superclass
     * constructor.
     */
    public WrapperPlayServerWaypoint(PacketSendEvent event) {
        super(event);
    }

    public WrapperPlayServerWaypoint(Operation operation, TrackedWaypoint waypoint) {
        super(PacketType.Play.Server.WAYPOINT);
        this.operation = operation;
        this.waypoint = waypoint;
    }

    @Override
    public void copy(WrapperPlayServerWaypoint wrapper) {
        this.operation = wrapper.operation;
        this.waypoint = wrapper.waypoint;
    }

    public Operation getOperation() {
        return operation;
    }

    public TrackedWaypoint getWaypoint() {
        return waypoint;
    }

    public enum Operation {
        TRACK,
        UNTRACK,
        UPDATE
    }
}
