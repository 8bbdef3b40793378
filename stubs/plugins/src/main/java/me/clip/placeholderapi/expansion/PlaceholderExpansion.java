// Stand-in of PlaceholderAPI's me.clip.placeholderapi.expansion.PlaceholderExpansion (not the real one).
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** Answers %identifier_params% placeholders once registered. */
public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Kept across PlaceholderAPI reloads when true. */
    public boolean persist() {
        return false;
    }

    public boolean register() {
        PlaceholderAPIPlugin papi = PlaceholderAPIPlugin.getInstance();
        return papi != null && papi.getLocalExpansionManager().register(this);
    }

    /** Null leaves the placeholder as typed. */
    public String onRequest(OfflinePlayer player, String params) {
        return onPlaceholderRequest(player instanceof Player online && online.isOnline() ? online : null, params);
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }
}
