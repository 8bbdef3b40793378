/*
 * Stand-in server (not Paper): a world is a name, an id, a spawn point and its game rules; the
 * locatorBar rule starts off, as on a server whose owner switched it off.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.World;

public final class StandInWorld implements World {

    private final String name;
    private final UUID uid;
    private final Map<GameRule<?>, Object> rules = new HashMap<>();

    StandInWorld(String name) {
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes(StandardCharsets.UTF_8));
        rules.put(GameRule.LOCATOR_BAR, false);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return uid;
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
