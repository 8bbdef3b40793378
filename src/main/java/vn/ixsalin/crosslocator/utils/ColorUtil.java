/*
 * Turns config color strings into canonical upper-case #RRGGBB values and into packed 24-bit RGB
 * integers. normalizeOrDefault tries the preset table first, then isValidHex on a candidate
 * prefixed with '#', and finally a fallback that is itself validated. parseRgb reuses the same
 * validation. The only state is the preset table, which is built once during class initialization
 * and never changed.
 */
package vn.ixsalin.crosslocator.utils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Color helpers: hex validation, normalization, preset name lookup, and RGB parsing.
 *
 * <p>Values are normalized to upper-case {@code #RRGGBB} form.</p>
 */
public final class ColorUtil {
    /**
     * Anchored at both ends with exactly six hex digits, so a form like #FFF or an eight-digit
     * #RRGGBBAA value is rejected.
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("^#[0-9A-Fa-f]{6}$");
    private static final Map<String, String> PRESETS;

    static {
        // LinkedHashMap keeps insertion order, so getPresets iterates in the listed order. Keys
        // are lower-case because normalizeOrDefault lower-cases its input before the lookup.
        Map<String, String> presets = new LinkedHashMap<>();
        presets.put("cyan",    "#38BDF8");
        presets.put("aqua",    "#22D3EE");
        presets.put("blue",    "#3B82F6");
        presets.put("green",   "#22C55E");
        presets.put("emerald", "#10B981");
        presets.put("lime",    "#84CC16");
        presets.put("yellow",  "#FACC15");
        presets.put("gold",    "#F59E0B");
        presets.put("orange",  "#F97316");
        presets.put("red",     "#EF4444");
        presets.put("pink",    "#EC4899");
        presets.put("purple",  "#A855F7");
        presets.put("white",   "#F8FAFC");
        // The unmodifiable wrapper stops callers of getPresets from altering the table.
        PRESETS = Collections.unmodifiableMap(presets);
    }

    private ColorUtil() {
    }

    /** Read-only view of preset name → hex. */
    public static Map<String, String> getPresets() {
        return PRESETS;
    }

    /** True for any string of the form {@code #RRGGBB} (case-insensitive hex digits). */
    public static boolean isValidHex(String value) {
        if (value == null) {
            return false;
        }
        // Surrounding whitespace is accepted here, so callers trim before using the value, as
        // parseRgb does.
        return HEX_PATTERN.matcher(value.trim()).matches();
    }

    /**
     * Returns the config string normalized to {@code #RRGGBB} form.
     *
     * <p>Resolution order:</p>
     * <ol>
     *   <li>Exact preset name lookup (case-insensitive). E.g. {@code "Cyan"} → {@code "#38BDF8"}.</li>
     *   <li>If the input is a valid hex value already (with or without a leading {@code #}), it
     *       is upper-cased and returned.</li>
     *   <li>Otherwise the supplied {@code fallback} is returned. The fallback must itself be a
     *       valid hex value; if it isn't, we fall back to a safe constant.</li>
     * </ol>
     */
    public static String normalizeOrDefault(String input, String fallback) {
        // The fallback is checked on every call, so normalizeOrDefault("red", "nope") still gives
        // the preset value, and a blank input with fallback "nope" gives #38BDF8.
        String defaultHex = isValidHex(fallback) ? fallback.trim().toUpperCase(Locale.ROOT) : "#38BDF8";
        if (input == null || input.isBlank()) {
            return defaultHex;
        }

        String trimmed = input.trim();
        String presetMatch = PRESETS.get(trimmed.toLowerCase(Locale.ROOT));
        if (presetMatch != null) {
            return presetMatch;
        }

        // Input "ef4444" becomes "#ef4444" and is returned as "#EF4444"; input "##123456" fails
        // validation and gets the default.
        String candidate = trimmed.startsWith("#") ? trimmed : "#" + trimmed;
        if (isValidHex(candidate)) {
            return candidate.toUpperCase(Locale.ROOT);
        }
        return defaultHex;
    }

    /**
     * Parses a {@code #RRGGBB} hex string into a 24-bit RGB integer (no alpha).
     * Falls back to {@code fallbackRgb} when the input is null or malformed.
     */
    public static int parseRgb(String hex, int fallbackRgb) {
        if (!isValidHex(hex)) {
            // The mask drops any alpha byte of the fallback, so 0xFF112233 becomes 0x112233.
            return fallbackRgb & 0xFFFFFF;
        }
        // substring(1) skips the '#', and six hex digits always fit in an int, so parseInt cannot
        // overflow here.
        return Integer.parseInt(hex.trim().substring(1), 16) & 0xFFFFFF;
    }
}
