/*
 * Stand-in of Bukkit's org.bukkit.configuration.file.YamlConfiguration, not the real one: loads
 * and saves block-style YAML with SnakeYAML; nested maps become sections.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import standin.Output;

public class YamlConfiguration extends FileConfiguration {

    private YamlConfigurationOptions options;

    public YamlConfigurationOptions options() {
        if (options == null) options = new YamlConfigurationOptions(this);
        return options;
    }

    @Override
    public String saveToString() {
        StringBuilder out = new StringBuilder();
        for (String line : options().getHeader()) out.append(line.isEmpty() ? "#" : "# " + line).append('\n');
        if (out.length() > 0) out.append('\n');
        Map<String, Object> values = new LinkedHashMap<>();
        Configuration defaults = getDefaults();
        if (options().copyDefaults() && defaults != null) toMap(defaults, values);
        toMap(this, values);
        if (values.isEmpty()) return out.toString();
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        dump.setSplitLines(false);
        return out.append(new Yaml(dump).dump(values)).toString();
    }

    /** Copies a section into nested maps, over what the maps already hold. */
    @SuppressWarnings("unchecked")
    private static void toMap(ConfigurationSection section, Map<String, Object> out) {
        for (String key : section.getKeys(false)) {
            Object value = section.get(key, null);
            if (value instanceof ConfigurationSection child) {
                Map<String, Object> sub = out.get(key) instanceof Map<?, ?> m
                        ? (Map<String, Object>) m : new LinkedHashMap<>();
                toMap(child, sub);
                out.put(key, sub);
            } else {
                out.put(key, value);
            }
        }
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object data;
        try {
            // Default LoaderOptions keep SnakeYAML's limits on aliases and text size, which Bukkit
            // lifts; comments in the text are dropped here, while Bukkit keeps them to write back
            // on save.
            data = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        if (data != null && !(data instanceof Map)) throw new InvalidConfigurationException("The YAML text is not a map of keys at its top");
        map.clear();
        if (data != null) fill(this, (Map<?, ?>) data);
    }

    private static void fill(ConfigurationSection section, Map<?, ?> data) {
        for (Map.Entry<?, ?> e : data.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (e.getValue() instanceof Map<?, ?> m) fill(section.createSection(key), m);
            else section.set(key, e.getValue());
        }
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // a missing file gives an empty configuration
        } catch (IOException | InvalidConfigurationException e) {
            warn("Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            warn("Cannot load configuration from stream", e);
        }
        return config;
    }

    /**
     * Bukkit logs these load failures at SEVERE through the server logger with the stack trace;
     * this stub prints one "[WARNING]" line with only the first line of the message.
     */
    private static void warn(String what, Exception e) {
        Output.line("[WARNING] " + what + ": " + String.valueOf(e.getMessage()).split("\n")[0]);
    }
}
