/*
 * Reads whether a player is vanished from the "vanished" metadata flag that vanish plug-ins set
 * on the player, so no particular vanish plug-in is needed.
 */
package vn.ixsalin.crosslocator.hooks;

import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;

public class VanishHook {

    /** True when any plug-in's "vanished" metadata value on the player reads as true. */
    public boolean isVanished(Player player) {
        if (player == null) {
            return false;
        }
        for (MetadataValue value : player.getMetadata("vanished")) {
            if (value.asBoolean()) {
                return true;
            }
        }
        return false;
    }
}
