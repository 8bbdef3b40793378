// Stand-in of PacketEvents' com.github.retrooper.packetevents.protocol.packettype.PacketType (not the real one):
// only the packet the stand-in carries.
package com.github.retrooper.packetevents.protocol.packettype;

public final class PacketType {

    private PacketType() {
    }

    public static class Play {

        public enum Server implements PacketTypeCommon {
            WAYPOINT
        }
    }
}
