// Stand-in of Paper's org.bukkit.World (not the real one): name, spawn and game rules.
package org.bukkit;

public interface World {

    String getName();

    Location getSpawnLocation();

    <T> T getGameRuleValue(GameRule<T> rule);

    <T> boolean setGameRule(GameRule<T> rule, T newValue);
}
