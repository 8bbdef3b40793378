package vn.ixsalin.crosslocator.functions;

import java.util.UUID;
import java.util.function.BiPredicate;

import org.bukkit.entity.Player;

import vn.ixsalin.crosslocator.constructors.WaypointDetail;

/**
 * Cầu nối transport waypoint-packet. Cho phép {@link WaypointPacketSystem} gửi trực tiếp
 * waypoint tới client của player (track/update/untrack).
 *
 * <p>Interface này chỉ dùng kiểu Java/Bukkit thuần, để class triển khai dính PacketEvents
 * chỉ được nạp khi PacketEvents có mặt lúc chạy.</p>
 */
public interface WaypointPacketTransport {

    /** {@code true} khi transport khả dụng trên runtime hiện tại. */
    boolean isAvailable();

    /** Vẽ một waypoint mới vào client của {@code viewer} (track). */
    void sendTrack(Player viewer, WaypointDetail waypoint, boolean customIcon);

    /** Cập nhật waypoint đã tồn tại trên client của {@code viewer} (update). */
    void sendUpdate(Player viewer, WaypointDetail waypoint, boolean customIcon);

    /** Gỡ waypoint khỏi client của {@code viewer} (untrack). */
    void sendUntrack(Player viewer, String waypointId);

    /**
     * Đăng ký bộ lọc privacy: packet waypoint tới viewer có {@code canSee(viewer, target)} = false
     * sẽ bị chặn. Chỉ gọi khi {@link #isAvailable()} = true.
     */
    void registerPrivacyFilter(BiPredicate<UUID, UUID> canSee);

    /** Huỷ đăng ký listener/transport. */
    void unregister();
}
