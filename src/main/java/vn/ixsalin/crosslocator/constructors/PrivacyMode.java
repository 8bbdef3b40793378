/*
 * The four rules a viewer picks for which other players appear on their locator bar. fromString
 * reads a stored or typed mode by name, ignoring case and surrounding spaces, and hands back the
 * given fallback for anything it cannot match.
 */
package vn.ixsalin.crosslocator.constructors;

import java.util.Locale;

/**
 * Chế độ nhận vị trí người chơi khác trên locator bar.
 */
public enum PrivacyMode {

    /** Không thấy ai. */
    OFF,

    /** Chỉ thấy đồng đội cùng team. */
    TEAM_ONLY,

    /** Chỉ thấy người chơi trong phạm vi nhận. */
    RANGE_LIMITED,

    /** Thấy mọi người. */
    PUBLIC;

    /** Tên đã trim và viết hoa; null, rỗng hoặc không khớp trả về def (có thể là null). */
    public static PrivacyMode fromString(String raw, PrivacyMode def) {
        if (raw == null || raw.isBlank()) return def;
        try {
            return valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return def;
        }
    }
}
