// Stand-in of PacketEvents' com.github.retrooper.packetevents.protocol.player.User (not the real one).
package com.github.retrooper.packetevents.protocol.player;

import java.util.UUID;

import com.github.retrooper.packetevents.protocol.ConnectionState;

/** One client connection. */
public class User {

    private final UserProfile profile;

    public User(Object channel, ConnectionState connectionState, ClientVersion clientVersion, UserProfile profile) {
        this.profile = profile;
    }

    public UUID getUUID() {
        return profile.getUUID();
    }
}
