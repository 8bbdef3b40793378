// Stand-in of PacketEvents' com.github.retrooper.packetevents.event.PacketEvent (not the real one).
package com.github.retrooper.packetevents.event;

public abstract class PacketEvent {

    /** Hands this event to the listener's matching method. */
    public abstract void call(PacketListenerCommon listener);
}
