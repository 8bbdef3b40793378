// Stand-in of PacketEvents' com.github.retrooper.packetevents.protocol.player.UserProfile (not the real one).
package com.github.retrooper.packetevents.protocol.player;

import java.util.UUID;

public class UserProfile {

    private final UUID uuid;

    public UserProfile(UUID uuid, String name) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }
}
