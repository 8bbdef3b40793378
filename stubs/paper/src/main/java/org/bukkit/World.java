// Stand-in of Paper's org.bukkit.World (not the real one): name, id, spawn and game rules.
package org.bukkit;

import java.util.UUID;

public interface World {

    String getName();

    UUID getUID();

    Location getSpawnLocation();

    <T> T getGameRuleValue(GameRule<T> rule);

    <T> boolean setGameRule(GameRule<T> rule, T newValue);
}
