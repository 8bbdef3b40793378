// Stand-in of Paper's org.bukkit.scoreboard.Scoreboard (not the real one): teams only.
package org.bukkit.scoreboard;

public interface Scoreboard {

    Team getEntryTeam(String entry);
}
