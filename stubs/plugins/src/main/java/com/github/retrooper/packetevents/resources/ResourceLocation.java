// Stand-in of PacketEvents' com.github.retrooper.packetevents.resources.ResourceLocation (not the real one).
package com.github.retrooper.packetevents.resources;

public class ResourceLocation {

    private final String namespace;
    private final String key;

    public ResourceLocation(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    /** "namespace:key", or a bare key in the minecraft namespace. */
    public ResourceLocation(String location) {
        int colon = location.indexOf(':');
        this.namespace = colon < 0 ? "minecraft" : location.substring(0, colon);
        this.key = location.substring(colon + 1);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
