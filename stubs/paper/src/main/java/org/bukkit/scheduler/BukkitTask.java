// Stand-in of Paper's org.bukkit.scheduler.BukkitTask (not the real one): no member is called.
package org.bukkit.scheduler;

public interface BukkitTask {
}
