// Stand-in of PacketEvents' com.github.retrooper.packetevents.event.PacketListenerCommon (not the real one).
package com.github.retrooper.packetevents.event;

public abstract class PacketListenerCommon {

    private final PacketListenerPriority priority;

    public PacketListenerCommon(PacketListenerPriority priority) {
        this.priority = priority;
    }

    public PacketListenerPriority getPriority() {
        return priority;
    }

    void onPacketSend(PacketSendEvent event) {
    }
}
