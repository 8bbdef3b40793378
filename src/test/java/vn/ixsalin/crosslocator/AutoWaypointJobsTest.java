/*
 * Checks the automatic waypoints (death point, bed or respawn point, Essentials homes), the
 * look-at action-bar HUD and the PlaceholderAPI placeholders. Most tests start a TestServer in a
 * temp folder with config overrides and a list of extra plugins, run a script of player commands,
 * and assert on the printed lines, which are tagged "[player channel]". The last two tests skip
 * the server. They build PathManager, WaypointManager, DeathWaypointSystem and LookAtHudSystem
 * from an in-memory YAML config and pass explicit millisecond clock values.
 */
package vn.ixsalin.crosslocator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vn.ixsalin.crosslocator.constructors.WaypointDetail;
import vn.ixsalin.crosslocator.constructors.WaypointScope;
import vn.ixsalin.crosslocator.functions.DeathWaypointSystem;
import vn.ixsalin.crosslocator.functions.LookAtHudSystem;
import vn.ixsalin.crosslocator.managers.PathManager;
import vn.ixsalin.crosslocator.managers.WaypointManager;

class AutoWaypointJobsTest {

    /**
     * Name-based UUID built from "OfflinePlayer:alex", so the expected ids such as cl:death:<uuid>
     * can be written before the server runs; the assertions rely on the server giving alex this
     * same UUID.
     */
    private static final UUID ALEX = UUID.nameUUIDFromBytes("OfflinePlayer:alex".getBytes(StandardCharsets.UTF_8));

    private static boolean has(List<String> out, String line) {
        return out.contains(line);
    }

    private static boolean any(List<String> out, String prefix) {
        return out.stream().anyMatch(l -> l.startsWith(prefix));
    }

    /**
     * The whole run joined by newlines; every assertion passes it as the failure message so a
     * failing test prints everything the script produced.
     */
    private static String text(List<String> out) {
        return String.join("\n", out);
    }

    @Test
    void j27DeathPointIsStoredRestoredShownAndClearedOnArrivalOrExpiry(@TempDir Path dir) {
        // The colour comes from the override passed to start on the next line, so this exact line
        // proves the config value reaches the waypoint.
        String death = "[alex locator] waypoint cl:death:" + ALEX + " style=crosslocator:death color=#123456 at 10 64 20";
        TestServer server = TestServer.start(dir, Map.of("auto-waypoints.death.color", "#123456"), "packetevents", "PlaceholderAPI");
        try {
            // Dead on the spot, the point stays until the player walks back after respawning.
            List<String> out = server.run("join alex", "alex move 10 64 20", "alex die", "wait 10", "alex locator",
                    "alex respawn", "quit alex", "join alex", "alex locator", "alex move 10 64 0 0 0", "wait 10",
                    "alex papi %crosslocator_death_distance%");
            // The death line appears twice: once right after dying, and again after quit and
            // rejoin, which shows the point is saved and restored.
            assertEquals(2, out.stream().filter(death::equals).count(), text(out));
            // Standing at z 0 facing yaw 0 puts alex 20 blocks from the point at z 20, hence 20m;
            // the default expiry is 600 s (see the 1_600_000 check below), so after the short
            // waits the countdown reads 09:5x.
            assertTrue(out.stream().anyMatch(l -> l.matches("\\[alex actionbar] ☠ Death Point • 20m • 09:5\\d")), text(out));
            assertTrue(has(out, "[alex papi] 20m"), text(out));
            // (12, 17) is about 3.6 blocks from (10, 20), which is inside the 5-block arrival
            // radius shown in the unit test below, so walking there clears the point.
            out = server.run("alex move 12 64 17", "wait 10", "alex locator", "alex papi %crosslocator_death_distance%",
                    "quit alex", "join alex", "alex move 10 64 0 0 0", "wait 10", "alex locator");
            // Both locator checks must be empty: the one right after arrival and the one after
            // rejoining, so the cleared point is not restored from storage.
            assertEquals(List.of("[alex locator] empty", "[alex locator] empty"), out.stream().filter(l -> l.startsWith("[alex locator]")).toList(), text(out));
            assertTrue(has(out, "[alex papi] -"), text(out));
        } finally {
            server.close();
        }
        // Second server with a 2-second expiry: the point survives the short wait and is gone
        // after the long one, with alex never walking back.
        server = TestServer.start(dir, Map.of("auto-waypoints.death.expire-seconds", 2), "packetevents");
        try {
            List<String> out = server.run("join alex", "alex move 10 64 20", "alex die", "alex respawn", "wait 5",
                    "alex locator", "wait 60", "alex locator");
            assertTrue(any(out, "[alex locator] waypoint cl:death:"), text(out));
            assertEquals("[alex locator] empty", out.get(out.size() - 1), text(out));
        } finally {
            server.close();
        }
    }

    @Test
    void j28BedPointFollowsTheRespawnLocationOnRespawnAndJoin(@TempDir Path dir) {
        // #22C55E is the bed colour used when no override is given; the coordinates match the
        // setspawn below.
        String bed = "[alex locator] waypoint cl:bed:" + ALEX + " style=crosslocator:bed color=#22C55E at 100 70 -50";
        try (TestServer server = TestServer.start(dir, "packetevents")) {
            List<String> out = server.run("join alex", "alex locator", "alex setspawn 100 70 -50", "alex die",
                    "alex respawn", "wait 10", "alex locator", "quit alex", "join alex", "alex locator");
            // The first locator check runs before setspawn, so there is no bed point until a
            // respawn location exists.
            assertEquals("[alex locator] empty", out.stream().filter(l -> l.startsWith("[alex locator]")).findFirst().orElse(""), text(out));
            // Seen twice: after the respawn and again after rejoining.
            assertEquals(2, out.stream().filter(bed::equals).count(), text(out));
        }
    }

    @Test
    void j29EssentialsHomesBecomePinnedWaypointsOnJoin(@TempDir Path dir) {
        // The external-homes switch is turned on here, and Essentials is loaded so that sethome
        // has a home for it to import.
        try (TestServer server = TestServer.start(dir, Map.of("auto-waypoints.external-homes.enabled", true), "packetevents", "Essentials")) {
            List<String> out = server.run("join alex", "alex move 30 64 40", "alex sethome base", "quit alex",
                    "join alex", "alex locator", "alex move 30 64 0 0 0", "wait 10");
            // The home becomes a waypoint with id cl:ext_home:<uuid>:<home name>; it shows only
            // after the rejoin, which is when homes are read.
            assertTrue(has(out, "[alex locator] waypoint cl:ext_home:" + ALEX + ":base style=crosslocator:home color=#10B981 at 30 64 40"), text(out));
            // At (30, 64, 0) with yaw 0 alex faces +z toward the home at z 40, 40 blocks away.
            assertTrue(has(out, "[alex actionbar] ◆ Home: base • 40m"), text(out));
        }
    }

    @Test
    void j30LookAtHudNamesTheFacedWaypointUntilTurnedAwayOrSwitchedOff(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir, "packetevents")) {
            // Each step moves, so a bar the plug-in sent would print: only the faced steps do.
            List<String> out = server.run("join alex", "alex /locator hud", "alex move 0 64 50",
                    "alex /wp set <red>x</red>", "alex move 0 64 7 0 0", "alex /locator hud", "wait 10",
                    "alex move 0 64 -1450", "wait 10", "alex move 0 64 -1150 90 0", "wait 10", "alex move 0 64 -1250 0 0", "wait 10",
                    "alex /locator hud", "alex move 0 64 -500", "wait 10", "alex /locator hud", "alex move 0 64 -400", "wait 10",
                    "alex move -100 64 -400", "alex /wp set w", "alex move 100 64 -400", "alex /wp set e",
                    "alex move 0 64 -401 90 0", "wait 10", "alex move 0 64 -399 -90 0", "wait 10",
                    "alex perm crosslocator.hud false", "alex move 0 64 -100", "wait 10");
            // The HUD is first switched off, so the move to z 7 prints nothing until it is
            // switched on: 50 − 7 = 43m. At z −1450 the bar shows 1500 as 1.5km, and at z −1250 it
            // shows 1.3km. Facing yaw 90 at −1150 shows nothing. Off again at −500, back on at
            // −400: 450m. Facing west and then east picks w and e, each about 100m away.
            assertEquals(List.of("[alex actionbar] ◆ <red>x</red> • 43m", "[alex actionbar] ◆ <red>x</red> • 1.5km",
                    "[alex actionbar] ◆ <red>x</red> • 1.3km", "[alex actionbar] ◆ <red>x</red> • 450m",
                    "[alex actionbar] ◆ w • 100m", "[alex actionbar] ◆ e • 100m"),
                    out.stream().filter(l -> l.startsWith("[alex actionbar]")).toList(), text(out));
        }
    }

    @Test
    void j31PlaceholdersAnswerFromThePlayersData(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir, "packetevents", "PlaceholderAPI")) {
            String all = "alex papi %crosslocator_count% %crosslocator_limit% %crosslocator_privacy% %crosslocator_visible% "
                    + "%crosslocator_nearest_name% %crosslocator_nearest_distance% %crosslocator_death_distance% %crosslocator_nope%";
            List<String> out = server.run("join alex", all, "alex move 0 64 50", "alex /wp set a",
                    "alex move 0 64 2000", "alex /wp set b", "alex die", "alex respawn", "alex move 0 64 1000",
                    "alex /locator privacy PUBLIC", "alex /locator toggle", all);
            // Before any action: 0 waypoints of limit 5, the default TEAM_ONLY mode, visible,
            // "None" and "-" for nearest and death. An unknown placeholder comes back unchanged.
            assertTrue(has(out, "[alex papi] 0 5 TEAM_ONLY true None - - %crosslocator_nope%"), text(out));
            // a at z 50 is 950m from z 1000 and b at z 2000 is 1000m, so a is nearest. The death
            // point at z 2000 reads 1.0km and is not counted in the total of 2. The toggle makes
            // visible false.
            assertTrue(has(out, "[alex papi] 2 5 PUBLIC false a 950m 1.0km %crosslocator_nope%"), text(out));
        }
    }

    @Test
    void switchedOffFeaturesAndMissingPluginsRecordAndShowNothing(@TempDir Path dir) {
        Map<String, Object> off = Map.of("auto-waypoints.death.enabled", false, "auto-waypoints.bed.enabled", false,
                "hud.enabled", false);
        try (TestServer server = TestServer.start(dir, off, "packetevents", "Essentials")) {
            assertTrue(any(server.all(), "[INFO] [CrossLocator] CrossLocator v1.0.0 enabled"), text(server.all()));
            // PlaceholderAPI is not in the plugin list, so no hook message may appear.
            assertFalse(any(server.all(), "[INFO] [CrossLocator] Hooked into PlaceholderAPI"), text(server.all()));
            List<String> out = server.run("join alex", "alex move 0 64 50", "alex /wp set far", "alex move 0 64 40",
                    "alex die", "alex setspawn 5 64 5", "alex sethome base", "alex respawn", "quit alex", "join alex",
                    "alex locator", "alex move 0 64 0 0 0", "wait 10");
            List<String> bar = out.stream().filter(l -> l.startsWith("[alex locator]")).toList();
            // Death, bed and imported homes are all off, so only the manually set "far" waypoint
            // reaches the bar.
            assertEquals(1, bar.size(), text(out));
            assertTrue(bar.get(0).endsWith(" at 0 64 50"), text(out));
            // Alex ends up facing "far" 50 blocks away, yet no action bar appears because
            // hud.enabled is false.
            assertFalse(any(out, "[alex actionbar]"), text(out));
        }
    }

    /**
     * Builds a PathManager from only the given keys, so every other setting keeps the value
     * loadFrom falls back to.
     */
    private static PathManager paths(Map<String, Object> settings) {
        YamlConfiguration config = new YamlConfiguration();
        settings.forEach(config::set);
        PathManager paths = new PathManager();
        paths.loadFrom(config, null);
        return paths;
    }

    @Test
    void deathPointClearsOnlyOnArrivalInTheSameWorldOrAtExpiry() {
        UUID u = UUID.randomUUID();
        String id = DeathWaypointSystem.waypointId(u);
        PathManager paths = paths(Map.of());
        WaypointManager wm = new WaypointManager(paths, null, null);
        DeathWaypointSystem deaths = new DeathWaypointSystem(paths, null, wm);
        // With default settings the expiry is the death time plus 600_000 ms: 1_000_000 + 600_000.
        assertEquals(1_600_000, deaths.recordDeath(u, "world", 0, 64, 0, 1_000_000).getExpiresAt());
        WaypointDetail wp = wm.getWaypointById(id);
        assertTrue(wp.isPinned());
        assertEquals(WaypointScope.DEATH, wp.getScope());
        // (3, 4.01) is just over 5 blocks from the death point, so it does not clear it.
        assertFalse(deaths.checkArrivalOrExpiry(u, "world", 3, 64, 4.01, 1_000_000));
        // Standing on the exact coordinates in another world does not clear the point.
        assertFalse(deaths.checkArrivalOrExpiry(u, "world_nether", 0, 64, 0, 1_000_000));
        // The world name matches regardless of case, and (3, 4) is exactly 5 blocks away, so the
        // arrival radius is inclusive.
        assertTrue(deaths.checkArrivalOrExpiry(u, "WORLD", 3, 64, 4, 1_000_000));
        assertNull(wm.getWaypointById(id));
        // Clearing removes both the waypoint and the active death record.
        assertNull(deaths.getActiveDeath(u, 1_000_000));

        deaths.recordDeath(u, "world", 0, 64, 0, 1_000_000);
        assertFalse(deaths.checkArrivalOrExpiry(u, "world", 500, 64, 0, 1_599_999));
        // Expiry is inclusive: 1 ms before expiresAt keeps the point, and expiresAt itself clears
        // it.
        assertTrue(deaths.checkArrivalOrExpiry(u, "world", 500, 64, 0, 1_600_000));
        assertNull(wm.getWaypointById(id));

        // Unloaded on quit: the waypoint stays for the next join, and position no longer clears it.
        deaths.recordDeath(u, "world", 0, 64, 0, 1_000_000);
        // After unload the system no longer tracks the player, so even standing on the spot
        // returns false; the waypoint stays in the WaypointManager for the next join.
        deaths.unloadPlayer(u);
        assertFalse(deaths.checkArrivalOrExpiry(u, "world", 0, 64, 0, 1_000_000));
        assertNotNull(wm.getWaypointById(id));

        PathManager forever = paths(Map.of("auto-waypoints.death.expire-seconds", 0));
        DeathWaypointSystem kept = new DeathWaypointSystem(forever, null, wm);
        // An expire-seconds of 0 stores expiresAt 0, which means the point never expires; even a
        // clock of Long.MAX_VALUE / 2 keeps it.
        assertEquals(0, kept.recordDeath(u, "world", 0, 64, 0, 1_000_000).getExpiresAt());
        assertFalse(kept.checkArrivalOrExpiry(u, "world", 500, 64, 0, Long.MAX_VALUE / 2));

        WaypointManager none = new WaypointManager(paths, null, null);
        // With death points disabled, recordDeath returns null and adds no waypoint to the fresh
        // manager.
        assertNull(new DeathWaypointSystem(paths(Map.of("auto-waypoints.death.enabled", false)), null, none)
                .recordDeath(u, "world", 0, 64, 0, 1_000_000));
        assertNull(none.getWaypointById(id));
    }

    @Test
    void hudTemplatesFillTheColourTagAndBothEndsOfTheDeathCountdown() {
        LookAtHudSystem hud = new LookAtHudSystem(paths(Map.of()), null);
        WaypointDetail home = WaypointDetail.builder().id("w").name("home").colorHex("#38BDF8").scope(WaypointScope.PERSONAL).build();
        // The hex colour becomes an open and close tag around the diamond, and 43.2 is shown as
        // 43m.
        assertEquals("<#38BDF8>◆</#38BDF8> <white>home</white> <dark_gray>•</dark_gray> <aqua>43m</aqua>",
                hud.formatHudMiniMessage(new LookAtHudSystem.FocusedWaypoint(home, 43.2, 0), 0));
        String rest = "<red>☠ Death Point</red> <dark_gray>•</dark_gray> <white>20m</white> <dark_gray>•</dark_gray> <gray>";
        WaypointDetail death = WaypointDetail.builder().id("death:x").name("Death Point").scope(WaypointScope.DEATH).build();
        LookAtHudSystem.FocusedWaypoint facing = new LookAtHudSystem.FocusedWaypoint(death, 20.4, 0);
        // With no expiry set, the countdown shows --:--.
        assertEquals(rest + "--:--</gray>", hud.formatHudMiniMessage(facing, 5_000));
        death.setExpiresAt(96_000);
        // The expiry (96_000) is already past at 100_000, so the countdown stops at 00:00 instead
        // of going negative.
        assertEquals(rest + "00:00</gray>", hud.formatHudMiniMessage(facing, 100_000));
    }
}
