// Stand-in of Paper's org.bukkit.OfflinePlayer (not the real one).
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    String getName();

    UUID getUniqueId();

    boolean isOnline();
}
