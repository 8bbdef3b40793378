// Stand-in of Paper's org.bukkit.GameRule (not the real one): the rules the stand-in worlds keep.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

public final class GameRule<T> {

    private static final Map<String, GameRule<?>> BY_NAME = new HashMap<>();

    public static final GameRule<Boolean> LOCATOR_BAR = new GameRule<>("locatorBar", Boolean.class);

    private final Class<T> type;

    private GameRule(String name, Class<T> type) {
        this.type = type;
        BY_NAME.put(name, this);
    }

    public Class<T> getType() {
        return type;
    }

    public static GameRule<?> getByName(String rule) {
        return BY_NAME.get(rule);
    }
}
