// Stand-in of EssentialsX's com.earth2me.essentials.Essentials (not the real one).
package com.earth2me.essentials;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** The Essentials plug-in: one user record a player, kept while the server runs. */
public class Essentials extends JavaPlugin {

    private final Map<UUID, User> users = new ConcurrentHashMap<>();

    public User getUser(Player base) {
        return users.computeIfAbsent(base.getUniqueId(), id -> new User());
    }
}
