/*
 * Stand-in of Bukkit's org.bukkit.configuration.Configuration, not the real one: a root section
 * with an optional defaults configuration.
 */
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {

    Configuration getDefaults();
}
