// Stand-in of EssentialsX's com.earth2me.essentials.User (not the real one).
package com.earth2me.essentials;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;

/** A player's Essentials data: the homes, in the order they were set. */
public class User {

    private final Map<String, Location> homes = new LinkedHashMap<>();

    User() {
    }

    public synchronized List<String> getHomes() {
        return new ArrayList<>(homes.keySet());
    }

    /** The home's location, or null when there is no such home. */
    public synchronized Location getHome(String name) throws Exception {
        Location home = homes.get(name);
        return home == null ? null : home.clone();
    }

    public synchronized void setHome(String name, Location loc) {
        homes.put(name, loc.clone());
    }
}
