// Stand-in of Paper's org.bukkit.event.player.PlayerQuitEvent (not the real one).
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {

    public PlayerQuitEvent(Player player, Component quitMessage, QuitReason quitReason) {
        super(player);
    }

    public enum QuitReason {
        DISCONNECTED
    }
}
