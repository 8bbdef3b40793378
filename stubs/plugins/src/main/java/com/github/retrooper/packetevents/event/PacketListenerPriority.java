// Stand-in of PacketEvents' com.github.retrooper.packetevents.event.PacketListenerPriority (not the real one):
// only the priority the project uses; listeners run in the order they were registered.
package com.github.retrooper.packetevents.event;

public enum PacketListenerPriority {
    NORMAL
}
