/*
 * Stand-in server (not Paper): a world is a name, a spawn point and its game rules; the
 * locatorBar rule starts off, as on a server whose owner switched it off.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.World;

public final class StandInWorld implements World {

    private final String name;
    private final Map<GameRule<?>, Object> rules = new HashMap<>();

    StandInWorld(String name) {
        this.name = name;
        rules.put(GameRule.LOCATOR_BAR, false);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }

    @Override
    public <T> T getGameRuleValue(GameRule<T> rule) {
        return rule.getType().cast(rules.get(rule));
    }

    @Override
    public <T> boolean setGameRule(GameRule<T> rule, T newValue) {
        rules.put(rule, newValue);
        return true;
    }
}
