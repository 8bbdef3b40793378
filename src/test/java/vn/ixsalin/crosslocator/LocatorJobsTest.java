/*
 * Checks the /locator subcommands, the privacy filter that decides which players appear on a
 * viewer's locator bar, how privacy snapshots are refreshed, and pinned waypoints sent to the bar.
 * Server tests run scripted commands and read back chat, locator and action-bar lines, using the
 * bar helper to turn waypoint ids into names. canSeeRuleChain calls PrivacySystem.canSee directly
 * with hand-built snapshots and two PathManagers, one with the auto-hide switches on and one with
 * them off.
 */
package vn.ixsalin.crosslocator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vn.ixsalin.crosslocator.constructors.PlayerPrefsDetail;
import vn.ixsalin.crosslocator.constructors.PrivacyMode;
import vn.ixsalin.crosslocator.constructors.WaypointDetail;
import vn.ixsalin.crosslocator.functions.PrivacySystem;
import vn.ixsalin.crosslocator.functions.PrivacySystem.PlayerPrivacySnapshot;
import vn.ixsalin.crosslocator.managers.PathManager;

/** /locator toggle, privacy, hud, range, the privacy menu, the privacy filter and virtual waypoints. */
class LocatorJobsTest {

    /**
     * Chat prefix: a message to bob prints as "[bob" + P + text.
     */
    private static final String P = "] CrossLocator » ";

    /**
     * JUnit gives each test method its own empty folder, so the server data of one test does not
     * carry over to the next.
     */
    @TempDir
    Path dir;

    private static void assertHas(List<String> out, String line) {
        assertTrue(out.contains(line), line + " not in:\n" + String.join("\n", out));
    }

    private static UUID uuid(String player) {
        // Throws if the player is not online, so it must run before the player quits, as it does
        // for carl below.
        return Bukkit.getOnlinePlayers().stream().filter(p -> p.getName().equals(player)).findFirst().orElseThrow().getUniqueId();
    }

    /** The chat lines a player got. */
    private static List<String> chat(List<String> out, String player) {
        // The trailing space excludes "[alex locator]" and "[alex actionbar]" lines, leaving only
        // chat.
        return out.stream().filter(l -> l.startsWith("[" + player + "] ")).toList();
    }

    /** What the viewer's locator bar holds, sorted; a waypoint id cl:<id> shows as cl:<its name>. */
    private static List<String> bar(TestServer server, String viewer) {
        String prefix = "[" + viewer + " locator] ";
        // Each call runs a locator command, so it also advances the server, not just reads its
        // state.
        return server.run(viewer + " locator").stream().filter(l -> l.startsWith(prefix))
                .map(l -> l.substring(prefix.length()))
                .map(l -> {
                    if (!l.startsWith("waypoint cl:")) return l;
                    // "waypoint cl:" is 12 characters, so the id runs from index 12 to the next
                    // space. For example, "waypoint cl:abc style=…" gives abc, which is then
                    // replaced by the waypoint's name, or kept if no waypoint has that id.
                    String id = l.substring(12, l.indexOf(' ', 12));
                    WaypointDetail wp = CrossLocator.getInstance().getWaypointManager().getWaypointById(id);
                    return "waypoint cl:" + (wp != null ? wp.getName() : id) + l.substring(12 + id.length());
                }).sorted().toList();
    }

    @Test
    void j10ToggleHidesFromOthersAndNeedsItsPermission() {
        // PUBLIC as the default mode lets alex see bob without shared teams, so only the toggle
        // decides.
        try (TestServer server = TestServer.start(dir, Map.of("privacy.default-mode", "PUBLIC"), "packetevents")) {
            server.run("join alex", "join bob");
            assertEquals(List.of("player bob"), bar(server, "alex"));
            assertHas(server.run("bob /locator toggle"), "[bob" + P + "You are now HIDDEN on other players' locator bars.");
            assertEquals(List.of("empty"), bar(server, "alex"));
            assertHas(server.run("bob /locator toggle"), "[bob" + P + "You are now VISIBLE on other players' locator bars.");
            assertEquals(List.of("player bob"), bar(server, "alex"));
            // With the permission removed, the denial is the only chat bob gets, and the toggle
            // does not run.
            assertEquals(List.of("[bob" + P + "You do not have permission to do that."),
                    chat(server.run("bob perm crosslocator.privacy.toggle false", "bob /locator toggle"), "bob"));
        }
    }

    @Test
    void j11PrivacySetsAModeInAnyCaseAndAnswersBadInput() {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join alex");
            List<String> out = server.run("alex /locator privacy range_limited",
                    "alex /locator privacy Team_Only", "alex /locator privacy foo", "alex /locator privacy");
            assertEquals(List.of("[alex" + P + "Locator privacy mode set to RANGE_LIMITED.",
                    "[alex" + P + "Locator privacy mode set to TEAM_ONLY.",
                    "[alex" + P + "Invalid mode. Choose OFF, TEAM_ONLY, RANGE_LIMITED, or PUBLIC.",
                    "[alex" + P + "Usage: /locator privacy <OFF|TEAM_ONLY|RANGE_LIMITED|PUBLIC>"), chat(out, "alex"));
        }
    }

    @Test
    void j12HudTogglesTheLookAtActionBar() {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join alex");
            List<String> out = server.run("alex /locator hud", "alex /wp set home",
                    "alex move 0 64 -10 0", "wait 10");
            assertHas(out, "[alex" + P + "Look-at HUD: OFF");
            assertFalse(out.stream().anyMatch(l -> l.startsWith("[alex actionbar]")), String.join("\n", out));
            out = server.run("alex /locator hud", "wait 10");
            assertHas(out, "[alex" + P + "Look-at HUD: ON");
            assertHas(out, "[alex actionbar] ◆ home • 10m");
        }
    }

    @Test
    void j13RangeIsClampedAndMustBeANumber() {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join alex");
            List<String> out = server.run("alex /locator range 5", "alex /locator range 50000",
                    "alex /locator range abc", "wait 5");
            // 5 is raised to the minimum of 10 and 50000 is cut to the maximum of 10000. "abc" is
            // rejected, and the trailing wait adds no chat.
            assertEquals(List.of("[alex" + P + "Receive range set to 10 blocks.", "[alex" + P + "Receive range set to 10000 blocks.",
                    "[alex" + P + "Range must be a number (e.g. 250)."), chat(out, "alex"));
        }
    }

    @Test
    void j14FilterShowsOnlyThePlayersTheRulesAllow() {
        try (TestServer server = TestServer.start(dir, "packetevents")) {
            server.run("join alex", "join bob", "join carl");
            // The shipped default is TEAM_ONLY: no team, nobody.
            assertEquals(List.of("empty"), bar(server, "alex"));
            // The wait lets the periodic task refresh the snapshots with the new teams; the bar
            // does not change until then.
            server.run("alex team red", "bob team red", "wait 6");
            assertEquals(List.of("player bob"), bar(server, "alex"));
            server.run("alex /locator privacy PUBLIC");
            assertEquals(List.of("player bob", "player carl"), bar(server, "alex"));
            // The HUD-interval task moves the snapshots; carl at exactly 250 (the default range) stays.
            server.run("alex /locator privacy RANGE_LIMITED", "bob move 251 64 0", "carl move 150 64 200", "wait 6");
            assertEquals(List.of("player carl"), bar(server, "alex"));
            server.run("alex /locator privacy OFF");
            assertEquals(List.of("empty"), bar(server, "alex"));
            // A vanished carl drops off alex's bar.
            server.run("alex /locator privacy PUBLIC", "carl vanish on", "wait 6");
            assertEquals(List.of("player bob"), bar(server, "alex"));
            // Once alex is op, carl shows again despite vanish, in line with the bypass rule
            // tested in canSeeRuleChain.
            server.run("alex op", "wait 6");
            assertEquals(List.of("player bob", "player carl"), bar(server, "alex"));

            UUID carl = uuid("carl");
            PrivacySystem privacy = CrossLocator.getInstance().getPrivacySystem();
            assertNotNull(privacy.getSnapshot(carl));
            server.run("quit carl");
            // Quitting deletes the player's snapshot.
            assertNull(privacy.getSnapshot(carl));
        }
    }

    @Test
    void snapshotsFollowSneakHelmetAndWorldChangesBetweenHudTicks() {
        try (TestServer server = TestServer.start(dir, Map.of("privacy.default-mode", "PUBLIC",
                "hud.update-interval-ticks", 100000), "packetevents")) {
            server.run("join alex", "join bob");
            assertEquals(List.of("player bob"), bar(server, "alex"));
            for (String[] change : new String[][]{{"sneak on", "sneak off"}, {"helmet ZOMBIE_HEAD", "helmet none"},
                    {"helmet CARVED_PUMPKIN", "helmet none"}}) {
                server.run("bob " + change[0], "wait 3");
                // Sneaking, a zombie head and a carved pumpkin each hide bob within a few ticks,
                // and undoing each one shows him again.
                assertEquals(List.of("empty"), bar(server, "alex"), change[0]);
                server.run("bob " + change[1], "wait 3");
                assertEquals(List.of("player bob"), bar(server, "alex"), change[1]);
            }
            // Only the world change moves bob's snapshot into the nether; /locator refreshes alex's.
            server.run("bob world world_nether", "alex world world_nether", "alex /locator privacy PUBLIC");
            assertEquals(List.of("player bob"), bar(server, "alex"));
        }
    }

    /** The rule chain the filter rests on, for what the stand-in's bar cannot show (other worlds, switches). */
    @Test
    void canSeeRuleChain() {
        YamlConfiguration config = new YamlConfiguration();
        // The world is listed as "Arena", while the snapshots below use "arena".
        config.set("privacy.disabled-worlds", List.of("Arena"));
        PathManager on = new PathManager();
        on.loadFrom(config, null);
        // The same config object is changed after "on" is loaded, so "on" keeps the auto-hide
        // defaults and "off" gets them all disabled; loading in the other order would give both
        // the same settings.
        config.set("privacy.auto-hide.vanish", false);
        config.set("privacy.auto-hide.sneak", false);
        config.set("privacy.auto-hide.mob-head", false);
        config.set("privacy.auto-hide.carved-pumpkin", false);
        PathManager off = new PathManager();
        off.loadFrom(config, null);

        PlayerPrivacySnapshot viewer = snap("world", 0, false, false, false, false, false, "red", true);
        PlayerPrivacySnapshot bypass = snap("world", 0, false, false, false, false, true, null, true);
        PlayerPrefsDetail publicMode = prefs(PrivacyMode.PUBLIC, 50);
        // The viewer is in "world" and the target in "WORLD"; the worlds still match.
        assertTrue(PrivacySystem.canSee(viewer, snap("WORLD", 0, false, false, false, false, false, null, true), publicMode, on));
        // Bypass never crosses worlds nor disabled worlds (listed in any case).
        assertFalse(PrivacySystem.canSee(bypass, snap("world_nether", 0, false, false, false, false, false, null, true), publicMode, on));
        // Even a bypass viewer sees nothing in a disabled world.
        assertFalse(PrivacySystem.canSee(snap("arena", 0, false, false, false, false, true, null, true),
                snap("arena", 0, false, false, false, false, false, null, true), publicMode, on));
        // Each hiding state hides with its switch on, except from bypass; self-hidden has no switch.
        List<PlayerPrivacySnapshot> hiding = List.of(snap("world", 0, true, false, false, false, false, null, true),
                snap("world", 0, false, true, false, false, false, null, true),
                snap("world", 0, false, false, true, false, false, null, true),
                snap("world", 0, false, false, false, true, false, null, true));
        for (PlayerPrivacySnapshot target : hiding) {
            assertFalse(PrivacySystem.canSee(viewer, target, publicMode, on), target.toString());
            assertTrue(PrivacySystem.canSee(viewer, target, publicMode, off), target.toString());
            assertTrue(PrivacySystem.canSee(bypass, target, publicMode, on), target.toString());
        }
        PlayerPrivacySnapshot selfHidden = snap("world", 0, false, false, false, false, false, "red", false);
        // A target who hid themselves stays hidden even with every auto-hide switch off; only
        // bypass sees them.
        assertFalse(PrivacySystem.canSee(viewer, selfHidden, publicMode, off));
        assertTrue(PrivacySystem.canSee(bypass, selfHidden, publicMode, on));
        // Team names match case-sensitively; range is horizontal and inclusive.
        PlayerPrefsDetail team = prefs(PrivacyMode.TEAM_ONLY, 50);
        assertTrue(PrivacySystem.canSee(viewer, snap("world", 0, false, false, false, false, false, "red", true), team, on));
        // A target on team "Red" is not on the viewer's team "red".
        assertFalse(PrivacySystem.canSee(viewer, snap("world", 0, false, false, false, false, false, "Red", true), team, on));
        PlayerPrefsDetail range = prefs(PrivacyMode.RANGE_LIMITED, 50);
        assertTrue(PrivacySystem.canSee(viewer, snap("world", 50, false, false, false, false, false, null, true), range, on));
        // Range counts x only here: 50 is inside a range of 50 and 51 is outside.
        assertFalse(PrivacySystem.canSee(viewer, snap("world", 51, false, false, false, false, false, null, true), range, on));
        // Without a snapshot nobody is seen.
        assertFalse(PrivacySystem.canSee(viewer, null, publicMode, on));
    }

    private static PlayerPrivacySnapshot snap(String world, double x, boolean vanished, boolean sneaking, boolean mobHead,
                                              boolean pumpkin, boolean bypass, String team, boolean selfVisible) {
        // Every snapshot uses the same two fixed coordinates besides x, so only x changes the
        // distance between viewer and target.
        return new PlayerPrivacySnapshot(UUID.randomUUID(), world, x, 200, 0, vanished, sneaking, mobHead, pumpkin,
                bypass, team, selfVisible);
    }

    private static PlayerPrefsDetail prefs(PrivacyMode mode, int range) {
        return PlayerPrefsDetail.defaults(UUID.randomUUID(), mode, true, 8, range);
    }

    @Test
    void j15PinnedWaypointsAreTrackedUpdatedAndUntracked() {
        try (TestServer server = TestServer.start(dir, Map.of("hud.update-interval-ticks", 100000), "packetevents")) {
            server.run("join alex");
            server.run("alex /wp set home red", "alex move 10 70 -5", "alex /wp set base blue star",
                    "alex /wp set odd green", "alex /wp unpin odd");
            // "odd" was unpinned, so only home and base are on the bar, with their red and blue
            // colours and base's star style.
            assertEquals(List.of("waypoint cl:base style=crosslocator:star color=#3B82F6 at 10 70 -5",
                    "waypoint cl:home style=crosslocator:default color=#EF4444 at 0 64 0"), bar(server, "alex"));
            // Setting home again moves it. The position 20.5, −0.5 shows as 20, −1, rounded down.
            // "base" is removed and "odd" comes back when pinned again.
            server.run("alex move 20.5 64 -0.5", "alex /wp set home red", "alex /wp remove base", "alex /wp pin odd");
            List<String> overworld = List.of("waypoint cl:home style=crosslocator:default color=#EF4444 at 20 64 -1",
                    "waypoint cl:odd style=crosslocator:default color=#22C55E at 10 70 -5");
            assertEquals(overworld, bar(server, "alex"));
            server.run("alex world world_nether", "alex /wp set deep");
            // In the nether only the nether waypoint shows.
            assertEquals(List.of("waypoint cl:deep style=crosslocator:default color=#38BDF8 at 0 64 0"), bar(server, "alex"));
            server.run("alex world world");
            // Returning to the overworld brings back exactly the same waypoints as before.
            assertEquals(overworld, bar(server, "alex"));
        }
    }

    @Test
    void j15DefaultStyleWhenPacksAreOffAndNoPacketsWithoutPacketEvents() {
        try (TestServer server = TestServer.start(dir, Map.of("pack.mode", "DISABLED"), "packetevents")) {
            server.run("join alex");
            server.run("alex /wp set home");
            // With packs disabled, the style falls back to minecraft:default instead of a
            // crosslocator style.
            assertEquals(List.of("waypoint cl:home style=minecraft:default color=#38BDF8 at 0 64 0"), bar(server, "alex"));
        }
        // A separate subfolder, started without PacketEvents, so nothing is left over from the
        // first server.
        try (TestServer server = TestServer.start(dir.resolve("without"))) {
            assertHas(server.all(), "[INFO] [CrossLocator] PacketEvents not detected — virtual waypoint packets disabled (HUD/GUI active).");
            server.run("join alex");
            // Without PacketEvents, creating a waypoint still succeeds and is confirmed in chat.
            assertHas(server.run("alex /wp set home"), "[alex" + P + "Waypoint home created (default) at 0 64 0");
        }
    }
}
