// Stand-in of PacketEvents' com.github.retrooper.packetevents.event.PacketListenerPriority (not the real one).
package com.github.retrooper.packetevents.event;

/** Listeners run from LOWEST to MONITOR. */
public enum PacketListenerPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
