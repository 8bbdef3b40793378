// Stand-in of PacketEvents' com.github.retrooper.packetevents.protocol.color.Color (not the real one).
package com.github.retrooper.packetevents.protocol.color;

public class Color {

    public static final Color WHITE = new Color(0xFFFFFF);

    private final int rgb;

    /** 0xRRGGBB; higher bits are dropped. */
    public Color(int rgb) {
        this.rgb = rgb & 0xFFFFFF;
    }

    public int asRGB() {
        return rgb;
    }
}
