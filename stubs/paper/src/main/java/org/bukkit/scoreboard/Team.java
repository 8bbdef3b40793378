// Stand-in of Paper's org.bukkit.scoreboard.Team (not the real one).
package org.bukkit.scoreboard;

public interface Team {

    String getName();

    void addEntry(String entry);

    boolean removeEntry(String entry);
}
