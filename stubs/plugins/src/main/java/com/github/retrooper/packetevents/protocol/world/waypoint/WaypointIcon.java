// Stand-in of PacketEvents' com.github.retrooper.packetevents.protocol.world.waypoint.WaypointIcon (not the real one).
package com.github.retrooper.packetevents.protocol.world.waypoint;

import com.github.retrooper.packetevents.protocol.color.Color;
import com.github.retrooper.packetevents.resources.ResourceLocation;

public final class WaypointIcon {

    public static final ResourceLocation ICON_STYLE_DEFAULT = new ResourceLocation("default");

    private final ResourceLocation style;
    private final Color color;

    /** The colour may be null (the client picks one). */
    public WaypointIcon(ResourceLocation style, Color color) {
        this.style = style;
        this.color = color;
    }

    public ResourceLocation getStyle() {
        return style;
    }

    public Color getColor() {
        return color;
    }
}
