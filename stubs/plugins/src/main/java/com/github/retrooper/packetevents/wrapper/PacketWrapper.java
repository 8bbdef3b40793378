// Stand-in of PacketEvents' com.github.retrooper.packetevents.wrapper.PacketWrapper (not the real one):
// packets are not encoded to bytes; a wrapper read from an event copies the wrapper that was sent.
package com.github.retrooper.packetevents.wrapper;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon;

public class PacketWrapper<T extends PacketWrapper<T>> {

    private final PacketTypeData packetTypeData;

    public PacketWrapper(PacketTypeCommon packetType) {
        this.packetTypeData = new PacketTypeData(packetType, -1);
    }

    @SuppressWarnings("unchecked")
    public PacketWrapper(PacketSendEvent event) {
        this.packetTypeData = new PacketTypeData(event.getPacketType(), -1);
        copy((T) event.getByteBuf());
    }

    /** Takes over the fields of the given wrapper of the same packet. */
    public void copy(T wrapper) {
    }

    public PacketTypeData getPacketTypeData() {
        return packetTypeData;
    }
}
