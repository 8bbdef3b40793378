/*
 * Implements the player-facing /locator command, which edits the caller's own locator preferences,
 * and its tab completion. onCommand requires a Player with crosslocator.use, loads that player's
 * prefs from WaypointManager, then changes one setting per subcommand. Each change mutates the
 * prefs object in memory, replies at once and hands the save to an async task. Visibility and
 * privacy-mode changes also refresh the PrivacySystem snapshot right away, and running the command
 * with no arguments opens the privacy menu.
 */
package vn.ixsalin.crosslocator.commands;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import vn.ixsalin.crosslocator.CrossLocator;
import vn.ixsalin.crosslocator.constructors.PlayerPrefsDetail;
import vn.ixsalin.crosslocator.constructors.PrivacyMode;
import vn.ixsalin.crosslocator.functions.MessageSystem;
import vn.ixsalin.crosslocator.managers.WaypointManager;

/**
 * Player-facing command: {@code /locator}.
 *
 * <pre>
 *   /locator                          — open privacy menu (alias)
 *   /locator menu                     — open privacy menu
 *   /locator toggle                   — toggle own visibility on/off
 *   /locator privacy &lt;mode&gt;           — set privacy mode (OFF/TEAM_ONLY/RANGE_LIMITED/PUBLIC)
 *   /locator hud                      — toggle HUD display
 *   /locator range &lt;blocks&gt;           — set receive range
 * </pre>
 */
public class LocatorCommand implements CommandExecutor, TabCompleter {

    /**
     * Subcommands offered at the first position; onCommand also treats an empty argument list as
     * "menu".
     */
    private static final List<String> SUBCOMMANDS =
        List.of("menu", "toggle", "privacy", "hud", "range");

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
                             @NotNull String label, @NotNull String[] args) {

        CrossLocator plugin = CrossLocator.getInstance();
        MessageSystem msg = plugin.getMessageSystem();

        // Non-player senders are turned away first because every action works on the sender's own
        // prefs.
        if (!(sender instanceof Player player)) {
            msg.sendKey(sender, "general.players-only");
            return true;
        }

        if (!player.hasPermission("crosslocator.use")) {
            msg.sendKey(player, "general.no-permission");
            return true;
        }

        // With no arguments the subcommand defaults to "menu"; only the first argument is
        // lowercased.
        String sub = args.length == 0 ? "menu" : args[0].toLowerCase(Locale.ROOT);
        WaypointManager wm = plugin.getWaypointManager();
        // Prefs are fetched before the switch, so even menu and unknown subcommands go through
        // getOrCreatePrefs.
        PlayerPrefsDetail prefs = wm.getOrCreatePrefs(player.getUniqueId());

        switch (sub) {
            case "menu" -> plugin.getUiRouter().openPrivacyMenu(player);

            case "toggle" -> {
                // toggle and privacy need the extra crosslocator.privacy.toggle node, while hud
                // and range need only crosslocator.use.
                if (!player.hasPermission("crosslocator.privacy.toggle")) {
                    msg.sendKey(player, "general.no-permission");
                    return true;
                }
                // The flag is flipped in memory, so the snapshot refresh and the reply on this
                // thread already see the new value while the save runs asynchronously.
                prefs.setSelfVisible(!prefs.isSelfVisible());
                plugin.getSchedulerSystem().runAsync(() -> wm.savePrefs(prefs));
                // Refresh snapshot
                plugin.getPrivacySystem().updateSnapshot(player, plugin.getVanishHook().isVanished(player));
                msg.sendKey(player, "privacy.toggled", Map.of(
                    "<state>", prefs.isSelfVisible() ? "<green>VISIBLE</green>" : "<red>HIDDEN</red>"
                ));
            }

            case "privacy" -> {
                if (!player.hasPermission("crosslocator.privacy.toggle")) {
                    msg.sendKey(player, "general.no-permission");
                    return true;
                }
                if (args.length < 2) {
                    msg.sendPrefixed(player, "<yellow>Usage: /locator privacy <OFF|TEAM_ONLY|RANGE_LIMITED|PUBLIC></yellow>");
                    return true;
                }
                // fromString with a null fallback makes an unknown mode come back as null, which
                // is reported instead of falling back to a default mode.
                PrivacyMode nextMode = PrivacyMode.fromString(args[1], null);
                if (nextMode == null) {
                    msg.sendPrefixed(player, "<red>Invalid mode. Choose OFF, TEAM_ONLY, RANGE_LIMITED, or PUBLIC.</red>");
                    return true;
                }
                // Same order as toggle: update the prefs, save asynchronously, then refresh the
                // snapshot with the current vanish state.
                prefs.setPrivacyMode(nextMode);
                plugin.getSchedulerSystem().runAsync(() -> wm.savePrefs(prefs));
                plugin.getPrivacySystem().updateSnapshot(player, plugin.getVanishHook().isVanished(player));
                msg.sendKey(player, "privacy.mode-set", Map.of("<mode>", nextMode.name()));
            }

            case "hud" -> {
                // Toggling the HUD only changes prefs and saves them; the privacy snapshot is not
                // refreshed.
                prefs.setHudEnabled(!prefs.isHudEnabled());
                plugin.getSchedulerSystem().runAsync(() -> wm.savePrefs(prefs));
                msg.sendKey(player, "privacy.hud-toggled", Map.of(
                    "<state>", prefs.isHudEnabled() ? "<green>ON</green>" : "<red>OFF</red>"
                ));
            }

            case "range" -> {
                if (args.length < 2) {
                    msg.sendPrefixed(player, "<yellow>Usage: /locator range <blocks></yellow>");
                    return true;
                }
                try {
                    // The parsed value is clamped to 10..10000: "5" becomes 10, "50000" becomes
                    // 10000 and "250" stays 250. Non-numeric text, or a value beyond int range
                    // such as "9999999999", throws NumberFormatException, which leaves prefs
                    // unchanged and sends the error reply.
                    int range = Math.max(10, Math.min(10000, Integer.parseInt(args[1])));
                    prefs.setReceiveRange(range);
                    plugin.getSchedulerSystem().runAsync(() -> wm.savePrefs(prefs));
                    msg.sendKey(player, "privacy.range-set", Map.of("<range>", String.valueOf(range)));
                } catch (NumberFormatException e) {
                    msg.sendPrefixed(player, "<red>Range must be a number (e.g. 250).</red>");
                }
            }

            default -> msg.sendPrefixed(player,
                "<yellow>Usage: /locator <menu|toggle|privacy|hud|range></yellow>");
        }

        // Always true, so Bukkit never shows its own usage text.
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                      @NotNull String alias, @NotNull String[] args) {
        // Unlike AdminCommand's completer, this one checks no permission; suggestions depend only
        // on argument position.
        if (args.length == 1) {
            return WaypointCommand.filterPrefix(SUBCOMMANDS, args[0]);
        }
        if (args.length == 2 && "privacy".equalsIgnoreCase(args[0])) {
            return WaypointCommand.filterPrefix(
                Arrays.stream(PrivacyMode.values()).map(Enum::name).toList(), args[1]);
        }
        // The fixed range suggestions are returned whole, without filtering by what has been
        // typed.
        if (args.length == 2 && "range".equalsIgnoreCase(args[0])) {
            return List.of("100", "250", "500", "1000");
        }
        return List.of();
    }
}
