// Stand-in of Paper's org.bukkit.plugin.PluginDescriptionFile (not the real one): name, version, main class.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;

public final class PluginDescriptionFile implements PluginMeta {

    private final String name;
    private final String version;
    private final String main;

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        // The name is kept as given, while Bukkit's constructor replaces spaces with underscores.
        this.name = pluginName;
        this.version = pluginVersion;
        this.main = mainClass;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }
}
