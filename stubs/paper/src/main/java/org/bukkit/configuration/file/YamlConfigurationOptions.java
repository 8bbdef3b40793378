/*
 * Stand-in of Bukkit's org.bukkit.configuration.file.YamlConfigurationOptions, not the real one:
 * the header and copy-defaults settings used when a YamlConfiguration is saved.
 */
package org.bukkit.configuration.file;

import java.util.List;

public class YamlConfigurationOptions {

    private List<String> header = List.of();
    private boolean copyDefaults;

    protected YamlConfigurationOptions(YamlConfiguration configuration) {
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }

    public YamlConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }

    public List<String> getHeader() {
        return header;
    }

    @Deprecated
    public YamlConfigurationOptions header(String value) {
        header = value == null ? List.of() : List.of(value.split("\n", -1));
        return this;
    }
}
