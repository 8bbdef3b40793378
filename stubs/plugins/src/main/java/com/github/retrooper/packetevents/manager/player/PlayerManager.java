// Stand-in of PacketEvents' com.github.retrooper.packetevents.manager.player.PlayerManager (not the real one).
package com.github.retrooper.packetevents.manager.player;

import com.github.retrooper.packetevents.wrapper.PacketWrapper;

public interface PlayerManager {

    /** Sends straight to the client, past every listener. */
    void sendPacketSilently(Object player, PacketWrapper<?> wrapper);
}
