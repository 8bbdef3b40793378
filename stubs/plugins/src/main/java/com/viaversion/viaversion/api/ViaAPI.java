// Stand-in of ViaVersion's com.viaversion.viaversion.api.ViaAPI (not the real one).
package com.viaversion.viaversion.api;

import java.util.UUID;

public interface ViaAPI<T> {

    /** The protocol version of the player's client. */
    int getPlayerVersion(UUID uuid);
}
