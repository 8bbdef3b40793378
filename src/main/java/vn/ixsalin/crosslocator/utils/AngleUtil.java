/*
 * Plain geometry and formatting for positions: horizontal and 3D distances, the horizontal angle
 * between a viewer's yaw and the direction to a target, and the short distance and countdown
 * texts shown to players. Angles follow Minecraft's yaw convention: yaw 0 faces +Z, 90 faces -X,
 * -90 faces +X and 180 faces -Z, so the direction of yaw t is (-sin t, cos t) in (x, z).
 */
package vn.ixsalin.crosslocator.utils;

import java.util.Locale;

public final class AngleUtil {

    private AngleUtil() {
    }

    public static double horizontalDistance(double x1, double z1, double x2, double z2) {
        return Math.hypot(x2 - x1, z2 - z1);
    }

    public static double distance3D(double x1, double y1, double z1, double x2, double y2, double z2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double dz = z2 - z1;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Absolute angle in degrees, 0 to 180, between the viewer's yaw and the horizontal direction
     * to the target. A target at the viewer's own x and z counts as straight ahead (0).
     */
    public static double yawOffsetToTarget(double yaw, double vx, double vz, double tx, double tz) {
        double dx = tx - vx;
        double dz = tz - vz;
        if (dx == 0 && dz == 0) {
            return 0.0;
        }
        // Inverts (-sin t, cos t): a target straight at +X gives -90, at -Z gives 180.
        double targetYaw = Math.toDegrees(Math.atan2(-dx, dz));
        double diff = (targetYaw - yaw) % 360.0;
        if (diff < 0) diff += 360.0;
        return diff > 180.0 ? 360.0 - diff : Math.abs(diff);
    }

    public static boolean isWithinYawCone(double yaw, double vx, double vz, double tx, double tz, double halfCone) {
        return yawOffsetToTarget(yaw, vx, vz, tx, tz) <= halfCone;
    }

    /** Whole metres under 1000 ("43m"), otherwise kilometres with one decimal ("1.5km"). */
    public static String formatDistance(double metres) {
        long whole = Math.round(metres);
        if (whole < 1000) {
            return whole + "m";
        }
        return String.format(Locale.ROOT, "%.1fkm", metres / 1000.0);
    }

    /** Minutes and seconds, each at least two digits: 90 000 ms gives "01:30"; negatives give "00:00". */
    public static String formatCountdown(long millis) {
        long seconds = Math.max(0L, millis) / 1000L;
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
