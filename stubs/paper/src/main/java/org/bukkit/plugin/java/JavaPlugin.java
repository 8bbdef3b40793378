// Stand-in of Paper's org.bukkit.plugin.java.JavaPlugin (not the real one): data folder, logger, config.yml,
// resources and commands of a plug-in, handed to it by the stand-in loader (standin.StandInPlugins).
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import standin.StandInPlugins;

public abstract class JavaPlugin implements Plugin {

    private final StandInPlugins.State state = StandInPlugins.claim(this);
    private FileConfiguration config;

    public JavaPlugin() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public final File getDataFolder() {
        return state.dataFolder;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return state.description;
    }

    public final PluginMeta getPluginMeta() {
        return state.description;
    }

    public final Server getServer() {
        return Bukkit.getServer();
    }

    @Override
    public final boolean isEnabled() {
        return state.enabled;
    }

    @Override
    public Logger getLogger() {
        return state.logger;
    }

    @Override
    public final String getName() {
        return state.description.getName();
    }

    public PluginCommand getCommand(String name) {
        return state.commands.get(name.toLowerCase());
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /** Reads config.yml from the data folder, with the jar's config.yml as its defaults. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }

    public void saveDefaultConfig() {
        if (!new File(getDataFolder(), "config.yml").exists()) saveResource("config.yml", false);
    }

    /** Copies a file of the plug-in's jar to the same path under the data folder; a file already there is kept unless replace. */
    public void saveResource(String resourcePath, boolean replace) {
        File target = new File(getDataFolder(), resourcePath);
        if (target.exists() && !replace) {
            getLogger().warning(resourcePath + " is in the data folder already; left as it is");
            return;
        }
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) throw new IllegalArgumentException(getName() + "'s jar holds no " + resourcePath);
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            getLogger().severe("Cannot write " + target + ": " + e);
        }
    }

    /** The file at that path in the plug-in's jar (or class path), or null. */
    public InputStream getResource(String filename) {
        return state.loader.getResourceAsStream(filename);
    }
}
