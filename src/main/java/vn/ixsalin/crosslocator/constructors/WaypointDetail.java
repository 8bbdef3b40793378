/*
 * Stores a saved location owned by one player UUID, with scope, name, world and coordinates,
 * display colour and icon, a pin flag and timestamps; isExpired checks the expiry against a time
 * the caller passes in.
 */
package vn.ixsalin.crosslocator.constructors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * Toạ độ đã lưu, thuộc về một chủ sở hữu và có phạm vi (scope) riêng.
 */
@Builder
@Getter
@Setter
@AllArgsConstructor
public class WaypointDetail {

    private String id;

    private String ownerUuid;

    private WaypointScope scope;

    private String name;

    private String world;

    private double x;
    private double y;
    private double z;

    private String colorHex;

    private String iconId;

    private boolean pinned;

    private long expiresAt;

    private long createdAt;

    private long updatedAt;

    /** expiresAt <= 0 nghĩa là không bao giờ hết hạn. */
    public boolean isExpired(long nowMillis) {
        // The check is inclusive, so expiresAt 5000 with nowMillis 5000 already counts as expired.
        return expiresAt > 0 && nowMillis >= expiresAt;
    }
}
