/*
 * Thin wrappers over Paper's async, per-entity and global region schedulers, all bound to the
 * plugin given at construction. Every delay and period is clamped to at least 1, so 0 or a
 * negative value still waits one unit. The async methods count in seconds or milliseconds, while
 * the player and global methods count in ticks. Player-bound tasks check isOnline when they fire,
 * and the repeating one cancels itself once the player is offline.
 */
package vn.ixsalin.crosslocator.functions;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Wrapper gọn cho các scheduler của Paper/Folia (async, entity, global region).
 */
public class SchedulerSystem {

    private final Plugin plugin;

    public SchedulerSystem(Plugin plugin) {
        this.plugin = plugin;
    }

    // ---------------------------------------------------------
    // PHẦN 1: ASYNC SCHEDULER
    // ---------------------------------------------------------

    public void runAsync(Runnable task) {
        // Runs as soon as possible on the async pool; no handle is returned, so it cannot be
        // cancelled.
        Bukkit.getAsyncScheduler().runNow(plugin, scheduledTask -> task.run());
    }

    /**
     * Delay is in whole seconds; 0 becomes 1 second.
     */
    public void runAsyncDelayed(Runnable task, long delaySeconds) {
        Bukkit.getAsyncScheduler().runDelayed(plugin, scheduledTask -> task.run(),
                Math.max(1L, delaySeconds), TimeUnit.SECONDS);
    }

    /**
     * The returned handle is the only way to stop the task; for example, periodMs 0 becomes 1 ms.
     */
    public ScheduledTask runAsyncAtFixedRate(Runnable task, long initialDelayMs, long periodMs) {
        return Bukkit.getAsyncScheduler().runAtFixedRate(plugin, scheduledTask -> task.run(),
                Math.max(1L, initialDelayMs), Math.max(1L, periodMs), TimeUnit.MILLISECONDS);
    }

    // ---------------------------------------------------------
    // PHẦN 2: PLAYER ENTITY SCHEDULER (Chuẩn Folia Compatibility)
    // ---------------------------------------------------------

    /**
     * Chạy một nhiệm vụ trên entity scheduler của Player (bỏ qua nếu player đã offline).
     */
    public void runPlayer(Player player, Runnable task) {
        // A null player drops the task silently; it never runs.
        if (player == null) return;
        // Không dùng callback retired.
        player.getScheduler().run(plugin, scheduledTask -> {
            if (player.isOnline()) {
                task.run();
            }
        }, null);
    }

    /**
     * Chạy job trễ vài tick trên entity scheduler của Player.
     */
    public void runPlayerDelayed(Player player, long delayTicks, Runnable task) {
        // Ticks, clamped to at least 1; a null player drops the task.
        if (player == null) return;
        // Không dùng callback retired.
        player.getScheduler().runDelayed(plugin, scheduledTask -> {
            if (player.isOnline()) {
                task.run();
            }
        }, null, Math.max(1L, delayTicks));
    }

    /**
     * Nhiệm vụ lặp trên entity scheduler của một Player; tự huỷ khi player offline.
     */
    public ScheduledTask runPlayerAtFixedRate(Player player, long initialDelayTicks, long periodTicks, Runnable task) {
        // Returns null for a null player, so callers must null-check before cancelling.
        if (player == null) return null;
        // Không dùng callback retired.
        return player.getScheduler().runAtFixedRate(plugin, scheduledTask -> {
            if (player.isOnline()) {
                task.run();
            } else {
                // Cancelling from inside the task stops all further runs after the first tick that
                // finds the player offline.
                scheduledTask.cancel();
            }
        }, null, Math.max(1L, initialDelayTicks), Math.max(1L, periodTicks));
    }

    // ---------------------------------------------------------
    // PHẦN 3: GLOBAL REGION SCHEDULER
    // ---------------------------------------------------------

    public void runGlobal(Runnable task) {
        // Runs on the global region scheduler; no handle is returned.
        Bukkit.getGlobalRegionScheduler().run(plugin, scheduledTask -> task.run());
    }

    public ScheduledTask runGlobalAtFixedRate(Runnable task, long initialDelayTicks, long periodTicks) {
        // Ticks for both values, each clamped to at least 1; the caller keeps the handle to
        // cancel.
        return Bukkit.getGlobalRegionScheduler().runAtFixedRate(
                plugin, scheduledTask -> task.run(), Math.max(1L, initialDelayTicks), Math.max(1L, periodTicks));
    }
}
