// Stand-in of Paper's org.bukkit.command.ConsoleCommandSender (not the real one).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
