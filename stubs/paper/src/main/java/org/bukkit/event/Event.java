// Stand-in of Paper's org.bukkit.event.Event (not the real one): handlers are found by the stand-in PluginManager.
package org.bukkit.event;

public abstract class Event {

    public Event() {
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
