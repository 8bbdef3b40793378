/*
 * Handles the /wp command and its tab completion for players who manage their own saved waypoints.
 * onCommand checks that the sender is a player with the use permission, then picks a subcommand
 * from the first argument and passes the work to private handlers. Those handlers call the
 * waypoint manager, share system and path manager, then send feedback through the message system.
 * After any change to a waypoint they ask the packet system to resync the player. Tab completion
 * offers suggestions at each argument position and filters them with filterPrefix.
 */
package vn.ixsalin.crosslocator.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import vn.ixsalin.crosslocator.CrossLocator;
import vn.ixsalin.crosslocator.constructors.WaypointDetail;
import vn.ixsalin.crosslocator.functions.MessageSystem;
import vn.ixsalin.crosslocator.functions.ShareSystem;
import vn.ixsalin.crosslocator.managers.WaypointManager;
import vn.ixsalin.crosslocator.utils.ColorUtil;

/**
 * {@code /wp} — personal waypoint commands.
 * <ul>
 *   <li>{@code menu}                       — open the personal-list GUI (default)</li>
 *   <li>{@code set <name> [color] [icon]}  — create or update a personal waypoint at
 *       your current location. Color and icon default to the path manager's
 *       default color and icon.</li>
 *   <li>{@code remove} / {@code delete <name>}</li>
 *   <li>{@code pin <name>} / {@code unpin <name>}</li>
 *   <li>{@code share <player> [name]}</li>
 *   <li>{@code accept <token>}</li>
 *   <li>{@code tp <name>}</li>
 *   <li>{@code list}                       — chat-list your personal waypoints</li>
 * </ul>
 */
public class WaypointCommand implements CommandExecutor, TabCompleter {

    /**
     * Suggestions offered for the first argument. The delete alias is accepted by onCommand and
     * completed at the second position, but it is not in this list, so only remove is suggested
     * here.
     */
    private static final List<String> SUBCOMMANDS = List.of(
            "menu", "set", "remove", "pin", "unpin", "share", "accept", "tp", "list");

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
                             @NotNull String label, @NotNull String[] args) {
        CrossLocator plugin = CrossLocator.getInstance();
        MessageSystem msg = plugin.getMessageSystem();
        // The sender check comes first because every branch below needs a UUID and a location from
        // a Player.
        if (!(sender instanceof Player player)) {
            msg.sendKey(sender, "general.players-only");
            return true;
        }
        if (!player.hasPermission("crosslocator.use")) {
            msg.sendKey(player, "general.no-permission");
            return true;
        }

        // With no arguments the command opens the menu. Lowercasing with Locale.ROOT makes "SET"
        // match "set" whatever the server locale is.
        String sub = args.length == 0 ? "menu" : args[0].toLowerCase(Locale.ROOT);
        WaypointManager wm = plugin.getWaypointManager();

        switch (sub) {
            case "menu" -> plugin.getUiRouter().openWaypointsMenu(player);

            case "set" -> {
                if (args.length < 2) {
                    msg.sendPrefixed(player, "<yellow>Usage: /wp set <name> [color] [icon]</yellow>");
                    return true;
                }
                String name = args[1];
                // The optional arguments are read by position, so an icon can only be given after
                // a color. For example, /wp set home has length 2 and uses both defaults, while
                // /wp set home red has length 3 and uses red with the default icon.
                String color = args.length >= 3 ? args[2]
                        : plugin.getPathManager().getDefaultColor();
                String icon = args.length >= 4 ? args[3]
                        : plugin.getPathManager().getDefaultIcon();
                Location loc = player.getLocation();
                int limit = wm.resolveLimit(player);
                WaypointManager.CreateResult res = wm.createOrUpdatePersonalWaypoint(
                        player.getUniqueId(), name, loc.getWorld().getName(),
                        loc.getX(), loc.getY(), loc.getZ(), color, icon, limit);
                // When the limit is reached the command returns early, so the result's waypoint is
                // never read and no resync happens.
                if (res.status() == WaypointManager.CreateStatus.LIMIT_REACHED) {
                    msg.sendKey(player, "waypoint.limit-reached",
                            Map.of("<limit>", String.valueOf(limit)));
                    return true;
                }
                WaypointDetail wp = res.waypoint();
                // Any status other than CREATED that reaches this point gets the updated message.
                msg.sendKey(player,
                        res.status() == WaypointManager.CreateStatus.CREATED
                                ? "waypoint.created" : "waypoint.updated",
                        Map.of(
                                "<name>", msg.escapeMiniMessage(wp.getName()),
                                "<color>", "<" + wp.getColorHex() + ">", "</color>", "</" + wp.getColorHex() + ">",
                                "<icon>", wp.getIconId(),
                                "<x>", String.valueOf((int) wp.getX()),
                                "<y>", String.valueOf((int) wp.getY()),
                                "<z>", String.valueOf((int) wp.getZ())));
                // This runs only after a successful create or update, so the player's display
                // reflects the change.
                plugin.getWaypointPacketSystem().syncPlayer(player, System.currentTimeMillis());
            }

            case "remove", "delete" -> {
                if (args.length < 2) {
                    msg.sendPrefixed(player, "<yellow>Usage: /wp remove <name></yellow>");
                    return true;
                }
                // The lookup returns null when no waypoint matches. On success the message uses
                // the stored name instead of the text the player typed.
                WaypointDetail removed = wm.removePersonalWaypointByName(player.getUniqueId(), args[1]);
                if (removed == null) {
                    msg.sendKey(player, "waypoint.not-found",
                            Map.of("<name>", msg.escapeMiniMessage(args[1])));
                    return true;
                }
                msg.sendKey(player, "waypoint.removed",
                        Map.of("<name>", msg.escapeMiniMessage(removed.getName())));
                plugin.getWaypointPacketSystem().syncPlayer(player, System.currentTimeMillis());
            }

            // pin and unpin share one handler, and the boolean chooses the direction.
            case "pin" -> handlePin(player, args, true, plugin);
            case "unpin" -> handlePin(player, args, false, plugin);

            case "share" -> handleShare(player, args, plugin);

            case "accept" -> handleAccept(player, args, plugin);

            case "tp" -> handleTeleport(player, args, plugin);

            case "list" -> handleList(player, plugin);

            default -> msg.sendPrefixed(player,
                    "<yellow>Usage: /wp <menu|set|remove|pin|unpin|share|tp|list></yellow>");
        }
        return true;
    }

    /**
     * Returns quietly after sending feedback. A resync happens only when the pin state actually
     * changed.
     */
    private void handlePin(Player player, String[] args, boolean pin, CrossLocator plugin) {
        MessageSystem msg = plugin.getMessageSystem();
        if (args.length < 2) {
            msg.sendPrefixed(player, "<yellow>Usage: /wp " + (pin ? "pin" : "unpin") + " <name></yellow>");
            return;
        }
        WaypointManager wm = plugin.getWaypointManager();
        WaypointManager.PinResult res = wm.setPinned(player.getUniqueId(), args[1], pin);
        switch (res) {
            // NOT_FOUND and the success messages repeat the name as the player typed it, escaped
            // so it cannot inject MiniMessage tags.
            case NOT_FOUND -> msg.sendKey(player, "waypoint.not-found",
                    Map.of("<name>", msg.escapeMiniMessage(args[1])));
            case PIN_LIMIT_REACHED -> {
                // The limit shown comes from the player's preferences, which are fetched or
                // created on demand.
                int max = wm.getOrCreatePrefs(player.getUniqueId()).getMaxPinned();
                msg.sendKey(player, "waypoint.pin-limit-reached",
                        Map.of("<limit>", String.valueOf(max)));
            }
            case PINNED -> {
                msg.sendKey(player, "waypoint.pinned",
                        Map.of("<name>", msg.escapeMiniMessage(args[1])));
                plugin.getWaypointPacketSystem().syncPlayer(player, System.currentTimeMillis());
            }
            case UNPINNED -> {
                msg.sendKey(player, "waypoint.unpinned",
                        Map.of("<name>", msg.escapeMiniMessage(args[1])));
                plugin.getWaypointPacketSystem().syncPlayer(player, System.currentTimeMillis());
            }
            // Any other result sends no message and causes no resync.
            default -> { }
        }
    }

    private void handleShare(Player player, String[] args, CrossLocator plugin) {
        MessageSystem msg = plugin.getMessageSystem();
        // Sharing has its own permission, checked before the arguments so that players without it
        // never see a usage hint.
        if (!player.hasPermission("crosslocator.share")) {
            msg.sendKey(player, "general.no-permission");
            return;
        }
        if (args.length < 2) {
            msg.sendPrefixed(player, "<yellow>Usage: /wp share <player> [waypointName]</yellow>");
            return;
        }
        // The target must match a player name exactly and be online at this moment. Otherwise the
        // player-not-found message echoes the typed name.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null || !target.isOnline()) {
            msg.sendKey(player, "general.player-not-found", Map.of("<player>", msg.escapeMiniMessage(args[1])));
            return;
        }
        String wpName, world, color, icon;
        double x, y, z;
        // With a third argument the stored waypoint is shared with all of its own fields. Without
        // one, the sender's current position is shared under the name "<player>'s Spot" with the
        // default color and icon.
        if (args.length >= 3) {
            WaypointDetail found = plugin.getWaypointManager().getPersonalWaypointByName(player.getUniqueId(), args[2]);
            if (found == null) {
                msg.sendKey(player, "waypoint.not-found", Map.of("<name>", msg.escapeMiniMessage(args[2])));
                return;
            }
            wpName = found.getName();
            world = found.getWorld();
            x = found.getX();
            y = found.getY();
            z = found.getZ();
            color = found.getColorHex();
            icon = found.getIconId();
        } else {
            Location loc = player.getLocation();
            wpName = player.getName() + "'s Spot";
            world = loc.getWorld().getName();
            x = loc.getX();
            y = loc.getY();
            z = loc.getZ();
            color = plugin.getPathManager().getDefaultColor();
            icon = plugin.getPathManager().getDefaultIcon();
        }
        // The share is only recorded here and is not added to the target's list. The returned
        // token goes into the target's message as <id>, for the target to pass to /wp accept.
        ShareSystem.ShareRequest req = plugin.getShareSystem().createShare(player.getUniqueId(), player.getName(),
                target.getUniqueId(), wpName, world, x, y, z, color, icon, System.currentTimeMillis());
        msg.sendKey(player, "waypoint.share-sent",
                Map.of("<name>", msg.escapeMiniMessage(wpName), "<target>", target.getName()));
        // Player names are inserted without escaping, but waypoint names are always escaped.
        msg.sendKey(target, "waypoint.share-received", Map.of(
                "<sender>", player.getName(),
                "<name>", msg.escapeMiniMessage(wpName),
                "<world>", world,
                "<x>", String.valueOf((int) x),
                "<y>", String.valueOf((int) y),
                "<z>", String.valueOf((int) z),
                "<id>", req.token()));
    }

    private void handleAccept(Player player, String[] args, CrossLocator plugin) {
        MessageSystem msg = plugin.getMessageSystem();
        if (args.length < 2) {
            msg.sendPrefixed(player, "<yellow>Usage: /wp accept <token></yellow>");
            return;
        }
        // An empty result covers every failure, including unknown, expired or foreign tokens. All
        // of them are reported with the same share-expired message.
        Optional<WaypointDetail> accepted = plugin.getShareSystem()
                .acceptShare(player.getUniqueId(), args[1], System.currentTimeMillis());
        if (accepted.isEmpty()) {
            msg.sendKey(player, "waypoint.share-expired");
            return;
        }
        msg.sendKey(player, "waypoint.share-accepted",
                Map.of("<name>", msg.escapeMiniMessage(accepted.get().getName())));
        plugin.getWaypointPacketSystem().syncPlayer(player, System.currentTimeMillis());
    }

    /**
     * Checks run in a fixed order: the feature toggle, then the permission, then the arguments,
     * then the waypoint, then the world. The first one that fails decides which message is shown.
     */
    private void handleTeleport(Player player, String[] args, CrossLocator plugin) {
        MessageSystem msg = plugin.getMessageSystem();
        if (!plugin.getPathManager().isTpEnabled()) {
            msg.sendKey(player, "waypoint.tp-disabled");
            return;
        }
        if (!player.hasPermission("crosslocator.tp")) {
            msg.sendKey(player, "general.no-permission");
            return;
        }
        if (args.length < 2) {
            msg.sendPrefixed(player, "<yellow>Usage: /wp tp <name></yellow>");
            return;
        }
        WaypointDetail wp = plugin.getWaypointManager().getPersonalWaypointByName(player.getUniqueId(), args[1]);
        if (wp == null) {
            msg.sendKey(player, "waypoint.not-found", Map.of("<name>", msg.escapeMiniMessage(args[1])));
            return;
        }
        World world = Bukkit.getWorld(wp.getWorld());
        // A waypoint whose world is not currently loaded is reported as not found, the same as a
        // missing name.
        if (world == null) {
            msg.sendKey(player, "waypoint.not-found", Map.of("<name>", msg.escapeMiniMessage(args[1])));
            return;
        }
        // The Location has no yaw or pitch, so both are zero. The confirmation below is sent right
        // away, without waiting for the async teleport to finish.
        player.teleportAsync(new Location(world, wp.getX(), wp.getY(), wp.getZ()));
        msg.sendKey(player, "waypoint.teleported", Map.of("<name>", msg.escapeMiniMessage(wp.getName())));
    }

    /**
     * Prints a header with the count and the limit, then one line per waypoint. An empty list gets
     * a single message and no header.
     */
    private void handleList(Player player, CrossLocator plugin) {
        MessageSystem msg = plugin.getMessageSystem();
        WaypointManager wm = plugin.getWaypointManager();
        List<WaypointDetail> personal = wm.getPersonalWaypoints(player.getUniqueId());
        if (personal.isEmpty()) {
            msg.sendKey(player, "waypoint.list-empty");
            return;
        }
        int limit = wm.resolveLimit(player);
        msg.sendKey(player, "waypoint.list-header", Map.of(
                "<count>", String.valueOf(personal.size()),
                "<limit>", String.valueOf(limit)));
        for (WaypointDetail wp : personal) {
            // A filled green star marks pinned waypoints and a hollow gray star marks the rest.
            // Coordinates are cast to int, which truncates toward zero, so -3.7 shows as -3.
            String pin = wp.isPinned() ? "<green>★</green>" : "<gray>☆</gray>";
            msg.send(player, "  " + pin + " <" + wp.getColorHex() + ">"
                    + msg.escapeMiniMessage(wp.getName()) + "</" + wp.getColorHex() + "> "
                    + "<gray>(" + wp.getWorld() + " " + (int) wp.getX() + ", "
                    + (int) wp.getY() + ", " + (int) wp.getZ()
                    + " • " + wp.getIconId() + ")</gray>");
        }
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                      @NotNull String alias, @NotNull String[] args) {
        // Only players get suggestions, because every list depends on the player's own waypoints.
        if (!(sender instanceof Player player)) return List.of();
        CrossLocator plugin = CrossLocator.getInstance();
        // The first position completes subcommand names. Later positions lowercase the subcommand
        // so that it matches the same case labels as onCommand.
        if (args.length == 1) return filterPrefix(SUBCOMMANDS, args[0]);
        String sub = args[0].toLowerCase(Locale.ROOT);
        if (args.length == 2) {
            return switch (sub) {
                // Second position: waypoint names for commands that take a name, and online player
                // names for share. The set command's free-form name gets no suggestions.
                case "remove", "delete", "pin", "unpin", "tp" -> filterPrefix(
                        plugin.getWaypointManager().getPersonalWaypoints(player.getUniqueId())
                                .stream().map(WaypointDetail::getName).toList(), args[1]);
                case "share" -> filterPrefix(
                        Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[1]);
                default -> List.of();
            };
        }
        if (args.length == 3 && "set".equals(sub)) {
            // Color preset completion.
            return filterPrefix(new ArrayList<>(ColorUtil.getPresets().keySet()), args[2]);
        }
        // For share, the third position is the optional waypoint name, completed from the sender's
        // own waypoints.
        if (args.length == 3 && "share".equals(sub)) {
            return filterPrefix(
                    plugin.getWaypointManager().getPersonalWaypoints(player.getUniqueId())
                            .stream().map(WaypointDetail::getName).toList(), args[2]);
        }
        // The fourth argument of set is the icon, completed from the icon keys the pack manager
        // reports as available.
        if (args.length == 4 && "set".equals(sub)) {
            return filterPrefix(new ArrayList<>(plugin.getPackManager().getAvailableIcons().keySet()), args[3]);
        }
        return List.of();
    }

    /** Filters {@code options} by case-insensitive prefix match on {@code prefix}. */
    static List<String> filterPrefix(List<String> options, String prefix) {
        // A null prefix is treated as empty, so every option matches. For example, options [menu,
        // set] with prefix "S" gives [set]. Stream.toList returns an unmodifiable list.
        String lower = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT);
        return options.stream()
                .filter(s -> s.toLowerCase(Locale.ROOT).startsWith(lower)).toList();
    }
}
