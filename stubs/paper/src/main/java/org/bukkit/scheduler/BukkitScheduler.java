// Stand-in of Paper's org.bukkit.scheduler.BukkitScheduler (not the real one): what bStats calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    BukkitTask runTask(Plugin plugin, Runnable task);
}
