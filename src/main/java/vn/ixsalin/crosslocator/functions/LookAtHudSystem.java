/*
 * Runs per player to find the pinned waypoint the player is facing and show it in the action bar.
 * tickPlayer checks the global HUD switch, the crosslocator.hud permission and the player's own
 * preference, then fetches visible pinned waypoints for the current world. It passes them to the
 * static findFocusedWaypoint, which compares horizontal yaw only but measures distance in 3D.
 * formatHudMiniMessage fills a configurable template by plain string replacement, and the result
 * is parsed as MiniMessage, which is why waypoint names are escaped before formatting.
 */
package vn.ixsalin.crosslocator.functions;

import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Location;
import org.bukkit.entity.Player;

import vn.ixsalin.crosslocator.constructors.PlayerPrefsDetail;
import vn.ixsalin.crosslocator.constructors.WaypointDetail;
import vn.ixsalin.crosslocator.constructors.WaypointScope;
import vn.ixsalin.crosslocator.managers.PathManager;
import vn.ixsalin.crosslocator.managers.WaypointManager;
import vn.ixsalin.crosslocator.utils.AngleUtil;

/**
 * Evaluates every pinned waypoint within the player's yaw-only view cone (pitch ignored),
 * picks the one closest to the view direction, and renders it as an action bar message via a
 * MiniMessage template (hud.waypoint-format). A death point uses its own template
 * (hud.death-format) that adds a countdown to auto-expiry.
 */
public class LookAtHudSystem {

    /**
     * One shared MiniMessage instance serves both name escaping and the final parse.
     */
    private static final MiniMessage MINI = MiniMessage.miniMessage();
    private final PathManager pathManager;
    private final WaypointManager waypointManager;

    public LookAtHudSystem(PathManager pathManager, WaypointManager waypointManager) {
        this.pathManager = pathManager;
        this.waypointManager = waypointManager;
    }

    /** Result of look-at selection: which waypoint, how far, and relative yaw offset. */
    public record FocusedWaypoint(WaypointDetail waypoint, double distanceMeters, double angleOffsetDegrees) {}

    /**
     * Pure selection logic. Considers waypoints within the given half cone, preferring a smaller
     * yaw offset first; offsets within 0.25 degrees of each other are decided by smaller distance.
     */
    public static FocusedWaypoint findFocusedWaypoint(double viewerYaw, double viewerX, double viewerY, double viewerZ,
                                                      List<WaypointDetail> candidates, double halfConeDegrees) {
        // No candidates means no focus, and tickPlayer then sends nothing for that tick.
        if (candidates == null || candidates.isEmpty()) {
            return null;
        }
        FocusedWaypoint best = null;
        for (WaypointDetail wp : candidates) {
            if (!AngleUtil.isWithinYawCone(viewerYaw, viewerX, viewerZ, wp.getX(), wp.getZ(), halfConeDegrees)) {
                continue;
            }
            // Cone membership and offset use only x and z, so a waypoint far above or below still
            // counts as in view. The distance on the next line includes y.
            double angleOffset = AngleUtil.yawOffsetToTarget(viewerYaw, viewerX, viewerZ, wp.getX(), wp.getZ());
            double distance = AngleUtil.distance3D(viewerX, viewerY, viewerZ, wp.getX(), wp.getY(), wp.getZ());
            // A candidate wins if its offset beats the current best by more than 0.25 degrees, or
            // lies within 0.25 and is closer. Example with best 3.0° at 50 m: 2.9° at 20 m wins on
            // distance, 2.6° at 100 m wins on angle, and 2.9° at 80 m loses.
            if (best == null || angleOffset < best.angleOffsetDegrees() - 0.25
                    || (Math.abs(angleOffset - best.angleOffsetDegrees()) <= 0.25 && distance < best.distanceMeters())) {
                best = new FocusedWaypoint(wp, distance, angleOffset);
            }
        }
        return best;
    }

    /**
     * Builds the final MiniMessage string for the action bar. Deaths substitute the countdown;
     * other waypoints substitute their colour and name.
     */
    public String formatHudMiniMessage(FocusedWaypoint focused, long nowMillis) {
        WaypointDetail wp = focused.waypoint();
        // Formatted distance with every letter m removed, used for the bare <distance> token where
        // the template writes its own unit.
        String distText = AngleUtil.formatDistance(focused.distanceMeters()).replace("m", "");
        if (wp.getScope() == WaypointScope.DEATH) {
            // An expiry of 0 means the point never expires and shows --:--. Otherwise the
            // remaining time is clamped at zero, e.g. expiresAt 90_000 ms after now passes 90_000
            // to formatCountdown.
            long rem = wp.getExpiresAt() > 0 ? Math.max(0L, wp.getExpiresAt() - nowMillis) : 0L;
            String remaining = wp.getExpiresAt() > 0 ? AngleUtil.formatCountdown(rem) : "--:--";
            String template = pathManager.getMessage("hud.death-format",
                    "<red>☠ Death Point</red> <dark_gray>•</dark_gray> <white><distance>m</white> <dark_gray>•</dark_gray> <gray><remaining></gray>");
            // The <distance>m form is replaced first with the full formatted text. Replacing the
            // bare <distance> first would turn it into distText followed by a literal m.
            return template
                    .replace("<distance>m", AngleUtil.formatDistance(focused.distanceMeters()))
                    .replace("<distance>", distText)
                    .replace("<remaining>", remaining);
        }
        String template = pathManager.getMessage("hud.waypoint-format",
                "<color>◆</color> <white><name></white> <dark_gray>•</dark_gray> <aqua><distance>m</aqua>");
        // The hex value becomes the tag name itself, and both the opening and the closing <color>
        // tokens are rewritten to match it.
        String colorTag = "<" + wp.getColorHex() + ">";
        return template
                .replace("<color>", colorTag).replace("</color>", "</" + wp.getColorHex() + ">")
                .replace("<distance>m", AngleUtil.formatDistance(focused.distanceMeters()))
                .replace("<distance>", distText)
                .replace("<name>", wp.getName());
    }

    /** Ticks look-at detection for one player. Respects per-player HUD on/off preference. */
    public void tickPlayer(Player player, long nowMillis) {
        if (player == null || !player.isOnline() || !pathManager.isHudEnabled()) {
            return;
        }
        if (!player.hasPermission("crosslocator.hud")) {
            return;
        }
        // Preferences are fetched or created for every player who passes the earlier checks.
        PlayerPrefsDetail prefs = waypointManager.getOrCreatePrefs(player.getUniqueId());
        if (!prefs.isHudEnabled()) {
            return;
        }
        Location loc = player.getLocation();
        if (loc.getWorld() == null) {
            return;
        }
        // Death markers are registered as virtual pinned waypoints (DeathWaypointSystem.registerVirtualWaypoint),
        // so getVisiblePinnedWaypoints() already includes them — no separate lookup needed here.
        List<WaypointDetail> visible = waypointManager.getVisiblePinnedWaypoints(player.getUniqueId(), loc.getWorld().getName(), nowMillis);
        FocusedWaypoint focused = findFocusedWaypoint(loc.getYaw(), loc.getX(), loc.getY(), loc.getZ(), visible, pathManager.getHudConeDegrees());
        if (focused == null) {
            return;
        }
        // Non-death waypoint names are escaped so user-chosen names can't inject MiniMessage tags.
        String raw = formatHudMiniMessage(focused.waypoint().getScope() == WaypointScope.DEATH
                ? focused
                : new FocusedWaypoint(WaypointDetail.builder()
                        .id(focused.waypoint().getId())
                        .ownerUuid(focused.waypoint().getOwnerUuid())
                        .scope(focused.waypoint().getScope())
                        .name(MINI.escapeTags(focused.waypoint().getName()))
                        .world(focused.waypoint().getWorld())
                        .x(focused.waypoint().getX()).y(focused.waypoint().getY()).z(focused.waypoint().getZ())
                        .colorHex(focused.waypoint().getColorHex())
                        .iconId(focused.waypoint().getIconId())
                        .pinned(focused.waypoint().isPinned())
                        .expiresAt(focused.waypoint().getExpiresAt())
                        .createdAt(focused.waypoint().getCreatedAt())
                        .updatedAt(focused.waypoint().getUpdatedAt())
                        .build(),
                        focused.distanceMeters(), focused.angleOffsetDegrees()), nowMillis);
        // The whole string is parsed only here, so any tags in the template or in substituted
        // values take effect at this step.
        player.sendActionBar(MINI.deserialize(raw));
    }

}
