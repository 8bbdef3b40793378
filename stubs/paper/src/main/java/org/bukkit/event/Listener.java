// Stand-in of Paper's org.bukkit.event.Listener (not the real one).
package org.bukkit.event;

public interface Listener {
}
