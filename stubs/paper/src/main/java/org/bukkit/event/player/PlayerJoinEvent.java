// Stand-in of Paper's org.bukkit.event.player.PlayerJoinEvent (not the real one).
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {

    public PlayerJoinEvent(Player playerJoined, Component joinMessage) {
        super(playerJoined);
    }
}
