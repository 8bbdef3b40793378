// Stand-in of PacketEvents' com.github.retrooper.packetevents.event.EventManager (not the real one).
package com.github.retrooper.packetevents.event;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventManager {

    // Kept in calling order: by priority, then by registration.
    private final List<PacketListenerCommon> listeners = new CopyOnWriteArrayList<>();

    /** Runs every listener on the event, LOWEST first; a failing listener is logged and skipped. */
    public void callEvent(PacketEvent event) {
        for (PacketListenerCommon listener : listeners) {
            try {
                event.call(listener);
            } catch (RuntimeException e) {
                Logger.getLogger("packetevents").log(Level.WARNING, "A packet listener failed; the others still run", e);
            }
        }
    }

    public synchronized PacketListenerCommon registerListener(PacketListenerCommon listener) {
        listeners.add(listener);
        listeners.sort(Comparator.comparing(PacketListenerCommon::getPriority));
        return listener;
    }

    public void unregisterListener(PacketListenerCommon listener) {
        listeners.remove(listener);
    }
}
