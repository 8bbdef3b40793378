/*
 * Copies a player's homes from another plugin, found by name and reached only through reflection,
 * into waypoints handed to waypointManager.putTransientWaypoint. syncEssentialsHomes does nothing
 * when pathManager reports the feature disabled, or when that plugin is absent or disabled. Any
 * reflective failure is swallowed.
 */
package vn.ixsalin.crosslocator.hooks;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import vn.ixsalin.crosslocator.constructors.WaypointDetail;
import vn.ixsalin.crosslocator.constructors.WaypointScope;
import vn.ixsalin.crosslocator.managers.PathManager;
import vn.ixsalin.crosslocator.managers.WaypointManager;

public class ExternalHomesHook {

    private final PathManager pathManager;
    private final WaypointManager waypointManager;

    public ExternalHomesHook(PathManager pathManager, WaypointManager waypointManager) {
        this.pathManager = pathManager;
        this.waypointManager = waypointManager;
    }

    public void syncEssentialsHomes(Player player) {
        if (player == null || !pathManager.isExternalHomesEnabled()) {
            return;
        }

        try {
            Plugin ess = Bukkit.getPluginManager().getPlugin("Essentials");
            if (ess == null || !ess.isEnabled()) {
                return;
            }

            // getUser, getHomes and getHome are looked up by name at call time. If any of them is
            // missing or throws, the Throwable catch ends the sync silently.
            Object user = ess.getClass().getMethod("getUser", Player.class).invoke(ess, player);
            if (user == null) {
                return;
            }

            Object homesObj = user.getClass().getMethod("getHomes").invoke(user);
            // Anything other than a Collection, including null, ends the sync. Entries inside the
            // collection that are not Strings are skipped.
            if (!(homesObj instanceof Collection)) {
                return;
            }

            @SuppressWarnings("unchecked")
            Collection<Object> homeNames = (Collection<Object>) homesObj;
            UUID uuid = player.getUniqueId();
            // One timestamp is shared by every home in this sync, so all of them get equal
            // createdAt and updatedAt values.
            long now = System.currentTimeMillis();

            for (Object item : homeNames) {
                if (item instanceof String homeName) {
                    if (homeName.isBlank()) {
                        continue;
                    }

                    Object locObj = user.getClass().getMethod("getHome", String.class).invoke(user, homeName);
                    if (locObj instanceof Location loc) {
                        // A home whose Location has no world cannot name one, so it is skipped.
                        if (loc.getWorld() == null) {
                            continue;
                        }

                        // The id comes from the player's UUID and the lowercased home name, so the
                        // same home gets the same id on every sync. For example, a home named Base
                        // gets id ext_home:<uuid>:base and display name Home: Base. Names
                        // differing only in case share one id. Every home is pinned and has
                        // expiresAt 0.
                        WaypointDetail wp = WaypointDetail.builder()
                                .id("ext_home:" + uuid + ":" + homeName.toLowerCase())
                                .ownerUuid(uuid.toString())
                                .scope(WaypointScope.EXTERNAL_HOME)
                                .name("Home: " + homeName)
                                .world(loc.getWorld().getName())
                                .x(loc.getX())
                                .y(loc.getY())
                                .z(loc.getZ())
                                .colorHex("#10B981")
                                .iconId("home")
                                .pinned(true)
                                .expiresAt(0L)
                                .createdAt(now)
                                .updatedAt(now)
                                .build();

                        // If a later home fails, the homes already passed here stay in place and
                        // the remaining homes are not synced.
                        waypointManager.putTransientWaypoint(wp);
                    }
                }
            }
        } catch (Throwable ignored) {
            // Safe fail on reflection mismatches or missing methods
        }
    }
}
