/*
 * Stand-in of Bukkit's org.bukkit.configuration.InvalidConfigurationException, not the real one.
 */
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String msg) {
        super(msg);
    }

    public InvalidConfigurationException(Throwable cause) {
        super(cause);
    }
}
