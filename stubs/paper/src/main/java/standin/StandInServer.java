/*
 * Stand-in server (not Paper): the server itself. Creates the worlds, starts the extensions, loads and
 * enables the plug-ins, ticks 20 times a second on the server thread and runs console lines there
 * (README.md, section "Start", lists them). `java -jar standin-server.jar [--with A,B]` reads them
 * from standard input in the current folder; tests use start(...), run(line) and stop().
 */
package standin;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.destroystokyo.paper.event.player.PlayerArmorChangeEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Implements only part of Paper's Server; what differs from Paper is noted on the members below.
 */
public final class StandInServer implements Server {

    private static volatile StandInServer current;

    private final List<World> worlds = new ArrayList<>();
    private final List<StandInPlayer> players = new CopyOnWriteArrayList<>();
    /** Respawn points kept across quit and join, as the player's saved data keeps them. */
    private final Map<String, Location> respawns = new HashMap<>();
    private final List<Extension> extensions = new ArrayList<>();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInScoreboard scoreboard = new StandInScoreboard();
    private final StandInPlugins plugins;
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private final Console console = new Console();
    private final Thread thread;
    private volatile boolean running = true;
    private boolean stopped;

    private StandInServer(Path dir) {
        this.plugins = new StandInPlugins(dir.resolve("plugins").toFile());
        for (String name : List.of("world", "world_nether", "world_the_end")) worlds.add(new StandInWorld(name));
        this.thread = new Thread(this::loop, "Server thread");
    }

    public static StandInServer get() {
        return current;
    }

    /**
     * Starts a server in serverDir: worlds, extensions (given the --with names), plugins/*.jar and, when
     * pluginFromClasspath, the plug-in whose plugin.yml the thread context class loader holds; then ticks.
     */
    public static StandInServer start(Path serverDir, Set<String> with, boolean pluginFromClasspath) {
        StandInServer server = new StandInServer(serverDir.toAbsolutePath());
        current = server;
        Bukkit.setServer(server);
        ClassLoader classpath = pluginFromClasspath ? Thread.currentThread().getContextClassLoader() : null;
        server.thread.start();
        server.call(() -> {
            for (Extension extension : ServiceLoader.load(Extension.class, StandInServer.class.getClassLoader())) {
                server.extensions.add(extension);
            }
            for (Extension extension : server.extensions) extension.start(with);
            server.plugins.loadAll(classpath);
            server.plugins.enableAll();
        });
        return server;
    }

    public static void main(String[] args) throws Exception {
        Set<String> with = new LinkedHashSet<>();
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--with")) with.addAll(Arrays.asList(args[++i].split(",")));
        }
        // A run of this stand-in reports to no one: bStats starts with its opt-out unless the folder has its own.
        Path bstats = Path.of("plugins/bStats/config.yml");
        if (!Files.exists(bstats)) {
            Files.createDirectories(bstats.getParent());
            Files.writeString(bstats, "enabled: false\n");
        }
        StandInServer server = start(Path.of(""), with, false);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String trimmed = line.trim();
            if (trimmed.equals("stop")) break;
            if (trimmed.isEmpty() || trimmed.startsWith("#")) continue;
            try {
                server.run(line);
            } catch (RuntimeException e) {
                System.err.println("Line failed: " + line + ": " + e);
            }
        }
        server.stop();
        System.exit(0);
    }

    /**
     * Runs one console line on the server thread and returns when it is done; "wait N" waits N ticks.
     * Trailing spaces count only in "<p> tab /<partial>".
     */
    public void run(String consoleLine) {
        String line = consoleLine.strip();
        if (line.startsWith("wait ")) {
            long until = scheduler.currentTick() + Long.parseLong(line.substring(5).trim());
            synchronized (this) {
                while (scheduler.currentTick() < until && running) {
                    try {
                        wait(100);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
            return;
        }
        if (line.equals("stop")) {
            stop();
            return;
        }
        call(() -> handle(consoleLine.stripLeading()));
    }

    /** Disables every plug-in, then stops the extensions and the ticking; a second call does nothing. */
    public void stop() {
        synchronized (this) {
            if (stopped) return;
            stopped = true;
        }
        call(() -> {
            plugins.disableAll();
            for (Extension extension : extensions) extension.stop();
            for (StandInPlayer player : players) {
                player.online = false;
                scheduler.retire(player);
            }
            players.clear();
        });
        running = false;
        try {
            thread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        scheduler.shutdown();
    }

    /** A stand-in plug-in object made by an extension: named, given plugins/<name>/, listed and enabled. */
    public void registerPlugin(JavaPlugin plugin, String name, String version) {
        plugins.register(plugin, name, version);
    }

    /** Runs the action on the server thread and waits; its exception is thrown here. */
    private void call(Runnable action) {
        if (Thread.currentThread() == thread) {
            action.run();
            return;
        }
        if (!running) throw new IllegalStateException("The stand-in server has stopped");
        CompletableFuture<Void> done = new CompletableFuture<>();
        queue.add(() -> {
            try {
                action.run();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        try {
            done.join();
        } catch (CompletionException e) {
            if (e.getCause() instanceof RuntimeException cause) throw cause;
            if (e.getCause() instanceof Error cause) throw cause;
            throw e;
        }
    }

    private void loop() {
        long tickNanos = TimeUnit.MILLISECONDS.toNanos(50);
        long next = System.nanoTime() + tickNanos;
        while (running) {
            try {
                Runnable action = queue.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
                if (action != null) {
                    action.run();
                    continue;
                }
            } catch (InterruptedException e) {
                return;
            }
            if (System.nanoTime() < next) continue;
            next += tickNanos;
            scheduler.tick();
            synchronized (this) {
                notifyAll();
            }
        }
        for (Runnable action; (action = queue.poll()) != null; ) action.run();
    }

    private void handle(String line) {
        String[] w = line.trim().split("\\s+");
        List<String> rest = Arrays.asList(w).subList(Math.min(2, w.length), w.length);
        switch (w[0]) {
            case "join" -> join(w[1], rest);
            case "quit" -> quit(player(w[1]));
            case "console" -> plugins.dispatch(console, strip(line.substring(7).trim()));
            case "gamerule" -> Output.line("[gamerule " + w[1] + "] locatorBar=" + getWorld(w[1]).getGameRuleValue(GameRule.LOCATOR_BAR));
            default -> act(player(w[0]), line.substring(w[0].length()).stripLeading(), w.length > 1 ? w[1] : "", rest);
        }
    }

    private static String strip(String command) {
        return command.startsWith("/") ? command.substring(1) : command;
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = (StandInPlayer) getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException("No online player " + name);
        return player;
    }

    private void join(String name, List<String> args) {
        if (getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is already online");
        StandInPlayer player = new StandInPlayer(this, name, worlds.get(0).getSpawnLocation());
        player.respawn = respawns.get(name);
        players.add(player);
        for (Extension extension : extensions) extension.join(player, args);
        // Only PlayerJoinEvent fires here, while Paper raises the pre-login and login events
        // first.
        plugins.callEvent(new PlayerJoinEvent(player, Component.text(name + " joined")));
    }

    private void quit(StandInPlayer player) {
        plugins.callEvent(new PlayerQuitEvent(player, Component.text(player.getName() + " left"), PlayerQuitEvent.QuitReason.DISCONNECTED));
        players.remove(player);
        respawns.put(player.getName(), player.respawn);
        player.online = false;
        scheduler.retire(player);
        for (Extension extension : extensions) extension.quit(player);
    }

    /** A player line: "/command", "tab /partial", a known verb, or else a verb for the extensions. */
    private void act(StandInPlayer p, String after, String verb, List<String> args) {
        if (verb.startsWith("/")) {
            plugins.dispatch(p, strip(after));
            return;
        }
        switch (verb) {
            case "tab" -> Output.line("[" + p.getName() + " tab] " + String.join(", ", plugins.complete(p, strip(after.substring(3).stripLeading()))));
            case "move" -> {
                Location at = p.getLocation();
                float yaw = args.size() > 3 ? Float.parseFloat(args.get(3)) : at.getYaw();
                float pitch = args.size() > 4 ? Float.parseFloat(args.get(4)) : 0;
                p.location = new Location(at.getWorld(), d(args, 0), d(args, 1), d(args, 2), yaw, pitch);
            }
            case "world" -> {
                World world = getWorld(args.get(0));
                if (world == null) throw new IllegalArgumentException("No world " + args.get(0));
                p.moveTo(world.getSpawnLocation());
            }
            case "setspawn" -> p.respawn = new Location(p.getWorld(), d(args, 0), d(args, 1), d(args, 2));
            case "die" -> {
                p.dead = true;
                // The event carries an empty drop list and zero experience, and the inventory is
                // left as it was, while on Paper a death drops the inventory unless a rule or a
                // listener keeps it.
                plugins.callEvent(new PlayerDeathEvent(p, new DamageSource() {
                }, new ArrayList<>(), 0, 0, 0, 0, Component.text(p.getName() + " died"), true));
            }
            case "respawn" -> {
                p.dead = false;
                boolean bed = p.respawn != null;
                Location to = bed ? p.getRespawnLocation() : worlds.get(0).getSpawnLocation();
                plugins.callEvent(new PlayerRespawnEvent(p, to, bed, false, false, PlayerRespawnEvent.RespawnReason.DEATH));
                // The player goes to the location chosen before the event, so a listener's
                // setRespawnLocation has no effect here, unlike Paper, where the player respawns
                // wherever the event ends up pointing.
                p.moveTo(to);
            }
            case "sneak" -> {
                boolean on = args.get(0).equals("on");
                plugins.callEvent(new PlayerToggleSneakEvent(p, on));
                p.sneaking = on;
            }
            case "helmet" -> {
                ItemStack old = p.getInventory().getHelmet();
                ItemStack now = args.get(0).equalsIgnoreCase("none") ? null : new ItemStack(Material.valueOf(args.get(0).toUpperCase()));
                p.getInventory().setHelmet(now);
                plugins.callEvent(new PlayerArmorChangeEvent(p, PlayerArmorChangeEvent.SlotType.HEAD,
                        old == null ? new ItemStack(Material.AIR) : old, now == null ? new ItemStack(Material.AIR) : now));
            }
            case "vanish" -> p.setMetadata("vanished", new StandInPlayer.Value(args.get(0).equals("on")));
            case "team" -> {
                if (args.get(0).equals("none")) {
                    var team = scoreboard.getEntryTeam(p.getName());
                    if (team != null) team.removeEntry(p.getName());
                } else {
                    var team = scoreboard.getTeam(args.get(0));
                    (team != null ? team : scoreboard.registerNewTeam(args.get(0))).addEntry(p.getName());
                }
            }
            case "perm" -> p.grants.put(args.get(0), args.size() < 2 || Boolean.parseBoolean(args.get(1)));
            case "op" -> p.op = true;
            case "click" -> {
                if (p.openView == null) throw new IllegalStateException(p.getName() + " has no inventory open");
                ClickType click = ClickType.valueOf(args.size() > 1 ? args.get(1).toUpperCase() : "LEFT");
                InventoryAction action = switch (click) {
                    case LEFT -> InventoryAction.PICKUP_ALL;
                    case RIGHT -> InventoryAction.PICKUP_HALF;
                    case SHIFT_RIGHT -> InventoryAction.MOVE_TO_OTHER_INVENTORY;
                };
                InventoryView view = p.openView;
                int slot = Integer.parseInt(args.get(0));
                InventoryClickEvent event = new InventoryClickEvent(view, InventoryType.SlotType.CONTAINER, slot, click, action);
                plugins.callEvent(event);
                // A click no listener cancelled takes the item out of the chest into the player's own inventory.
                Inventory top = view.getTopInventory();
                // Every click type moves the whole stack straight into the player's inventory,
                // whereas Paper puts a left pickup on the cursor and a right pickup takes half the
                // stack.
                if (!event.isCancelled() && slot >= 0 && slot < top.getSize() && top.getItem(slot) != null) {
                    Inventory own = p.getInventory();
                    int free = 0;
                    while (free < own.getSize() - 1 && own.getItem(free) != null) free++;
                    own.setItem(free, top.getItem(slot));
                    top.setItem(slot, null);
                }
            }
            default -> {
                for (Extension extension : extensions) {
                    if (extension.line(p, verb, args)) return;
                }
                throw new IllegalArgumentException("Unknown line for " + p.getName() + ": " + after);
            }
        }
    }

    private static double d(List<String> args, int i) {
        return Double.parseDouble(args.get(i));
    }

    StandInScheduler scheduler() {
        return scheduler;
    }

    StandInPlugins plugins() {
        return plugins;
    }

    StandInScoreboard scoreboard() {
        return scoreboard;
    }

    List<Extension> extensions() {
        return extensions;
    }

    /** The console as a command sender: op, and its messages printed as "[console] ...". */
    private final class Console implements CommandSender {
        @Override
        public void sendMessage(String message) {
            sendMessage(LegacyComponentSerializer.legacySection().deserialize(message));
        }

        @Override
        public void sendMessage(Component message) {
            for (String line : StandInPlayer.plain(message).split("\n", -1)) Output.line("[console] " + line);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return plugins.has(true, Map.of(), name);
        }

        @Override
        public Set<PermissionAttachmentInfo> getEffectivePermissions() {
            Set<PermissionAttachmentInfo> infos = new LinkedHashSet<>();
            plugins.effective(true, Map.of()).forEach((node, value) -> infos.add(new PermissionAttachmentInfo(this, node, null, value)));
            return infos;
        }
    }

    /**
     * Always gives this fixed name, where Paper gives its own.
     */
    @Override
    public String getName() {
        return "StandIn";
    }

    /**
     * A fixed string, not Paper's build version.
     */
    @Override
    public String getVersion() {
        return "stand-in (MC: 1.21.6)";
    }

    /**
     * Always false, where Paper reports the server's online-mode setting.
     */
    @Override
    public boolean getOnlineMode() {
        return false;
    }

    /**
     * A snapshot copied on each call, whereas Paper hands out a live read-only view, so later
     * joins and quits show up in it.
     */
    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    @Override
    public Player getPlayerExact(String name) {
        for (StandInPlayer player : players) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (StandInPlayer player : players) {
            if (player.getUniqueId().equals(id)) return player;
        }
        return null;
    }

    /**
     * The name must match exactly, while Paper's lookup ignores case.
     */
    @Override
    public World getWorld(String name) {
        for (World world : worlds) {
            if (world.getName().equals(name)) return world;
        }
        return null;
    }

    @Override
    public List<World> getWorlds() {
        return List.copyOf(worlds);
    }

    @Override
    public PluginManager getPluginManager() {
        return plugins;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /**
     * The async and global region schedulers are the same object as the Bukkit scheduler, whereas
     * Paper keeps a separate scheduler for each.
     */
    @Override
    public AsyncScheduler getAsyncScheduler() {
        return scheduler;
    }

    @Override
    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return scheduler;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new StandInInventory(owner, size, title);
    }
}
