// Stand-in of Paper's org.bukkit.event.player.PlayerToggleSneakEvent (not the real one).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerToggleSneakEvent extends PlayerEvent {

    public PlayerToggleSneakEvent(Player player, boolean isSneaking) {
        super(player);
    }
}
