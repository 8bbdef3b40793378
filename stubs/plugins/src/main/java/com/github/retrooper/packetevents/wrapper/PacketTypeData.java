// Stand-in of PacketEvents' com.github.retrooper.packetevents.wrapper.PacketTypeData (not the real one).
package com.github.retrooper.packetevents.wrapper;

import com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon;

public class PacketTypeData {

    private final PacketTypeCommon packetType;

    /**
     * This stub ignores the native packet id; the PacketEvents class keeps it alongside the packet
     * type.
     */
    public PacketTypeData(PacketTypeCommon packetType, int nativePacketId) {
        this.packetType = packetType;
    }

    public PacketTypeCommon getPacketType() {
        return packetType;
    }
}
