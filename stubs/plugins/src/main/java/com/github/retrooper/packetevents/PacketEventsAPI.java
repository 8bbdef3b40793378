// Stand-in of PacketEvents' com.github.retrooper.packetevents.PacketEventsAPI (not the real one).
package com.github.retrooper.packetevents;

import com.github.retrooper.packetevents.event.EventManager;
import com.github.retrooper.packetevents.manager.player.PlayerManager;

/**
 * Unlike PacketEvents' own class, this one has no load, init or terminate step.
 */
public abstract class PacketEventsAPI<T> {

    private final EventManager eventManager = new EventManager();

    public EventManager getEventManager() {
        return eventManager;
    }

    public abstract boolean isInitialized();

    public abstract PlayerManager getPlayerManager();
}
