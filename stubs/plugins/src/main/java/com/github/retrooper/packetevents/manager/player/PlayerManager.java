// Stand-in of PacketEvents' com.github.retrooper.packetevents.manager.player.PlayerManager (not the real one).
package com.github.retrooper.packetevents.manager.player;

import com.github.retrooper.packetevents.wrapper.PacketWrapper;

public interface PlayerManager {

    /** Sends through the registered send listeners; a cancelled packet never arrives. */
    void sendPacket(Object player, PacketWrapper<?> wrapper);

    /** Sends straight to the client, past every listener. */
    void sendPacketSilently(Object player, PacketWrapper<?> wrapper);
}
