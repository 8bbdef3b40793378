// Stand-in of Paper's org.bukkit.event.player.PlayerChangedWorldEvent (not the real one).
package org.bukkit.event.player;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class PlayerChangedWorldEvent extends PlayerEvent {

    public PlayerChangedWorldEvent(Player player, World from) {
        super(player);
    }
}
