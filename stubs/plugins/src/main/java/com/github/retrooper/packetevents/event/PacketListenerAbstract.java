// Stand-in of PacketEvents' com.github.retrooper.packetevents.event.PacketListenerAbstract (not the real one).
package com.github.retrooper.packetevents.event;

public abstract class PacketListenerAbstract extends PacketListenerCommon {

    public PacketListenerAbstract(PacketListenerPriority priority) {
        super(priority);
    }

    @Override
    public void onPacketSend(PacketSendEvent event) {
    }
}
