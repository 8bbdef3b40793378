/*
 * Exposes a player's waypoint data to PlaceholderAPI under the crosslocator identifier, so a
 * placeholder such as %crosslocator_count% is resolved by onPlaceholderRequest. Each request reads
 * the plugin's WaypointManager and death-waypoint system afresh. The two nearest-waypoint keys
 * share findNearest, which scans the pinned waypoints visible to the player in their current
 * world.
 */
package vn.ixsalin.crosslocator.hooks;

import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import vn.ixsalin.crosslocator.CrossLocator;
import vn.ixsalin.crosslocator.constructors.DeathPointDetail;
import vn.ixsalin.crosslocator.constructors.PlayerPrefsDetail;
import vn.ixsalin.crosslocator.constructors.WaypointDetail;
import vn.ixsalin.crosslocator.managers.WaypointManager;
import vn.ixsalin.crosslocator.utils.AngleUtil;

public class PlaceholderHook extends PlaceholderExpansion {

    private final CrossLocator plugin;

    public PlaceholderHook(CrossLocator plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "crosslocator";
    }

    @Override
    public @NotNull String getAuthor() {
        return "Example Author";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps this expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public @Nullable String onPlaceholderRequest(Player player, @NotNull String params) {
        // A request without a player yields an empty string rather than null, so the placeholder
        // is still replaced.
        if (player == null) {
            return "";
        }

        // Lowercasing makes keys case-insensitive, so %crosslocator_COUNT% resolves the same as
        // count.
        String key = params.toLowerCase();
        WaypointManager wm = plugin.getWaypointManager();
        // Prefs are fetched, and possibly created, on every request, including keys that never
        // read them and unknown keys.
        PlayerPrefsDetail prefs = wm.getOrCreatePrefs(player.getUniqueId());

        switch (key) {
            case "count":
                return String.valueOf(wm.countPersonalWaypoints(player.getUniqueId()));

            case "limit":
                return String.valueOf(wm.resolveLimit(player));

            case "privacy":
                return prefs.getPrivacyMode().name();

            case "visible":
                return prefs.isSelfVisible() ? "true" : "false";

            case "nearest_name": {
                WaypointDetail nearest = findNearest(player);
                return nearest != null ? nearest.getName() : "None";
            }

            // findNearest runs again here, so nearest_name and nearest_distance each do their own
            // scan.
            case "nearest_distance": {
                WaypointDetail nearest = findNearest(player);
                if (nearest == null) {
                    return "-";
                }
                Location loc = player.getLocation();
                double distance = AngleUtil.distance3D(loc.getX(), loc.getY(), loc.getZ(),
                        nearest.getX(), nearest.getY(), nearest.getZ());
                return AngleUtil.formatDistance(distance);
            }

            case "death_distance": {
                DeathPointDetail dp = plugin.getDeathWaypointSystem().getActiveDeath(player.getUniqueId(), System.currentTimeMillis());
                // Returns - when there is no active death at the current time, or when the death
                // lies in a different world (world names compared case-insensitively). This avoids
                // a distance measured across worlds.
                if (dp == null || player.getWorld() == null || !player.getWorld().getName().equalsIgnoreCase(dp.getWorld())) {
                    return "-";
                }
                Location loc = player.getLocation();
                double dist = AngleUtil.distance3D(loc.getX(), loc.getY(), loc.getZ(), dp.getX(), dp.getY(), dp.getZ());
                return AngleUtil.formatDistance(dist);
            }

            default:
                // Returning null tells PlaceholderAPI the key is unknown, which leaves the
                // placeholder text unreplaced.
                return null;
        }
    }

    private WaypointDetail findNearest(Player player) {
        Location loc = player.getLocation();
        if (loc.getWorld() == null) {
            return null;
        }

        List<WaypointDetail> visible = plugin.getWaypointManager().getVisiblePinnedWaypoints(
                player.getUniqueId(), loc.getWorld().getName(), System.currentTimeMillis());

        WaypointDetail best = null;
        // Starting at Double.MAX_VALUE lets the first waypoint win. The strict comparison keeps
        // the earlier of two equal distances, so distances 12, 5, 5 select the second waypoint. An
        // empty list returns null, which callers show as None or -.
        double bestDist = Double.MAX_VALUE;
        for (WaypointDetail wp : visible) {
            double d = AngleUtil.distance3D(loc.getX(), loc.getY(), loc.getZ(), wp.getX(), wp.getY(), wp.getZ());
            if (d < bestDist) {
                bestDist = d;
                best = wp;
            }
        }
        return best;
    }
}
