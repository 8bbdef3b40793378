// Stand-in of PacketEvents' com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon (not the real one).
package com.github.retrooper.packetevents.protocol.packettype;

public interface PacketTypeCommon {
}
