/*
 * Where a waypoint comes from and who owns it. The name is what the database stores, and
 * fromString reads it back, ignoring case and surrounding spaces, with the given fallback for
 * anything it cannot match.
 */
package vn.ixsalin.crosslocator.constructors;

import java.util.Locale;

/**
 * Phạm vi (nguồn gốc) của một waypoint.
 */
public enum WaypointScope {

    /** Waypoint riêng của người chơi. */
    PERSONAL,

    /** Waypoint chung do admin tạo, ai cũng thấy. */
    GLOBAL,

    /** Waypoint sự kiện có thời hạn. */
    EVENT,

    /** Điểm chết tạm thời. */
    DEATH,

    /** Điểm giường / hồi sinh. */
    BED,

    /** Waypoint được người khác chia sẻ. */
    SHARED,

    /** Home lấy từ plugin khác. */
    EXTERNAL_HOME;

    /** Tên đã trim và viết hoa; null, rỗng hoặc không khớp trả về def. */
    public static WaypointScope fromString(String raw, WaypointScope def) {
        if (raw == null || raw.isBlank()) return def;
        try {
            return valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return def;
        }
    }
}
