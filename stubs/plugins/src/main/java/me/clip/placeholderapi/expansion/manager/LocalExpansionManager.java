// Stand-in of PlaceholderAPI's me.clip.placeholderapi.expansion.manager.LocalExpansionManager (not the real one).
package me.clip.placeholderapi.expansion.manager;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

public final class LocalExpansionManager {

    // By lower-case identifier; a new expansion with the same identifier replaces the old one.
    private final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    public LocalExpansionManager(PlaceholderAPIPlugin plugin) {
    }

    public boolean register(PlaceholderExpansion expansion) {
        expansions.put(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
        return true;
    }

    public PlaceholderExpansion getExpansion(String identifier) {
        return expansions.get(identifier.toLowerCase(Locale.ROOT));
    }
}
