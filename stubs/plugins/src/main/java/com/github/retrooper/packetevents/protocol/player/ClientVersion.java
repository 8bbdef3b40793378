// Stand-in of PacketEvents' com.github.retrooper.packetevents.protocol.player.ClientVersion (not the real one):
// no constant is used here.
package com.github.retrooper.packetevents.protocol.player;

public enum ClientVersion {
}
