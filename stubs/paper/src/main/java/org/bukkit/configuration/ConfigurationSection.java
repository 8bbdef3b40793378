/*
 * Stand-in of Bukkit's org.bukkit.configuration.ConfigurationSection, not the real one: the
 * members the stand-in runtime calls through it (the plug-in and bStats call its implementations).
 */
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);

    Object get(String path);

    Object get(String path, Object def);

    void set(String path, Object value);

    ConfigurationSection createSection(String path);
}
