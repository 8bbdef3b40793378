/*
 * Decides whether one player may see another on the locator, working only from cached per-player
 * snapshots. updateSnapshot copies position, helmet type, sneaking, the bypass permission, the
 * scoreboard team and the player's self-visibility preference into an immutable record keyed by
 * UUID. canSee(UUID, UUID) looks up both snapshots plus the viewer's prefs and hands them to the
 * static rule chain. Results therefore reflect the last snapshot, not live state, so callers must
 * refresh snapshots and remove them on quit. The class also switches the locator bar game rule on
 * for worlds.
 */
package vn.ixsalin.crosslocator.functions;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

import vn.ixsalin.crosslocator.constructors.PlayerPrefsDetail;
import vn.ixsalin.crosslocator.managers.PathManager;
import vn.ixsalin.crosslocator.managers.WaypointManager;
import vn.ixsalin.crosslocator.utils.AngleUtil;

public class PrivacySystem {
    private final PathManager pathManager;
    private final WaypointManager waypointManager;

    /**
     * Immutable copy of every fact the visibility rules need, so checks read no Player methods at
     * decision time.
     */
    public record PlayerPrivacySnapshot(
        UUID uuid,
        String world,
        double x,
        double y,
        double z,
        boolean vanished,
        boolean sneaking,
        boolean wearingMobHead,
        boolean wearingPumpkin,
        boolean bypassPrivacy,
        String teamName,
        boolean selfVisible
    ) {}

    /**
     * ConcurrentHashMap lets updates and lookups run from different threads; a missing entry makes
     * canSee false for every pair except a player with themselves.
     */
    private final Map<UUID, PlayerPrivacySnapshot> snapshots = new ConcurrentHashMap<>();

    public PrivacySystem(PathManager pathManager, WaypointManager waypointManager) {
        this.pathManager = pathManager;
        this.waypointManager = waypointManager;
    }

    /**
     * The vanish state comes from the caller because it is not derived here; an offline player
     * leaves any earlier snapshot untouched.
     */
    public void updateSnapshot(Player player, boolean vanished) {
        if (player == null || !player.isOnline()) return;
        UUID uuid = player.getUniqueId();
        Location loc = player.getLocation();
        ItemStack helmet = player.getInventory().getHelmet();
        Material helmetType = helmet != null ? helmet.getType() : Material.AIR;
        String teamName = resolveTeamName(player);

        // Taken from the target's own prefs, so a player who hid themselves is hidden from every
        // viewer without the bypass permission.
        boolean selfVisible = waypointManager.getOrCreatePrefs(uuid).isSelfVisible();

        snapshots.put(uuid, new PlayerPrivacySnapshot(
            uuid,
            loc.getWorld() != null ? loc.getWorld().getName() : "",
            loc.getX(),
            loc.getY(),
            loc.getZ(),
            vanished,
            player.isSneaking(),
            isMobHead(helmetType),
            helmetType == Material.CARVED_PUMPKIN,
            player.hasPermission("crosslocator.bypass.privacy"),
            teamName,
            selfVisible
        ));
    }

    public void putSnapshot(PlayerPrivacySnapshot snapshot) {
        if (snapshot == null || snapshot.uuid() == null) return;
        snapshots.put(snapshot.uuid(), snapshot);
    }

    public void removeSnapshot(UUID uuid) {
        if (uuid == null) return;
        snapshots.remove(uuid);
    }

    public PlayerPrivacySnapshot getSnapshot(UUID uuid) {
        return uuid == null ? null : snapshots.get(uuid);
    }

    public boolean canSee(UUID viewerUuid, UUID targetUuid) {
        if (viewerUuid == null || targetUuid == null) return false;
        // A player always sees themselves, even with no snapshot stored.
        if (viewerUuid.equals(targetUuid)) return true;

        PlayerPrivacySnapshot viewer = snapshots.get(viewerUuid);
        PlayerPrivacySnapshot target = snapshots.get(targetUuid);
        PlayerPrefsDetail prefs = waypointManager.getOrCreatePrefs(viewerUuid);

        return canSee(viewer, target, prefs, pathManager);
    }

    public static boolean canSee(
        PlayerPrivacySnapshot viewer,
        PlayerPrivacySnapshot target,
        PlayerPrefsDetail viewerPrefs,
        PathManager path
    ) {
        if (viewer == null || target == null || viewerPrefs == null || path == null) return false;
        if (viewer.uuid().equals(target.uuid())) return true;
        // Worlds compare case-insensitively, but the disabled list is checked with the lowercased
        // viewer world, so list entries must be lowercase to match.
        if (viewer.world() == null || !viewer.world().equalsIgnoreCase(target.world())) return false;
        if (path.getDisabledWorlds().contains(viewer.world().toLowerCase())) return false;
        // Bypass comes after the world checks: it never crosses worlds or disabled worlds, but it
        // skips the vanish, self-visibility, sneak and head filters and the privacy mode.
        if (viewer.bypassPrivacy()) return true;

        if (path.isAutoHideVanish() && target.vanished()) return false;
        // Self-visibility has no config switch, unlike the auto-hide rules around it.
        if (!target.selfVisible()) return false;
        if (path.isAutoHideSneak() && target.sneaking()) return false;
        if (path.isAutoHideMobHead() && target.wearingMobHead()) return false;
        if (path.isAutoHideCarvedPumpkin() && target.wearingPumpkin()) return false;

        // The viewer's own mode is checked last; OFF hides every other player.
        return switch (viewerPrefs.getPrivacyMode()) {
            case OFF -> false;
            case PUBLIC -> true;
            // Requires a non-blank team on the viewer and a case-sensitive equal name, so a viewer
            // with no team sees nobody in this mode.
            case TEAM_ONLY -> viewer.teamName() != null
                && !viewer.teamName().isBlank()
                && viewer.teamName().equals(target.teamName());
            case RANGE_LIMITED -> {
                double distance = AngleUtil.horizontalDistance(viewer.x(), viewer.z(), target.x(), target.z());
                // The range is clamped to at least 1, so a stored 0 becomes 1; with a range of 50,
                // a target exactly 50 away still passes because the test uses <=.
                yield distance <= Math.max(1, viewerPrefs.getReceiveRange());
            }
        };
    }

    /**
     * Returns the rule name that was found, or null when the feature is off, the world is
     * disabled, or neither name is a boolean rule.
     */
    public String ensureLocatorBarGamerule(World world) {
        if (world == null || !pathManager.isAutoEnableGamerule()) return null;
        if (pathManager.getDisabledWorlds().contains(world.getName().toLowerCase())) return null;

        // Two spellings are tried; the first that resolves to a boolean rule ends the loop and is
        // returned even if its value was already true.
        for (String candidate : new String[]{"locatorBar", "locator_bar"}) {
            GameRule<?> rule = GameRule.getByName(candidate);
            if (rule == null || rule.getType() != Boolean.class) continue;

            @SuppressWarnings("unchecked")
            GameRule<Boolean> boolRule = (GameRule<Boolean>) rule;
            Boolean current = world.getGameRuleValue(boolRule);
            // Writes only when the value is not already true; a null value is treated as off.
            if (current == null || !current) {
                world.setGameRule(boolRule, true);
            }
            return candidate;
        }
        return null;
    }

    /**
     * Null and every material outside the listed heads and skulls, including the carved pumpkin
     * tracked separately, count as not a mob head.
     */
    public static boolean isMobHead(Material mat) {
        if (mat == null) return false;
        return switch (mat) {
            case PLAYER_HEAD,
                 SKELETON_SKULL,
                 WITHER_SKELETON_SKULL,
                 ZOMBIE_HEAD,
                 CREEPER_HEAD,
                 DRAGON_HEAD,
                 PIGLIN_HEAD -> true;
            default -> false;
        };
    }

    /**
     * Looks the player's name up as an entry on their current scoreboard; null when they belong to
     * no team there.
     */
    private static String resolveTeamName(Player player) {
        Scoreboard scoreboard = player.getScoreboard();
        Team team = scoreboard.getEntryTeam(player.getName());
        return team != null ? team.getName() : null;
    }
}
