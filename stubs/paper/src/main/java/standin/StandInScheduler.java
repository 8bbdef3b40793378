/*
 * Stand-in server (not Paper): the global region, entity and Bukkit schedulers run their tasks on the
 * server thread between ticks; the async scheduler runs on a small pool. Delays count ticks (or the
 * given time unit for async), and every task can be cancelled. Entity tasks retire when their player
 * leaves.
 */
package standin;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInScheduler implements GlobalRegionScheduler, AsyncScheduler, BukkitScheduler {

    private static final int IDLE = 0, RUNNING = 1, FINISHED = 2, CANCELLED = 3;

    final class Task implements ScheduledTask, BukkitTask {
        final Plugin plugin;
        final Consumer<ScheduledTask> body;
        final long period;
        final StandInPlayer owner;
        final Runnable retired;
        long due;
        int state = IDLE;
        Future<?> future;

        Task(Plugin plugin, Consumer<ScheduledTask> body, long period, StandInPlayer owner, Runnable retired) {
            this.plugin = plugin;
            this.body = body;
            this.period = period;
            this.owner = owner;
            this.retired = retired;
        }

        @Override
        public synchronized CancelledState cancel() {
            switch (state) {
                case CANCELLED:
                    return CancelledState.CANCELLED_ALREADY;
                case FINISHED:
                    return CancelledState.ALREADY_EXECUTED;
                case RUNNING:
                    if (period <= 0) return CancelledState.RUNNING;
                    state = CANCELLED;
                    if (future != null) future.cancel(false);
                    return CancelledState.NEXT_RUNS_CANCELLED;
                default:
                    state = CANCELLED;
                    if (future != null) future.cancel(false);
                    return CancelledState.CANCELLED_BY_CALLER;
            }
        }

        /** Runs the body once; false when the task is done (finished or cancelled). */
        boolean runOnce() {
            synchronized (this) {
                if (state != IDLE) return state == RUNNING;
                state = RUNNING;
            }
            try {
                body.accept(this);
            } catch (Throwable t) {
                StandInPlugins.error("A task of " + plugin.getName() + " failed", t);
            }
            synchronized (this) {
                if (state == CANCELLED) return false;
                state = period > 0 ? IDLE : FINISHED;
                return period > 0;
            }
        }
    }

    private final List<Task> sync = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(4, r -> {
        Thread thread = new Thread(r, "Stand-in async");
        thread.setDaemon(true);
        return thread;
    });
    private volatile long tick;

    long currentTick() {
        return tick;
    }

    /** One server tick: runs every sync task that is due. */
    void tick() {
        tick++;
        for (Task task : sync) {
            if (task.due > tick) continue;
            if (task.runOnce()) {
                task.due = tick + task.period;
            } else {
                sync.remove(task);
            }
        }
    }

    private Task schedule(Plugin plugin, Consumer<ScheduledTask> body, long delay, long period, StandInPlayer owner, Runnable retired) {
        Task task = new Task(plugin, body, period, owner, retired);
        task.due = tick + Math.max(1, delay);
        sync.add(task);
        return task;
    }

    @Override
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
        return schedule(plugin, task, 1, 0, null, null);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        return schedule(plugin, task, initialDelayTicks, Math.max(1, periodTicks), null, null);
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, t -> task.run(), 1, 0, null, null);
    }

    @Override
    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        return runDelayed(plugin, task, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) {
        Task t = new Task(plugin, task, 0, null, null);
        synchronized (t) {
            t.future = pool.schedule(t::runOnce, delay, unit);
        }
        return t;
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period, TimeUnit unit) {
        Task t = new Task(plugin, task, period, null, null);
        synchronized (t) {
            t.future = pool.scheduleAtFixedRate(t::runOnce, initialDelay, period, unit);
        }
        return t;
    }

    /** The scheduler of one player; null answers once the player has left, as for a retired entity. */
    EntityScheduler entity(StandInPlayer player) {
        return new EntityScheduler() {
            @Override
            public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
                return runDelayed(plugin, task, retired, 1);
            }

            @Override
            public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
                return player.isOnline() ? schedule(plugin, task, delayTicks, 0, player, retired) : null;
            }

            @Override
            public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long initialDelayTicks, long periodTicks) {
                return player.isOnline() ? schedule(plugin, task, initialDelayTicks, Math.max(1, periodTicks), player, retired) : null;
            }
        };
    }

    /** The player left: their pending tasks end and their retired callbacks run. */
    void retire(StandInPlayer player) {
        for (Task task : new ArrayList<>(sync)) {
            if (task.owner != player) continue;
            sync.remove(task);
            if (task.cancel() == ScheduledTask.CancelledState.CANCELLED_BY_CALLER && task.retired != null) task.retired.run();
        }
    }

    void cancelTasks(Plugin plugin) {
        for (Task task : sync) {
            // Only tick-driven tasks are cancelled. Tasks on the async pool keep running after
            // their plug-in is disabled, while Paper cancels those too.
            if (task.plugin == plugin) task.cancel();
        }
        sync.removeIf(task -> task.plugin == plugin);
    }

    void shutdown() {
        pool.shutdown();
        try {
            if (!pool.awaitTermination(5, TimeUnit.SECONDS)) pool.shutdownNow();
        } catch (InterruptedException e) {
            pool.shutdownNow();
        }
    }
}
