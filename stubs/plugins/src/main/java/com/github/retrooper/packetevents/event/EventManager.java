// Stand-in of PacketEvents' com.github.retrooper.packetevents.event.EventManager (not the real one).
package com.github.retrooper.packetevents.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventManager {

    // In the order of registration.
    private final List<PacketListenerCommon> listeners = new CopyOnWriteArrayList<>();

    /** Runs every listener on the event; a failing listener is logged and skipped. */
    public void callEvent(PacketEvent event) {
        for (PacketListenerCommon listener : listeners) {
            try {
                event.call(listener);
            } catch (RuntimeException e) {
                Logger.getLogger("packetevents").log(Level.WARNING, "A packet listener failed; the others still run", e);
            }
        }
    }

    public PacketListenerCommon registerListener(PacketListenerCommon listener) {
        listeners.add(listener);
        return listener;
    }

    public void unregisterListener(PacketListenerCommon listener) {
        listeners.remove(listener);
    }
}
