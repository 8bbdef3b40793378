/*
 * Records a player's death location (world, x, y, z) with a death time, an expiry and a cleared
 * flag, which isActive combines to decide whether the point still counts.
 */
package vn.ixsalin.crosslocator.constructors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * Bản ghi điểm chết của người chơi.
 */
@Builder
@Getter
@Setter
@AllArgsConstructor
public class DeathPointDetail {

    private String playerUuid;

    private String world;

    private double x;
    private double y;
    private double z;

    private long diedAt;

    private long expiresAt;

    /** Đã bị xoá; điểm đã xoá không còn hoạt động. */
    private boolean cleared;

    /** Chưa bị xoá và chưa hết hạn; expiresAt <= 0 nghĩa là không bao giờ hết hạn. */
    public boolean isActive(long nowMillis) {
        // The comparison is strict, so expiresAt 1000 with nowMillis 1000 is already inactive.
        return !cleared && (expiresAt <= 0 || nowMillis < expiresAt);
    }
}
