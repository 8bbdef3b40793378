/*
 * How the generated Java resource pack reaches players: served by the plug-in's own HTTP host,
 * offered from a configured address, or not offered at all. fromString reads the configured mode,
 * ignoring case and surrounding spaces, with the given fallback for anything it cannot match.
 */
package vn.ixsalin.crosslocator.constructors;

import java.util.Locale;

/**
 * Cách gửi resource pack cho người chơi.
 */
public enum PackDeliveryMode {

    /** Plugin tự host file zip qua HTTP. */
    SELF_HOST,

    /** Dùng URL bên ngoài trong config. */
    EXTERNAL_URL,

    /** Không gửi pack. */
    DISABLED;

    /** Tên đã trim và viết hoa; null, rỗng hoặc không khớp trả về def. */
    public static PackDeliveryMode fromString(String raw, PackDeliveryMode def) {
        if (raw == null || raw.isBlank()) return def;
        try {
            return valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return def;
        }
    }
}
