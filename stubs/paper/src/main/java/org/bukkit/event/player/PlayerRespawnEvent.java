// Stand-in of Paper's org.bukkit.event.player.PlayerRespawnEvent (not the real one).
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {

    /**
     * Only the player is kept; Paper stores the rest.
     */
    public PlayerRespawnEvent(Player respawnPlayer, Location respawnLocation, boolean isBedSpawn, boolean isAnchorSpawn,
                              boolean missingRespawnBlock, RespawnReason respawnReason) {
        super(respawnPlayer);
    }

    public enum RespawnReason {
        DEATH
    }
}
