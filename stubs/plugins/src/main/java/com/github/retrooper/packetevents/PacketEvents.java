// Stand-in of PacketEvents' com.github.retrooper.packetevents.PacketEvents (not the real one).
package com.github.retrooper.packetevents;

public final class PacketEvents {

    private static PacketEventsAPI<?> API;

    private PacketEvents() {
    }

    public static PacketEventsAPI<?> getAPI() {
        return API;
    }

    public static void setAPI(PacketEventsAPI<?> api) {
        API = api;
    }
}
