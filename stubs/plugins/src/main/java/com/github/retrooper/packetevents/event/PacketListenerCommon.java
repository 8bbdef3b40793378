// Stand-in of PacketEvents' com.github.retrooper.packetevents.event.PacketListenerCommon (not the real one).
package com.github.retrooper.packetevents.event;

public abstract class PacketListenerCommon {

    public PacketListenerCommon(PacketListenerPriority priority) {
    }

    void onPacketSend(PacketSendEvent event) {
    }
}
