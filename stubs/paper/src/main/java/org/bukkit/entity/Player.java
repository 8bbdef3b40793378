// Stand-in of Paper's org.bukkit.entity.Player (not the real one): only the members that are called.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, OfflinePlayer {

    Location getRespawnLocation();

    boolean isSneaking();

    Scoreboard getScoreboard();

    void addResourcePack(UUID id, String url, byte[] hash, String prompt, boolean force);
}
