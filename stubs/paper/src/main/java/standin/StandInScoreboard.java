/*
 * Stand-in server (not Paper): the main scoreboard, with teams of entries (player names); an entry is
 * in at most one team.
 */
package standin;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public final class StandInScoreboard implements Scoreboard {

    private final class StandInTeam implements Team {
        private final String name;
        private final Set<String> entries = new HashSet<>();

        StandInTeam(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void addEntry(String entry) {
            synchronized (StandInScoreboard.this) {
                for (StandInTeam team : teams.values()) team.entries.remove(entry);
                entries.add(entry);
            }
        }

        @Override
        public boolean removeEntry(String entry) {
            synchronized (StandInScoreboard.this) {
                return entries.remove(entry);
            }
        }
    }

    private final Map<String, StandInTeam> teams = new LinkedHashMap<>();

    /**
     * A null name is accepted here, while Paper throws IllegalArgumentException.
     */
    public synchronized Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team named " + name + " exists already");
        StandInTeam team = new StandInTeam(name);
        teams.put(name, team);
        return team;
    }

    public synchronized Team getTeam(String teamName) {
        return teams.get(teamName);
    }

    @Override
    public synchronized Team getEntryTeam(String entry) {
        for (StandInTeam team : teams.values()) {
            if (team.entries.contains(entry)) return team;
        }
        return null;
    }
}
