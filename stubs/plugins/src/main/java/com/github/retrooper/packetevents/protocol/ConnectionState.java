// Stand-in of PacketEvents' com.github.retrooper.packetevents.protocol.ConnectionState (not the real one).
package com.github.retrooper.packetevents.protocol;

public enum ConnectionState {
    PLAY
}
