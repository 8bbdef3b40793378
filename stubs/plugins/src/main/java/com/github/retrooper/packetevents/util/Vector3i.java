// Stand-in of PacketEvents' com.github.retrooper.packetevents.util.Vector3i (not the real one).
package com.github.retrooper.packetevents.util;

public class Vector3i {

    public final int x;
    public final int y;
    public final int z;

    public Vector3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }
}
