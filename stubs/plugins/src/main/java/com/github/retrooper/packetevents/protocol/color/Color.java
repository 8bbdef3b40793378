// Stand-in of PacketEvents' com.github.retrooper.packetevents.protocol.color.Color (not the real one).
package com.github.retrooper.packetevents.protocol.color;

import net.kyori.adventure.util.RGBLike;

public class Color implements RGBLike {

    public static final Color WHITE = new Color(0xFFFFFF);

    protected final int red, green, blue;

    public Color(int red, int green, int blue) {
        this.red = Math.max(0, Math.min(255, red));
        this.green = Math.max(0, Math.min(255, green));
        this.blue = Math.max(0, Math.min(255, blue));
    }

    public Color(int rgb) {
        this((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }

    public int asRGB() {
        return (red << 16) | (green << 8) | blue;
    }

    @Override
    public int red() {
        return red;
    }

    @Override
    public int green() {
        return green;
    }

    @Override
    public int blue() {
        return blue;
    }
}
