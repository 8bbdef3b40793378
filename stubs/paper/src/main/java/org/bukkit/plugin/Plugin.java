// Stand-in of Paper's org.bukkit.plugin.Plugin (not the real one): only the members that are called.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {

    File getDataFolder();

    PluginDescriptionFile getDescription();

    PluginMeta getPluginMeta();

    Server getServer();

    boolean isEnabled();

    void onDisable();

    void onEnable();

    Logger getLogger();

    String getName();
}
