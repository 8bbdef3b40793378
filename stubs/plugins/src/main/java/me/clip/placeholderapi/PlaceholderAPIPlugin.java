// Stand-in of PlaceholderAPI's me.clip.placeholderapi.PlaceholderAPIPlugin (not the real one).
package me.clip.placeholderapi;

import me.clip.placeholderapi.expansion.manager.LocalExpansionManager;

import org.bukkit.plugin.java.JavaPlugin;

/** The PlaceholderAPI plug-in: holds the registered expansions. */
public final class PlaceholderAPIPlugin extends JavaPlugin {

    private static PlaceholderAPIPlugin instance;

    private final LocalExpansionManager localExpansionManager = new LocalExpansionManager(this);

    public PlaceholderAPIPlugin() {
        instance = this;
    }

    public static PlaceholderAPIPlugin getInstance() {
        return instance;
    }

    public LocalExpansionManager getLocalExpansionManager() {
        return localExpansionManager;
    }
}
