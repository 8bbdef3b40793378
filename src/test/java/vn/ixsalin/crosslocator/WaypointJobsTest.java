/*
 * Runs the plugin's /wp command, with a little of /locator and /clocator, as scripted players on a
 * TestServer and checks the text it prints. Each test starts a server over the JUnit temp
 * directory, sometimes with config overrides, and feeds s.run script lines such as "join alex",
 * "alex /wp set a", "alex perm <node> false", "alex op" or "quit alex". It gets back every printed
 * line tagged with its receiver, like "[alex]" or "[alex locator]", and expect then looks for the
 * wanted lines in order. Servers are closed by try-with-resources, and two tests start a second
 * server on the same directory to see what it reads back.
 */
package vn.ixsalin.crosslocator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vn.ixsalin.crosslocator.constructors.WaypointDetail;
import vn.ixsalin.crosslocator.functions.ShareSystem;

/** Personal waypoints through /wp, driven as players in the in-process server. */
class WaypointJobsTest {

    /**
     * Chat prefix that leads every plugin message in the expected lines; list entries and locator,
     * tab and dialog lines carry none.
     */
    private static final String P = "CrossLocator » ";

    /**
     * A fresh directory for each test method; tests that start two servers reuse it, so the second
     * server reads what the first one stored.
     */
    @TempDir
    Path dir;

    /** Asserts that out holds every expected line, in this order (other lines may lie between). */
    private static void expect(List<String> out, String... expected) {
        // Each expected line is searched for only after the previous match, so order is enforced
        // and a line expected twice needs two occurrences. Example: out [x, a, y, a] and expected
        // (a, a): a is found at 1 and at becomes 2; the sublist [y, a] gives 1 and at becomes 4,
        // so the check passes. With no expected lines nothing is checked.
        int at = 0;
        for (String line : expected) {
            int found = out.subList(at, out.size()).indexOf(line);
            assertTrue(found >= 0, "missing \"" + line + "\" in\n" + String.join("\n", out));
            at += found + 1;
        }
    }

    private static String token(List<String> out, String player) {
        // Lines are joined with newlines and .* does not cross them, so the player tag and the
        // accept phrase must sit in one message; group 1 is the token word, the first such message
        // wins, and with none the test fails and prints the output.
        Matcher m = Pattern.compile("\\[" + player + "] .*/wp accept (\\w+) to pin it\\.").matcher(String.join("\n", out));
        assertTrue(m.find(), String.join("\n", out));
        return m.group(1);
    }

    @Test
    void j2SetCreatesUpdatesAndHitsTheLimit() {
        // The limit is 2, so Home and b fill it and c is refused.
        try (TestServer s = TestServer.start(dir, Map.of("waypoints.default-limit", 2), "packetevents")) {
            // Setting HOME again updates Home, so names match without case and the first spelling
            // stays; a set without an icon puts it back to default, and an unknown icon such as
            // nosuchicon also falls back to default.
            List<String> out = s.run("join alex", "alex /wp set", "alex /wp set Home red", "alex locator",
                    "alex move 10 70 -5", "alex /wp set HOME #00ff00 star", "alex locator",
                    "alex /wp unpin home", "alex /wp set home", "alex /wp set b blue nosuchicon", "alex /wp set c",
                    "alex /wp list");
            expect(out, "[alex] " + P + "Usage: /wp set <name> [color] [icon]",
                    "[alex] " + P + "Waypoint Home created (default) at 0 64 0");
            // split(" ") on "[alex locator] waypoint <id> style=..." gives "[alex", "locator]",
            // "waypoint", "<id>", so index 3 is the locator id, which the next lines expect to
            // stay the same across the update.
            String id = out.stream().filter(l -> l.startsWith("[alex locator] waypoint ")).findFirst().orElseThrow().split(" ")[3];
            // Colors come out as upper-case hex: red becomes #EF4444 and #00ff00 becomes #00FF00.
            // Home is listed with ☆ because it was unpinned, and updating it did not use up a
            // slot.
            expect(out, "[alex locator] waypoint " + id + " style=crosslocator:default color=#EF4444 at 0 64 0",
                    "[alex] " + P + "Waypoint Home updated (star) at 10 70 -5",
                    "[alex locator] waypoint " + id + " style=crosslocator:star color=#00FF00 at 10 70 -5",
                    "[alex] " + P + "Waypoint Home updated (default) at 10 70 -5",
                    "[alex] " + P + "Waypoint b created (default) at 10 70 -5",
                    "[alex] " + P + "You have reached your waypoint limit of 2.",
                    "[alex] " + P + "Your waypoints (2/2):", "[alex]   ☆ Home (world 10, 70, -5 • default)");
        }
    }

    @Test
    void limitComesFromConfigLimitNodesAndAdminAndNewOnesPinUnderTheCap() {
        // Limit 1 and pin cap 1 to start; a is made and pinned, then limit nodes are granted one
        // by one.
        try (TestServer s = TestServer.start(dir, Map.of("waypoints.default-limit", 1, "waypoints.default-max-pinned", 1))) {
            List<String> out = s.run("join alex", "alex /wp set a", "alex perm crosslocator.limit.abc",
                    "alex perm crosslocator.limit.3", "alex perm crosslocator.limit.0", "alex /wp set b", "alex /wp list",
                    "alex perm crosslocator.limit.3 false", "alex /wp set c", "alex op", "alex /wp list");
            // With limit.abc, limit.3 and limit.0 all held the limit is 3, so the non-numeric node
            // is skipped and 0 does not lower it. b was made while a held the only pin, so it
            // starts unpinned. After limit.3 is revoked the limit is 1 again and c is refused
            // while both stored waypoints stay; an operator is shown 100.
            expect(out, "[alex] " + P + "Your waypoints (2/3):", "[alex]   ★ a (world 0, 64, 0 • default)",
                    "[alex]   ☆ b (world 0, 64, 0 • default)",
                    "[alex] " + P + "You have reached your waypoint limit of 1.", "[alex] " + P + "Your waypoints (2/100):");
        }
    }

    @Test
    void j3RemoveAndDeleteLeaveTheListAndTheDatabase() {
        try (TestServer s = TestServer.start(dir)) {
            // remove A deletes a, matching without case, and delete acts like remove; after quit
            // and join the list is still empty, so removals are not kept only in memory.
            List<String> out = s.run("join alex", "alex /wp set a", "alex /wp set b", "alex /wp remove A",
                    "alex /wp delete b", "alex /wp remove zz", "alex /wp list", "quit alex", "join alex", "alex /wp list");
            expect(out, "[alex] " + P + "Waypoint a removed.", "[alex] " + P + "Waypoint b removed.",
                    "[alex] " + P + "No waypoint named zz.",
                    "[alex] " + P + "You have no waypoints yet. Create one with /wp set <name>.",
                    "[alex] " + P + "You have no waypoints yet. Create one with /wp set <name>.");
        }
    }

    @Test
    void j4PinAndUnpinKeepThePinCap() {
        try (TestServer s = TestServer.start(dir, Map.of("waypoints.default-max-pinned", 1))) {
            // With one pin allowed, a takes it on creation and b starts unpinned; pinning b is
            // refused until a is unpinned.
            List<String> out = s.run("join alex", "alex /wp set a", "alex /wp set b", "alex /wp pin b",
                    "alex /wp unpin a", "alex /wp pin b", "alex /wp pin zz", "alex /wp list");
            expect(out, "[alex] " + P + "You can pin at most 1 waypoints. Unpin one first.",
                    "[alex] " + P + "Waypoint a unpinned.", "[alex] " + P + "Waypoint b pinned to your locator bar.",
                    "[alex] " + P + "No waypoint named zz.",
                    "[alex]   ☆ a (world 0, 64, 0 • default)", "[alex]   ★ b (world 0, 64, 0 • default)");
        }
    }

    @Test
    void j5ListShowsCountLimitAndPins() {
        try (TestServer s = TestServer.start(dir)) {
            // x -3.7 is listed as -3, so the fraction is cut toward zero rather than floored. With
            // no override the limit shown is 5, and camp takes the icon home.
            List<String> out = s.run("join alex", "alex /wp list", "alex move -3.7 80 12", "alex /wp set camp gold home",
                    "alex /wp unpin camp", "alex /wp set b", "alex /wp list");
            expect(out, "[alex] " + P + "You have no waypoints yet. Create one with /wp set <name>.",
                    "[alex] " + P + "Your waypoints (2/5):", "[alex]   ☆ camp (world -3, 80, 12 • home)",
                    "[alex]   ★ b (world -3, 80, 12 • default)");
        }
    }

    @Test
    void j6ShareIsAcceptedByTheTargetOnceBeforeTheTimeout() {
        // The configured offer timeout is 5 s; shareTimeoutIsAtLeastTenSeconds shows it is raised
        // to 10 s.
        try (TestServer s = TestServer.start(dir, Map.of("waypoints.share-timeout-seconds", 5), "packetevents")) {
            List<String> out = s.run("join alex", "join bob", "join carl", "alex move 5 70 5",
                    "alex /wp set home red", "alex /wp share bob home");
            expect(out, "[alex] " + P + "Shared home with bob.");
            // Token of the offer sent to bob; any /wp accept must name it.
            String token = token(out, "bob");
            assertTrue(out.contains("[bob] " + P + "alex shared home with you (world 5 70 5). Type /wp accept "
                    + token + " to pin it."), String.join("\n", out));
            // carl cannot use bob's token, and bob can use it once; the second accept gets the
            // same expired message. Offline and unknown names both get the not-online answer, as
            // carl shows after quitting.
            out = s.run("carl /wp accept " + token, "bob /wp accept " + token, "bob locator", "bob /wp accept " + token,
                    "alex /wp share nobody", "quit carl", "alex /wp share carl", "alex perm crosslocator.share false",
                    "alex /wp share bob");
            String expired = P + "That share has expired or does not exist.";
            // The accepted share shows on bob's locator as cl:shared:<token> at alex's home
            // position.
            expect(out, "[carl] " + expired, "[bob] " + P + "Accepted home; it is pinned for 30 minutes.",
                    "[bob locator] waypoint cl:shared:" + token + " style=crosslocator:default color=#EF4444 at 5 70 5",
                    "[bob] " + expired, "[alex] " + P + "Player nobody is not online.",
                    "[alex] " + P + "Player carl is not online.", "[alex] " + P + "You do not have permission to do that.");
            // The stored id is shared:<token>, without the cl: of the locator id. Its life is 30
            // minutes whatever the 5 s offer timeout: 30 * 60_000 = 1,800,000 ms.
            WaypointDetail shared = CrossLocator.getInstance().getWaypointManager().getWaypointById("shared:" + token);
            assertEquals(30 * 60_000L, shared.getExpiresAt() - shared.getCreatedAt());
        }
    }

    @Test
    void shareTimeoutIsAtLeastTenSeconds() {
        try (TestServer s = TestServer.start(dir, Map.of("waypoints.share-timeout-seconds", 5))) {
            // A share naming only the player still sends a token, so two offers give two tokens.
            List<String> out = s.run("join alex", "join bob", "alex /wp share bob", "alex /wp share bob");
            List<String> tokens = Pattern.compile("/wp accept (\\w+) to pin").matcher(String.join("\n", out))
                    .results().map(r -> r.group(1)).toList();
            ShareSystem shares = CrossLocator.getInstance().getShareSystem();
            UUID bob = Bukkit.getPlayerExact("bob").getUniqueId();
            // The shares were made before now was read, so now + 10_000 is at least 10 s after
            // creation, while now + 9_000 is already past the configured 5 s.
            long now = System.currentTimeMillis();
            // acceptShare takes the time to judge by, so the window is tested without waiting; an
            // accept at 9 s still works, which a 5 s timeout would refuse.
            assertTrue(shares.acceptShare(bob, tokens.get(0), now + 9_000).isPresent());
            assertFalse(shares.acceptShare(bob, tokens.get(1), now + 10_000).isPresent());
            // Unless 10 s have really passed, this refusal can only come from the earlier refused
            // call having left that share unusable.
            expect(s.run("bob /wp accept " + tokens.get(1)), "[bob] " + P + "That share has expired or does not exist.");
        }
    }

    @Test
    void j7TpNeedsTheSettingAndThePermission() {
        // Without the tp-enabled override /wp tp is refused with the disabled message.
        try (TestServer s = TestServer.start(dir)) {
            expect(s.run("join alex", "alex move 10 70 -5", "alex /wp set camp", "alex /wp tp camp"),
                    "[alex] " + P + "Teleporting to waypoints is disabled on this server.");
        }
        // The second server finds camp in the first server's storage; with tp enabled it still
        // needs a permission alex only has once opped, and the teleport goes to the stored 10 70
        // -5.
        try (TestServer s = TestServer.start(dir, Map.of("waypoints.tp-enabled", true))) {
            expect(s.run("join alex", "alex /wp tp camp", "alex op", "alex /wp tp camp"),
                    "[alex] " + P + "You do not have permission to do that.", "[alex teleport] world 10 70 -5",
                    "[alex] " + P + "Teleported to camp.");
        }
    }

    @Test
    void j8WaypointsAndPrefsSurviveQuitJoinAndRestart() {
        // a keeps the pin it got on creation; b is unpinned and keeps its star icon.
        String[] list = {"[alex] " + P + "Your waypoints (2/5):", "[alex]   ★ a (world 0, 64, 0 • default)",
                "[alex]   ☆ b (world 0, 64, 0 • star)"};
        try (TestServer s = TestServer.start(dir)) {
            // The HUD is toggled off and the range set to 250 before the quit, the join and the
            // restart.
            s.run("join alex", "alex /wp set a", "alex /wp set b red star", "alex /wp unpin b",
                    "alex /locator hud", "alex /locator range 250", "wait 20", "quit alex", "join alex");
            List<String> out = s.run("alex /wp list", "alex /locator");
            expect(out, list);
            // Opening /locator prints its dialog, whose inputs start from the stored prefs: HUD
            // off and range 250 on a 25..1000 slider in steps of 25.
            expect(out, "[alex dialog] input hud_enabled bool = false", "[alex dialog] input range number_range = 250 [25..1000 step 25]");
        }
        try (TestServer s = TestServer.start(dir)) {
            List<String> out = s.run("join alex", "alex /wp list", "alex /locator hud");
            expect(out, list);
            // Toggling after the restart prints ON, so the off state was read back from storage.
            expect(out, "[alex] " + P + "Look-at HUD: ON");
        }
    }

    @Test
    void j9TabCompletesWpLocatorAndClocator() {
        try (TestServer s = TestServer.start(dir)) {
            List<String> out = s.run("join alex", "join bob", "alex /wp set Home", "alex /wp set mine",
                    "bob /wp set other", "alex tab /wp ", "alex tab /wp remove ", "alex tab /wp remove h",
                    "alex tab /wp share ", "alex tab /wp set x ", "alex tab /wp set x red ", "alex tab /locator ",
                    "alex tab /locator privacy t", "alex tab /clocator ", "alex op", "alex tab /clocator ",
                    "alex tab /clocator global remove ");
            // bob's waypoint other is not offered to alex; h completes to Home without case; share
            // offers online names including alex; set offers colors after the name and icons after
            // the color; t completes privacy to TEAM_ONLY; a non-op gets an empty /clocator
            // completion and an operator gets the admin words.
            expect(out, "[alex tab] menu, set, remove, pin, unpin, share, accept, tp, list", "[alex tab] Home, mine",
                    "[alex tab] Home", "[alex tab] alex, bob",
                    "[alex tab] cyan, aqua, blue, green, emerald, lime, yellow, gold, orange, red, pink, purple, white",
                    "[alex tab] default, home, death, bed, spawn, star, diamond, sword, chest, flag, boss, portal",
                    "[alex tab] menu, toggle, privacy, hud, range", "[alex tab] TEAM_ONLY", "[alex tab] ",
                    "[alex tab] global, event, pack, open, reload, debug");
        }
    }

    @Test
    void consoleGetsPlayersOnlyAndUseIsRequired() {
        try (TestServer s = TestServer.start(dir)) {
            // The console is refused before any argument is read, and revoking crosslocator.use
            // blocks even set.
            expect(s.run("console wp list", "join alex", "alex perm crosslocator.use false", "alex /wp set a"),
                    "[console] " + P + "Only players can use this command.",
                    "[alex] " + P + "You do not have permission to do that.");
        }
    }
}
