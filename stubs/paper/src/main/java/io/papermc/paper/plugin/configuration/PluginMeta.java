// Stand-in of Paper's io.papermc.paper.plugin.configuration.PluginMeta (not the real one).
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {

    String getVersion();
}
