// Stand-in of Paper's org.bukkit.event.EventPriority (not the real one): handlers run in this order.
package org.bukkit.event;

public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
