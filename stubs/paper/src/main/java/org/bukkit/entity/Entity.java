// Stand-in of Paper's org.bukkit.entity.Entity (not the real one).
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;

public interface Entity extends Metadatable, CommandSender {

    Location getLocation();

    World getWorld();

    boolean isDead();

    CompletableFuture<Boolean> teleportAsync(Location loc);

    EntityScheduler getScheduler();
}
