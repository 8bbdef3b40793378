/*
 * Converts MiniMessage strings into Adventure components, plain text or section-sign legacy text,
 * and delivers them to command senders. Keyed messages start in getFormattedKey, which looks the
 * text up in PathManager and applies literal replacements. They then pass through sendPrefixed,
 * which prepends the configured prefix, to send, which resolves PlaceholderAPI placeholders for
 * players and then parses. Whether PlaceholderAPI is used is decided once, at construction.
 */
package vn.ixsalin.crosslocator.functions;

import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import vn.ixsalin.crosslocator.managers.PathManager;

/**
 * Message rendering helpers.
 *
 *   - {@link #parse(String)}      → Adventure {@link Component} using MiniMessage tags.
 *   - {@link #strip(String)}      → plain text.
 *   - {@link #send(CommandSender, String)}      → deliver a MiniMessage string with optional PAPI.
 *   - {@link #sendPrefixed(CommandSender, String)} → same with the configured prefix prepended.
 */
public class MessageSystem {

    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private final PathManager pathManager;
    /**
     * Fixed at construction, so PlaceholderAPI becoming enabled later is not picked up by this
     * instance.
     */
    private final boolean papiPresent;

    public MessageSystem(PathManager pathManager) {
        this.pathManager = pathManager;
        this.papiPresent = checkPapi();
    }

    /** Parses a MiniMessage string into a Component. Empty/null yields an empty component. */
    public Component parse(String miniMessage) {
        if (miniMessage == null || miniMessage.isEmpty()) {
            return Component.empty();
        }
        return MINI_MESSAGE.deserialize(miniMessage);
    }

    /** Strips every MiniMessage tag, returning the plain text contents. */
    public String strip(String miniMessage) {
        if (miniMessage == null || miniMessage.isEmpty()) {
            return "";
        }
        // Parses first, so formatting tags are dropped while the text they wrap is kept.
        return PLAIN.serialize(parse(miniMessage));
    }

    /** Serializes a MiniMessage string into `§`-section legacy text for non-Adventure paths. */
    public String toLegacy(String miniMessage) {
        if (miniMessage == null || miniMessage.isEmpty()) {
            return "";
        }
        return LEGACY.serialize(parse(miniMessage));
    }

    /**
     * Resolves `%placeholder%` tokens via PlaceholderAPI if the plugin is present.
     * No-op when PAPI is absent — keeps the optional dependency truly optional.
     */
    public String applyPapi(Player player, String text) {
        // Null becomes an empty string; without PlaceholderAPI or without a player, the text is
        // returned unchanged.
        if (text == null || text.isEmpty() || !papiPresent || player == null) {
            return text == null ? "" : text;
        }
        // Text without a percent sign cannot hold a placeholder, so the PlaceholderAPI call is
        // skipped.
        if (text.indexOf('%') < 0) {
            return text;
        }
        try {
            return PlaceholderAPI.setPlaceholders(player, text);
        } catch (Throwable ignored) {
            return text;
        }
    }

    /**
     * Sends a MiniMessage string to the recipient. PAPI placeholders are resolved when the
     * recipient is a Player and PlaceholderAPI is available.
     */
    public void send(CommandSender sender, String miniMessage) {
        if (sender == null || miniMessage == null || miniMessage.isEmpty()) {
            return;
        }
        // Placeholders are resolved before parsing, so a placeholder value containing MiniMessage
        // tags is parsed as tags.
        String resolved = sender instanceof Player p ? applyPapi(p, miniMessage) : miniMessage;
        sender.sendMessage(parse(resolved));
    }

    /** Sends the message with the configured prefix prepended. */
    public void sendPrefixed(CommandSender sender, String miniMessage) {
        if (sender == null || miniMessage == null || miniMessage.isEmpty()) {
            return;
        }
        // The prefix is joined before placeholder resolution and parsing, so its tags and
        // placeholders are handled together with the message body.
        send(sender, pathManager.getPrefix() + miniMessage);
    }

    /** Sends a translated message by message key. */
    public void sendKey(CommandSender sender, String messageKey) {
        sendKey(sender, messageKey, Map.of());
    }

    /** Sends a translated, prefixed message with simple string replacements. */
    public void sendKey(CommandSender sender, String messageKey, Map<String, String> replacements) {
        if (sender == null) {
            return;
        }
        sendPrefixed(sender, getFormattedKey(messageKey, replacements));
    }

    /** Formats a translated message value with simple replacements, without sending it. */
    public String getFormattedKey(String messageKey, Map<String, String> replacements) {
        // An unknown key falls back to the key itself in red, so a missing translation still shows
        // something recognisable.
        String raw = pathManager.getMessage(messageKey, "<red>" + messageKey + "</red>");
        if (replacements != null) {
            for (Map.Entry<String, String> entry : replacements.entrySet()) {
                // Keys are literal substrings applied in map iteration order, and a null value
                // becomes empty. Values are not escaped, so user text should pass through
                // escapeMiniMessage first.
                raw = raw.replace(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return raw;
    }

    /** Escape MiniMessage tags inside user-supplied strings before interpolating them. */
    public String escapeMiniMessage(String text) {
        return text == null ? "" : MINI_MESSAGE.escapeTags(text);
    }

    private static boolean checkPapi() {
        try {
            // getServer returns null outside a running server, and any error during the check
            // counts as PlaceholderAPI being absent.
            return Bukkit.getServer() != null
                    && Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
