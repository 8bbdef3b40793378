/*
 * Implements the /clocator admin command and its tab completion. onCommand checks the admin
 * permission, then dispatches on the first argument to one handler per area. Global and event
 * waypoints go through WaypointManager and are pushed to every online player through the waypoint
 * packet system. Pack actions go through PackManager, UI opening is scheduled on the target
 * player, and debug prints one player's prefs and privacy snapshot. Every handler reports back
 * through MessageSystem and escapes user-supplied names before putting them into MiniMessage
 * strings. parseDurationMillis turns event durations into milliseconds and is public and static.
 */
package vn.ixsalin.crosslocator.commands;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import vn.ixsalin.crosslocator.CrossLocator;
import vn.ixsalin.crosslocator.constructors.PackDeliveryMode;
import vn.ixsalin.crosslocator.constructors.PlayerPrefsDetail;
import vn.ixsalin.crosslocator.constructors.WaypointDetail;
import vn.ixsalin.crosslocator.constructors.WaypointScope;
import vn.ixsalin.crosslocator.functions.MessageSystem;
import vn.ixsalin.crosslocator.functions.PrivacySystem;
import vn.ixsalin.crosslocator.managers.PackManager;
import vn.ixsalin.crosslocator.managers.WaypointManager;
import vn.ixsalin.crosslocator.utils.ColorUtil;

/**
 * Admin/dev command: {@code /clocator}.
 *
 * <pre>
 *   /clocator global add &lt;name&gt; [color] [icon]      — add global waypoint at player location
 *   /clocator global remove &lt;name&gt;                 — remove global waypoint
 *   /clocator global list                            — list all global waypoints
 *   /clocator event add &lt;name&gt; &lt;duration&gt; [color] [icon] — add event waypoint
 *   /clocator event remove &lt;name&gt;                  — remove event waypoint
 *   /clocator event list                             — list active event waypoints
 *   /clocator pack build                             — rebuild Java + Bedrock packs
 *   /clocator pack info                              — show pack status and SHA-1
 *   /clocator pack send &lt;player&gt;                   — manually send pack to player
 *   /clocator open &lt;player&gt; &lt;waypoints|create|privacy|chest&gt; — open UI for player
 *   /clocator reload                                 — reload the plugin
 *   /clocator debug &lt;player&gt;                       — dump debug info for a player
 * </pre>
 */
public class AdminCommand implements CommandExecutor, TabCompleter {

    /**
     * Root subcommands offered at the first argument position by onTabComplete; they must stay in
     * step with the switch in onCommand, which is what actually dispatches.
     */
    private static final List<String> ROOT_SUBS =
        List.of("global", "event", "pack", "open", "reload", "debug");

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
                             @NotNull String label, @NotNull String[] args) {
        // The plugin is read from its static instance on every call instead of being kept in a
        // field.
        CrossLocator plugin = CrossLocator.getInstance();
        MessageSystem msg = plugin.getMessageSystem();

        // The permission gate runs before the usage check, so a sender without crosslocator.admin
        // never sees usage text; onTabComplete checks the same node.
        if (!sender.hasPermission("crosslocator.admin")) {
            msg.sendKey(sender, "general.no-permission");
            return true;
        }

        if (args.length == 0) {
            msg.sendPrefixed(sender, "<yellow>Usage: /clocator <global|event|pack|open|reload|debug></yellow>");
            return true;
        }

        // Only the first argument is lowercased here; each handler lowercases its own second
        // argument, so "/clocator GLOBAL LIST" works, while waypoint and player names pass through
        // exactly as typed.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "global" -> handleGlobal(sender, args, plugin);
            case "event"  -> handleEvent(sender, args, plugin);
            case "pack"   -> handlePack(sender, args, plugin);
            case "open"   -> handleOpen(sender, args, plugin);
            // The plugin is reloaded first, and only then is each online player synced with the
            // current time, so the sync sends the reloaded waypoint set; the reply reports the
            // cache count read after both steps.
            case "reload" -> {
                plugin.reloadPlugin();
                for (Player online : Bukkit.getOnlinePlayers()) {
                    plugin.getWaypointPacketSystem().syncPlayer(online, System.currentTimeMillis());
                }
                msg.sendKey(sender, "general.reloaded", Map.of(
                    "<count>", String.valueOf(plugin.getWaypointManager().getTotalCachedCount())
                ));
            }
            case "debug"  -> handleDebug(sender, args, plugin);
            default -> msg.sendPrefixed(sender, "<yellow>Usage: /clocator <global|event|pack|open|reload|debug></yellow>");
        }
        // Always returns true, so Bukkit never prints the command's registered usage line; every
        // error path has already messaged the sender.
        return true;
    }

    // ── Global waypoints ──────────────────────────────────────────────────────

    private void handleGlobal(CommandSender sender, String[] args, CrossLocator plugin) {
        // args[0] is "global" here and args[1] selects add, remove or list.
        MessageSystem msg = plugin.getMessageSystem();
        WaypointManager wm = plugin.getWaypointManager();

        if (args.length < 2) {
            msg.sendPrefixed(sender, "<yellow>Usage: /clocator global <add|remove|list></yellow>");
            return;
        }

        switch (args[1].toLowerCase(Locale.ROOT)) {
            case "add" -> {
                // Adding needs a world position, which only a Player sender has; the console gets
                // the players-only message.
                if (!(sender instanceof Player player)) {
                    msg.sendKey(sender, "general.players-only");
                    return;
                }
                if (args.length < 3) {
                    msg.sendPrefixed(sender, "<yellow>Usage: /clocator global add <name> [color] [icon]</yellow>");
                    return;
                }
                // Arguments map as args[2] = name, args[3] = color, args[4] = icon, so a name is a
                // single token and anything after the icon is ignored; "/clocator global add
                // Spawn" uses the fallback color string and icon "spawn".
                Location loc = player.getLocation();
                String color = args.length >= 4 ? args[3] : "#FACC15";
                String icon  = args.length >= 5 ? args[4] : "spawn";

                WaypointDetail wp = wm.createGlobalWaypoint(
                    args[2], loc.getWorld().getName(), loc.getX(), loc.getY(), loc.getZ(), color, icon
                );
                // Every online player is resynced right after creation so the new waypoint reaches
                // clients at once instead of on a later sync.
                for (Player online : Bukkit.getOnlinePlayers()) {
                    plugin.getWaypointPacketSystem().syncPlayer(online, System.currentTimeMillis());
                }
                msg.sendPrefixed(sender, "<green>Global waypoint <white>"
                    + msg.escapeMiniMessage(wp.getName()) + "</white> saved.</green>");
            }
            case "remove" -> {
                if (args.length < 3) {
                    msg.sendPrefixed(sender, "<yellow>Usage: /clocator global remove <name></yellow>");
                    return;
                }
                // The lookup is by scope and name together, so an event waypoint with the same
                // name is never matched by global remove.
                WaypointDetail found = wm.findByScopeAndName(WaypointScope.GLOBAL, args[2]);
                if (found == null) {
                    msg.sendKey(sender, "waypoint.not-found", Map.of("<name>", msg.escapeMiniMessage(args[2])));
                    return;
                }
                // The stored waypoint is removed first, then its id is passed with all online
                // players to untrackAll so clients drop the marker.
                wm.removeWaypointById(found.getId(), true);
                plugin.getWaypointPacketSystem().untrackAll(found.getId(), Bukkit.getOnlinePlayers());
                msg.sendKey(sender, "waypoint.removed",
                    Map.of("<name>", msg.escapeMiniMessage(found.getName())));
            }
            case "list" -> {
                List<WaypointDetail> globals = wm.getWaypointsByScope(WaypointScope.GLOBAL);
                msg.sendPrefixed(sender, "<aqua>Global Waypoints (" + globals.size() + "):</aqua>");
                for (WaypointDetail wp : globals) {
                    // Coordinates are cast to int, which truncates toward zero: x = -12.7 is shown
                    // as -12. The name is escaped, but the world name is inserted as is.
                    msg.send(sender, "  <gray>•</gray> <white>" + msg.escapeMiniMessage(wp.getName())
                        + "</white> <gray>(" + wp.getWorld() + " " + (int)wp.getX()
                        + ", " + (int)wp.getY() + ", " + (int)wp.getZ() + ")</gray>");
                }
            }
            default -> msg.sendPrefixed(sender, "<yellow>Usage: /clocator global <add|remove|list></yellow>");
        }
    }

    // ── Event waypoints ───────────────────────────────────────────────────────

    private void handleEvent(CommandSender sender, String[] args, CrossLocator plugin) {
        // Mirrors handleGlobal for EVENT scope, with a required duration as the fourth argument.
        MessageSystem msg = plugin.getMessageSystem();
        WaypointManager wm = plugin.getWaypointManager();

        if (args.length < 2) {
            msg.sendPrefixed(sender, "<yellow>Usage: /clocator event <add|remove|list></yellow>");
            return;
        }

        switch (args[1].toLowerCase(Locale.ROOT)) {
            case "add" -> {
                if (!(sender instanceof Player player)) {
                    msg.sendKey(sender, "general.players-only");
                    return;
                }
                // Event add needs both a name and a duration, so at least four arguments, as in
                // "/clocator event add Boss 10m".
                if (args.length < 4) {
                    msg.sendPrefixed(sender, "<yellow>Usage: /clocator event add <name> <duration> [color] [icon]</yellow>");
                    return;
                }
                // parseDurationMillis returns -1 for anything it rejects, so the <= 0 test catches
                // malformed, zero and negative durations in one check.
                long durationMs = parseDurationMillis(args[3]);
                if (durationMs <= 0) {
                    msg.sendPrefixed(sender, "<red>Invalid duration. Examples: 30s, 10m, 2h, 1d</red>");
                    return;
                }
                Location loc = player.getLocation();
                // Color and icon sit one slot further right than in global add because args[3]
                // holds the duration.
                String color = args.length >= 5 ? args[4] : "#EF4444";
                String icon  = args.length >= 6 ? args[5] : "flag";

                // createEventWaypoint gets the duration in milliseconds, while the reply echoes
                // the raw text, so "10m" is shown rather than 600000.
                WaypointDetail wp = wm.createEventWaypoint(
                    args[2], loc.getWorld().getName(),
                    loc.getX(), loc.getY(), loc.getZ(),
                    durationMs, color, icon
                );
                for (Player online : Bukkit.getOnlinePlayers()) {
                    plugin.getWaypointPacketSystem().syncPlayer(online, System.currentTimeMillis());
                }
                msg.sendPrefixed(sender, "<green>Event waypoint <white>"
                    + msg.escapeMiniMessage(wp.getName()) + "</white> active for <aqua>"
                    + args[3] + "</aqua>.</green>");
            }
            case "remove" -> {
                if (args.length < 3) {
                    msg.sendPrefixed(sender, "<yellow>Usage: /clocator event remove <name></yellow>");
                    return;
                }
                // Same lookup-then-untrack order as global remove, limited to EVENT scope.
                WaypointDetail found = wm.findByScopeAndName(WaypointScope.EVENT, args[2]);
                if (found == null) {
                    msg.sendKey(sender, "waypoint.not-found", Map.of("<name>", msg.escapeMiniMessage(args[2])));
                    return;
                }
                wm.removeWaypointById(found.getId(), true);
                plugin.getWaypointPacketSystem().untrackAll(found.getId(), Bukkit.getOnlinePlayers());
                msg.sendKey(sender, "waypoint.removed",
                    Map.of("<name>", msg.escapeMiniMessage(found.getName())));
            }
            case "list" -> {
                // The count and the lines are whatever getWaypointsByScope returns for EVENT; no
                // filtering by time happens here.
                List<WaypointDetail> events = wm.getWaypointsByScope(WaypointScope.EVENT);
                msg.sendPrefixed(sender, "<aqua>Active Event Waypoints (" + events.size() + "):</aqua>");
                for (WaypointDetail wp : events) {
                    msg.send(sender, "  <gray>•</gray> <white>" + msg.escapeMiniMessage(wp.getName())
                        + "</white> <gray>(" + wp.getWorld() + " " + (int)wp.getX()
                        + ", " + (int)wp.getY() + ", " + (int)wp.getZ() + ")</gray>");
                }
            }
            default -> msg.sendPrefixed(sender, "<yellow>Usage: /clocator event <add|remove|list></yellow>");
        }
    }

    // ── Pack ──────────────────────────────────────────────────────────────────

    private void handlePack(CommandSender sender, String[] args, CrossLocator plugin) {
        // args[1] selects build, info or send.
        MessageSystem msg = plugin.getMessageSystem();
        PackManager pm = plugin.getPackManager();

        if (args.length < 2) {
            msg.sendPrefixed(sender, "<yellow>Usage: /clocator pack <build|info|send></yellow>");
            return;
        }

        switch (args[1].toLowerCase(Locale.ROOT)) {
            case "build" -> {
                try {
                    // The returned summary carries more than one pack, but only the Java pack's
                    // SHA-1 is shown to the sender.
                    PackManager.BuildSummary summary = pm.rebuildAll();
                    msg.sendKey(sender, "pack.built", Map.of("<sha1>", summary.javaPack().sha1Hex()));
                } catch (IOException e) {
                    msg.sendPrefixed(sender, "<red>Pack build failed: "
                        + msg.escapeMiniMessage(e.getMessage()) + "</red>");
                }
            }
            case "info" -> {
                // A null last pack is shown as "not built" in place of a hash; each getter is
                // called twice, once for the null test and once for the hash.
                String javaSha  = pm.getLastJavaPack()    != null ? pm.getLastJavaPack().sha1Hex()    : "not built";
                String bedrSha  = pm.getLastBedrockPack() != null ? pm.getLastBedrockPack().sha1Hex() : "not built";
                // One status line combines the delivery mode from PathManager, the icon count, and
                // the pack HTTP host state, which shows the bound port only while it is running.
                msg.sendPrefixed(sender, "<aqua>Pack Status:</aqua> mode=<white>"
                    + plugin.getPathManager().getPackMode() + "</white>, icons=<white>"
                    + pm.getAvailableIcons().size() + "</white>, http=<white>"
                    + (pm.getHostServer().isRunning() ? "port " + pm.getHostServer().getBoundPort() : "stopped")
                    + "</white>");
                msg.send(sender, "  <gray>Java SHA-1:</gray> <white>" + javaSha + "</white>");
                msg.send(sender, "  <gray>Bedrock SHA-1:</gray> <white>" + bedrSha + "</white>");
            }
            case "send" -> {
                // The DISABLED check comes before the argument check, so in that mode even
                // "/clocator pack send" with no player name replies pack.disabled.
                if (plugin.getPathManager().getPackMode() == PackDeliveryMode.DISABLED) {
                    msg.sendKey(sender, "pack.disabled");
                    return;
                }
                if (args.length < 3) {
                    msg.sendPrefixed(sender, "<yellow>Usage: /clocator pack send <player></yellow>");
                    return;
                }
                // getPlayerExact needs the full name, not a prefix; a null or offline result gets
                // the not-found reply.
                Player target = Bukkit.getPlayerExact(args[2]);
                if (target == null || !target.isOnline()) {
                    msg.sendKey(sender, "general.player-not-found",
                        Map.of("<player>", msg.escapeMiniMessage(args[2])));
                    return;
                }
                // A false result from sendPackToPlayer is reported with the same pack.disabled key
                // that the mode check uses.
                if (pm.sendPackToPlayer(target)) {
                    msg.sendKey(sender, "pack.sent", Map.of("<target>", target.getName()));
                } else {
                    msg.sendKey(sender, "pack.disabled");
                }
            }
            default -> msg.sendPrefixed(sender, "<yellow>Usage: /clocator pack <build|info|send></yellow>");
        }
    }

    // ── Open ──────────────────────────────────────────────────────────────────

    private void handleOpen(CommandSender sender, String[] args, CrossLocator plugin) {
        // Needs both args[1] = player and args[2] = view before anything is looked up.
        MessageSystem msg = plugin.getMessageSystem();

        if (args.length < 3) {
            msg.sendPrefixed(sender, "<yellow>Usage: /clocator open <player> <waypoints|create|privacy|chest></yellow>");
            return;
        }

        // The target is resolved on the command's own thread; only opening the UI is deferred to
        // the player's scheduler.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null || !target.isOnline()) {
            msg.sendKey(sender, "general.player-not-found",
                Map.of("<player>", msg.escapeMiniMessage(args[1])));
            return;
        }

        // Open the UI through the target player's scheduler
        String view = args[2].toLowerCase(Locale.ROOT);
        // The view is lowercased before scheduling and captured by the task, so "/clocator open
        // someone Chest" opens the fallback GUI; an unknown view is found only when the task runs,
        // and the usage reply then goes to the original sender from inside that task.
        plugin.getSchedulerSystem().runPlayer(target, () -> {
            switch (view) {
                case "waypoints" -> plugin.getUiRouter().openWaypointsMenu(target);
                case "create"    -> plugin.getUiRouter().openCreateWaypointForm(target);
                case "privacy"   -> plugin.getUiRouter().openPrivacyMenu(target);
                case "chest"     -> plugin.getUiRouter().openFallbackGui(target);
                default -> msg.sendPrefixed(sender, "<yellow>Usage: /clocator open <player> <waypoints|create|privacy|chest></yellow>");
            }
        });
    }

    // ── Debug ─────────────────────────────────────────────────────────────────

    private void handleDebug(CommandSender sender, String[] args, CrossLocator plugin) {
        // Prints three lines for an online player: platform and packet transport, privacy prefs,
        // and personal waypoint usage.
        MessageSystem msg = plugin.getMessageSystem();
        if (args.length < 2) {
            msg.sendPrefixed(sender, "<yellow>Usage: /clocator debug <player></yellow>");
            return;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null || !target.isOnline()) {
            msg.sendKey(sender, "general.player-not-found",
                Map.of("<player>", msg.escapeMiniMessage(args[1])));
            return;
        }
        // Prefs come from getOrCreatePrefs, but the privacy snapshot may be null, and a null
        // snapshot is printed as Vanished: false.
        PlayerPrefsDetail prefs = plugin.getWaypointManager().getOrCreatePrefs(target.getUniqueId());
        PrivacySystem.PlayerPrivacySnapshot snap = plugin.getPrivacySystem().getSnapshot(target.getUniqueId());

        msg.sendPrefixed(sender, "<aqua>Debug for <white>" + target.getName() + "</white>:</aqua>");
        msg.send(sender, "  <gray>Platform:</gray> <white>"
            + plugin.getPlatformDetectSystem().detect(target)
            + "</white> | <gray>PacketEvents:</gray> <white>"
            + plugin.getWaypointPacketSystem().isTransportAvailable() + "</white>");
        msg.send(sender, "  <gray>Privacy:</gray> <white>" + prefs.getPrivacyMode()
            + "</white> | <gray>SelfVisible:</gray> <white>" + prefs.isSelfVisible()
            + "</white> | <gray>Vanished:</gray> <white>"
            + (snap != null && snap.vanished()) + "</white>");
        // Printed as count/limit, for example "3/5", with the limit taken from resolveLimit for
        // this player.
        msg.send(sender, "  <gray>Personal WPs:</gray> <white>"
            + plugin.getWaypointManager().countPersonalWaypoints(target.getUniqueId())
            + "/" + plugin.getWaypointManager().resolveLimit(target) + "</white>");
    }

    // ── Utility ───────────────────────────────────────────────────────────────

    /**
     * Parses a duration string like {@code "30s"}, {@code "10m"}, {@code "2h"},
     * {@code "1d"} into milliseconds. Returns {@code -1} on invalid input.
     */
    public static long parseDurationMillis(String raw) {
        // Null and blank input are rejected first, so the read of the last character below always
        // has a character to read.
        if (raw == null || raw.isBlank()) return -1L;
        String s = raw.trim().toLowerCase(Locale.ROOT);
        // The input is trimmed and lowercased before the last character picks the unit, so " 2H "
        // is read as 2 hours.
        char unit = s.charAt(s.length() - 1);
        long multiplier;
        String numberPart;

        // A trailing digit means no unit was given: "90" becomes 90 × 1000 = 90000 ms.
        if (Character.isDigit(unit)) {
            // Bare number = seconds
            multiplier = 1_000L;
            numberPart = s;
        } else {
            // Everything before the unit letter is the number: "10m" gives "10" with 60000, so
            // 600000 ms.
            numberPart = s.substring(0, s.length() - 1);
            multiplier = switch (unit) {
                case 's' -> 1_000L;
                case 'm' -> 60_000L;
                case 'h' -> 3_600_000L;
                case 'd' -> 86_400_000L;
                // Any other trailing letter, such as in "5w", yields -1 and fails the check below.
                default  -> -1L;
            };
        }

        // Also rejects a lone unit such as "m", which leaves numberPart empty.
        if (multiplier <= 0 || numberPart.isEmpty()) return -1L;
        try {
            // Long.parseLong rejects "1.5h" with NumberFormatException (giving -1) but accepts a
            // sign, so "+5m" is 300000 ms while "-5m" and "0s" reach the val > 0 test and return
            // -1.
            long val = Long.parseLong(numberPart);
            return val > 0 ? val * multiplier : -1L;
        } catch (NumberFormatException ex) {
            return -1L;
        }
    }

    // ── Tab completion ────────────────────────────────────────────────────────

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                      @NotNull String alias, @NotNull String[] args) {

        // Uses the same node as onCommand, so players without admin rights get no suggestions at
        // all.
        if (!sender.hasPermission("crosslocator.admin")) return List.of();

        CrossLocator plugin = CrossLocator.getInstance();

        // Completion works by argument position; each branch passes a candidate list and the token
        // being typed to WaypointCommand.filterPrefix.
        if (args.length == 1) {
            return WaypointCommand.filterPrefix(ROOT_SUBS, args[0]);
        }

        // The subcommand is lowercased once and compared with equals, while the second argument is
        // compared with equalsIgnoreCase.
        String sub = args[0].toLowerCase(Locale.ROOT);

        if (args.length == 2) {
            return switch (sub) {
                case "global", "event" -> WaypointCommand.filterPrefix(
                    List.of("add", "remove", "list"), args[1]);
                case "pack" -> WaypointCommand.filterPrefix(
                    List.of("build", "info", "send"), args[1]);
                // For open and debug the second position is a player name, so the names of online
                // players are offered.
                case "open", "debug" -> WaypointCommand.filterPrefix(
                    Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[1]);
                default -> List.of();
            };
        }

        if (args.length == 3) {
            if ("open".equals(sub)) {
                return WaypointCommand.filterPrefix(
                    List.of("waypoints", "create", "privacy", "chest"), args[2]);
            }
            // Remove suggests only existing names in the matching scope, read from WaypointManager
            // at completion time.
            if ("global".equals(sub) && "remove".equalsIgnoreCase(args[1])) {
                return WaypointCommand.filterPrefix(
                    plugin.getWaypointManager().getWaypointsByScope(WaypointScope.GLOBAL)
                        .stream().map(WaypointDetail::getName).toList(), args[2]);
            }
            if ("event".equals(sub) && "remove".equalsIgnoreCase(args[1])) {
                return WaypointCommand.filterPrefix(
                    plugin.getWaypointManager().getWaypointsByScope(WaypointScope.EVENT)
                        .stream().map(WaypointDetail::getName).toList(), args[2]);
            }
            if ("pack".equals(sub) && "send".equalsIgnoreCase(args[1])) {
                return WaypointCommand.filterPrefix(
                    Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[2]);
            }
        }

        // Every suggested duration uses a unit parseDurationMillis accepts; "6h", for example,
        // becomes 21600000 ms.
        if (args.length == 4 && "event".equals(sub) && "add".equalsIgnoreCase(args[1])) {
            return WaypointCommand.filterPrefix(
                List.of("5m", "15m", "30m", "1h", "6h"), args[3]);
        }

        // Color suggestions come from the ColorUtil preset keys and are offered only for global
        // add, at position four where its color goes.
        if (args.length == 4 && "global".equals(sub) && "add".equalsIgnoreCase(args[1])) {
            return WaypointCommand.filterPrefix(
                new ArrayList<>(ColorUtil.getPresets().keySet()), args[3]);
        }

        // Every other position, including name slots, gets no suggestions.
        return List.of();
    }
}
