// Stand-in of Paper's org.bukkit.command.CommandSender (not the real one): an Adventure Audience with permissions.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

import org.bukkit.permissions.Permissible;

public interface CommandSender extends Audience, Permissible {

    void sendMessage(String message);

    String getName();
}
