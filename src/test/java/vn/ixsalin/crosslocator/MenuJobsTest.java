/*
 * Drives the plug-in's menus through a scripted test server and checks the printed lines: the
 * paged chest inventory, Paper dialogs, Bedrock forms, and the router that picks one per player.
 * Each test starts a server in a temporary folder with chosen settings and companion plug-ins,
 * runs console lines such as joins, commands, clicks, button presses and form answers, and matches
 * the output. A "wait" line after a click or press gives the menu time to reopen before its lines
 * are read. The last tests cover routing by platform, settings and client protocol, and the fall
 * back to the chest when another UI cannot be sent.
 */
package vn.ixsalin.crosslocator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vn.ixsalin.crosslocator.constructors.PlatformKind;
import vn.ixsalin.crosslocator.functions.PlatformDetectSystem;
import vn.ixsalin.crosslocator.gui.UIRouter;

/** The chest GUI, Paper dialogs, Bedrock forms and the routing between them. */
class MenuJobsTest {

    /** Fails with the whole output unless, for each pattern, some line matches it ("*" stands for any text). */
    private static void has(List<String> out, String... patterns) {
        for (String p : patterns) {
            // Builds a whole-line regex from the glob. For example, "a|b*" splits with limit -1
            // into "a|b" and "", which quote and join to \Qa|b\E.*\Q\E. Without the -1 the
            // trailing empty piece is dropped, so a trailing "*" would add no ".*". Quoting keeps
            // characters such as "|", "(" and "." literal.
            Pattern glob = Pattern.compile(Arrays.stream(p.split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*")));
            boolean found = out.stream().anyMatch(l -> glob.matcher(l).matches());
            // On failure the message carries the pattern and every printed line, so the real menu
            // text can be compared.
            assertTrue(found, p + "\n" + String.join("\n", out));
        }
    }

    /**
     * A plain prefix check rather than a glob: the test fails if any line starts with the prefix.
     */
    private static void hasNot(List<String> out, String prefix) {
        assertTrue(out.stream().noneMatch(l -> l.startsWith(prefix)), prefix + "\n" + String.join("\n", out));
    }

    /**
     * The chest test turns the dialog preference off so a Java player gets the inventory, and sets
     * the limit to 46: exactly 45 waypoints fit on page one, in slots 0 to 44, and the 46th goes
     * to page two.
     */
    @Test
    void j23ChestGuiPagesCreatesTogglesPinsTeleportsDeletesAndKeepsItsItems(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir, Map.of("ui.prefer-paper-dialog", false,
                "waypoints.tp-enabled", true, "waypoints.default-limit", 46), "packetevents")) {
            // The teleport permission and the enabled teleport setting are both needed for the
            // right-click teleport action and its lore line.
            server.run("join alex", "alex perm crosslocator.tp", "alex /wp set home", "alex /wp set mine");
            List<String> out = server.run("alex /wp");
            has(out, "[alex inventory] Waypoints (1/1)",
                    "[alex inventory] slot 0: home | World: world / Coords: 0, 64, 0 / Distance: 0m / Icon: default  •  Pinned: Yes /  / "
                            + "Left-Click: Pin / Unpin / Right-Click: Teleport / Shift+Right: Delete",
                    "[alex inventory] slot 48: + Create Waypoint Here*", "[alex inventory] slot 49: Look-at HUD: ON*",
                    "[alex inventory] slot 50: Privacy: TEAM_ONLY*", "[alex inventory] slot 53:  ");
            // With only two waypoints, slots 0 and 1 are the last filled waypoint slots.
            hasNot(out, "[alex inventory] slot 2:");
            has(server.run("alex click 0", "wait 3"), "[alex inventory] slot 0: home | * Pinned: No*");
            has(server.run("alex click 0", "wait 3"), "[alex inventory] slot 0: home | * Pinned: Yes*");
            // The create button saves at the player's current spot, still the origin height 64, as
            // the third waypoint.
            has(server.run("alex click 48", "wait 3"), "[alex inventory] slot 2: WP-3 | World: world / Coords: 0, 64, 0*");
            has(server.run("alex click 49", "wait 3"), "[alex inventory] slot 49: Look-at HUD: OFF*");
            // One click moves the privacy mode one step, from TEAM_ONLY to RANGE_LIMITED.
            has(server.run("alex click 50", "wait 3"), "[alex inventory] slot 50: Privacy: RANGE_LIMITED*");
            // Shift plus right-click deletes, and later waypoints move up one slot, so WP-3 moves
            // from slot 2 to slot 1.
            out = server.run("alex click 1 SHIFT_RIGHT", "wait 3");
            has(out, "[alex] CrossLocator » Waypoint mine removed.", "[alex inventory] slot 1: WP-3*");
            hasNot(out, "[alex inventory] slot 2:");
            // Two left, and WP-3 is taken: the next one is WP-4, and WP-3 stays where it was.
            has(server.run("alex move 77 64 77", "alex click 48", "wait 3"), "[alex inventory] slot 1: WP-3 | * Coords: 0, 64, 0*",
                    "[alex inventory] slot 2: WP-4 | * Coords: 77, 64, 77*");
            // The right-click teleports to home at 0 64 0 from 30 70 30 and does not reopen the
            // chest, so no inventory lines are printed.
            out = server.run("alex move 30 70 30", "alex click 0 RIGHT", "wait 3");
            has(out, "[alex teleport] world 0 64 0", "[alex] CrossLocator » Teleported to home.");
            hasNot(out, "[alex inventory]");
            // Every click was cancelled, so no item left the chest for the player's own inventory.
            Inventory own = Bukkit.getPlayerExact("alex").getInventory();
            // Every slot of the player's own inventory must be empty.
            for (int i = 0; i < own.getSize(); i++) assertNull(own.getItem(i), "slot " + i);

            // rangeClosed(4, 46) adds 43 waypoints. Together with home, WP-3 and WP-4 that makes
            // 46, which is the limit.
            server.run(IntStream.rangeClosed(4, 46).mapToObj(i -> "alex /wp set w" + i).toArray(String[]::new));
            out = server.run("alex /wp");
            // Page one is full in slots 0 to 44, so slot 53 now holds the next-page arrow instead
            // of the filler.
            has(out, "[alex inventory] Waypoints (1/2)", "[alex inventory] slot 44: *", "[alex inventory] slot 53: Next Page →");
            out = server.run("alex click 53", "wait 3");
            has(out, "[alex inventory] Waypoints (2/2)", "[alex inventory] slot 0: *", "[alex inventory] slot 45: ← Previous Page");
            // Page two shows only the 46th waypoint.
            hasNot(out, "[alex inventory] slot 1:");
            out = server.run("alex click 48", "wait 3");
            // With 46 saved, creating one more is refused and the chest stays on page two.
            has(out, "[alex] CrossLocator » You have reached your waypoint limit of 46.", "[alex inventory] Waypoints (2/2)");
            has(server.run("alex click 45", "wait 3"), "[alex inventory] Waypoints (1/2)");
        }
    }

    /**
     * With a cap of one pinned waypoint and teleport left at its default, this test covers refused
     * pins, right-click without teleport, clicks on slots that do nothing, and clicks on waypoints
     * that no longer exist.
     */
    @Test
    void chestClickRulesPinCapRightClickWithoutTeleportStaleSlotsAndDeadSlots(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir, Map.of("ui.prefer-paper-dialog", false,
                "waypoints.default-max-pinned", 1), "packetevents")) {
            // The two waypoints take slots 0 and 1 in creation order, "a" then "b".
            server.run("join alex", "alex /wp set a", "alex /wp set b", "alex perm crosslocator.tp");
            // Past the pin cap, a left-click is refused and the menu stays as it was.
            List<String> out = server.run("alex /wp", "alex click 1", "wait 3");
            has(out, "[alex] CrossLocator » You can pin at most 1 waypoints. Unpin one first.",
                    "[alex inventory] slot 1: b | * Pinned: No / *");
            // Teleport switched off: a right-click pins instead, and the lore offers no teleport.
            out = server.run("alex click 0 RIGHT", "wait 3");
            // Waypoint "a" started pinned, so this right-click is a pin toggle and unpins it.
            has(out, "[alex inventory] slot 0: a | * Pinned: No / *");
            hasNot(out, "[alex teleport]");
            assertTrue(out.stream().noneMatch(l -> l.contains("Right-Click: Teleport")), String.join("\n", out));
            // The filler, the previous-page slot on page 0 and an empty slot do nothing, not even reopen.
            assertTrue(server.run("alex click 45", "alex click 47", "alex click 10", "wait 3").isEmpty());
            // A waypoint removed while the chest shows it: the click only redraws the menu.
            out = server.run("alex /wp remove b", "alex click 1 SHIFT_RIGHT", "wait 3");
            has(out, "[alex inventory] Waypoints (1/1)");
            hasNot(out, "[alex inventory] slot 1:");
            // Only the command prints the removal line. The shift-click on the missing waypoint
            // removes nothing more.
            assertEquals(1, out.stream().filter(l -> l.contains("Waypoint b removed")).count(), String.join("\n", out));
            // The privacy cycle wraps from the last mode to the first.
            out = server.run("alex /locator privacy PUBLIC", "alex /wp", "alex click 50", "wait 3");
            // PUBLIC is the last mode in the cycle, so one click wraps to OFF.
            has(out, "[alex inventory] slot 50: Privacy: OFF*");
        }
    }

    /**
     * With default UI settings a Java client gets Paper dialogs. The list shows waypoints first,
     * then the new-waypoint and settings buttons, so button numbers shift as waypoints are added.
     */
    @Test
    void j24PaperDialogsMenuDetailCreateAndPrivacy(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir, Map.of("waypoints.tp-enabled", true), "packetevents")) {
            server.run("join alex", "alex perm crosslocator.tp", "alex /wp set home", "alex move 30 64 40");
            List<String> out = server.run("alex /wp");
            // The player stands at 30 64 40 and home is at 0 64 0, so the distance is sqrt(30² +
            // 40²) = 50m.
            has(out, "[alex dialog] CrossLocator Waypoints", "[alex dialog] button 1: ★ home (50m)",
                    "[alex dialog] button 2: + New Waypoint", "[alex dialog] button 3: Privacy & HUD Settings");
            // Button 1 opens the detail view for home.
            out = server.run("alex press 1", "wait 2");
            has(out, "[alex dialog] home", "[alex dialog] button 1: Unpin from Bar", "[alex dialog] button 2: Teleport",
                    "[alex dialog] button 3: Delete Waypoint", "[alex dialog] button 4: Back");
            // The detail view reopens, and the pin button's label changes to its opposite.
            has(server.run("alex press 1", "wait 2"), "[alex] CrossLocator » Waypoint home unpinned.", "[alex dialog] button 1: Pin to Bar");
            has(server.run("alex press 2", "wait 2"), "[alex teleport] world 0 64 0", "[alex] CrossLocator » Teleported to home.");
            server.run("alex /wp", "alex press 1", "wait 2");
            has(server.run("alex press 4", "wait 2"), "[alex dialog] CrossLocator Waypoints");
            // + New Waypoint: Create saves at the player's position; a blank name saves as "Waypoint".
            server.run("alex move 7 65 -8", "alex press 2", "wait 2");
            out = server.run("alex press 1 name=Base Camp color=#EF4444 icon=star", "wait 2");
            has(out, "[alex] CrossLocator » Waypoint Base Camp created (star) at 7 65 -8", "[alex dialog] button 2: ★ Base Camp (0m)");
            // With two waypoints listed, "+ New Waypoint" has moved to button 3.
            server.run("alex press 3", "wait 2");
            out = server.run("alex press 1 name=", "wait 2", "alex /wp list");
            has(out, "[alex] CrossLocator » Waypoint Waypoint created (default) at 7 65 -8", "[alex]   ★ Waypoint (world 7, 65, -8 • default)");
            // Delete from the detail, then back at the list.
            server.run("alex /wp", "alex press 1", "wait 2");
            // In home's detail view, button 3 is Delete. The list reopens with Base Camp as the
            // only waypoint.
            out = server.run("alex press 3", "wait 2");
            has(out, "[alex] CrossLocator » Waypoint home removed.", "[alex dialog] button 1: ★ Base Camp (0m)");
            // /locator: the privacy & HUD form saves mode, toggles and a rounded range.
            has(server.run("alex /locator"), "[alex dialog] Locator Privacy & HUD", "[alex dialog] input range number_range = 250 [25..1000 step 25]");
            // A range of 137.6 is shown as 138: it is rounded to a whole number, not snapped to
            // the nearest step of 25, which would give 125 or 150.
            out = server.run("alex press 1 mode=PUBLIC self_visible=false hud_enabled=false show_global=false show_death=false show_bed=false range=137.6",
                    "wait 2", "alex /locator");
            has(out, "[alex] CrossLocator » Locator privacy mode set to PUBLIC.",
                    "[alex dialog] input mode single_option = PUBLIC [OFF, TEAM_ONLY, RANGE_LIMITED, PUBLIC*]",
                    "[alex dialog] input self_visible bool = false", "[alex dialog] input hud_enabled bool = false",
                    "[alex dialog] input show_global bool = false", "[alex dialog] input show_death bool = false",
                    "[alex dialog] input show_bed bool = false", "[alex dialog] input range number_range = 138 [25..1000 step 25]");
        }
    }

    /**
     * Bedrock forms put "+ New Waypoint Here" and the settings first, so waypoint buttons start at
     * 3. The detail and settings flows otherwise match the dialog test.
     */
    @Test
    void j25BedrockFormsMenuDetailCreateAndPrivacy(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir, Map.of("waypoints.tp-enabled", true), "floodgate", "packetevents")) {
            server.run("join bob bedrock", "bob perm crosslocator.tp", "bob /wp set home", "bob move 5 64 0");
            List<String> out = server.run("bob /wp");
            // From 5 64 0 to home at 0 64 0 is 5m.
            has(out, "[bob form] CrossLocator Waypoints", "[bob form] button 1: + New Waypoint Here",
                    "[bob form] button 2: Privacy & HUD Settings", "[bob form] button 3: [PIN] home (5m)");
            out = server.run("bob form 3", "wait 2");
            has(out, "[bob form] home", "[bob form] button 1: Unpin from Bar", "[bob form] button 2: Teleport",
                    "[bob form] button 3: Delete Waypoint", "[bob form] button 4: Back");
            has(server.run("bob form 1", "wait 2"), "[bob form] content: World: world / Coords: 0, 64, 0 / Icon: default / Pinned: No");
            has(server.run("bob form 2", "wait 2"), "[bob teleport] world 0 64 0", "[bob] CrossLocator » Teleported to home.");
            server.run("bob /wp", "bob form 3", "wait 2");
            has(server.run("bob form 4", "wait 2"), "[bob form] CrossLocator Waypoints");
            server.run("bob move 3 66 9", "bob form 1", "wait 2");
            // The create form takes name, color and icon in order. An empty name saves as
            // "Waypoint".
            out = server.run("bob form \"\" red star", "wait 2", "bob /wp list");
            has(out, "[bob] CrossLocator » Waypoint Waypoint created (star) at 3 66 9", "[bob form] button 4: [PIN] Waypoint (0m)",
                    "[bob]   ★ Waypoint (world 3, 66, 9 • star)");
            server.run("bob /wp", "bob form 3", "wait 2");
            // Button 3 of home's detail view is Delete, which leaves the new waypoint as button 3
            // of the list.
            out = server.run("bob form 3", "wait 2");
            has(out, "[bob] CrossLocator » Waypoint home removed.", "[bob form] button 3: [PIN] Waypoint (0m)");
            has(server.run("bob /locator"), "[bob form] Locator Privacy & HUD");
            // The values are, in order, the mode dropdown, five toggles and the slider, so 137.6
            // is the range and is shown as 138.
            out = server.run("bob form PUBLIC false false false false false 137.6", "wait 2", "bob /locator");
            has(out, "[bob] CrossLocator » Locator privacy mode set to PUBLIC.",
                    "[bob form] component 1 dropdown Receive Player Mode = PUBLIC [OFF, TEAM_ONLY, RANGE_LIMITED, PUBLIC]",
                    "[bob form] component 2 toggle Visible to Other Players = false", "[bob form] component 3 toggle Look-at Distance HUD = false",
                    "[bob form] component 4 toggle Show Global & Event Markers = false", "[bob form] component 5 toggle Show Death Point = false",
                    "[bob form] component 6 toggle Show Bed / Respawn = false",
                    "[bob form] component 7 slider Range Limit (blocks) = 138 [25..1000 step 25]");
        }
    }

    /**
     * Saving privacy from each of the three menus must keep two vanished players hidden from a
     * PUBLIC viewer.
     */
    @Test
    void savingPrivacyFromAnyMenuKeepsAVanishedPlayerHidden(@TempDir Path dir) {
        // A long HUD interval, so no periodic refresh mends a wrong snapshot before eve looks.
        try (TestServer server = TestServer.start(dir, Map.of("hud.update-interval-ticks", 1200), "floodgate", "packetevents")) {
            // Op is needed for the /clocator open line that opens the chest for this player.
            server.run("join alex", "join bob bedrock", "join eve", "eve /locator privacy PUBLIC", "alex op");
            has(server.run("eve locator"), "[eve locator] player alex", "[eve locator] player bob");
            hasNot(server.run("alex vanish on", "bob vanish on", "alex sneak on", "alex sneak off", "bob sneak on", "bob sneak off",
                    "wait 2", "eve locator"), "[eve locator] player");
            // Pressing the dialog's save button and sending a Bedrock form with "Visible to Other
            // Players" true must not show the vanished players again.
            server.run("alex /locator", "alex press 1", "bob /locator", "bob form PUBLIC true true true true true 250", "wait 2");
            hasNot(server.run("eve locator"), "[eve locator] player");
            // Opens the chest for this player and cycles privacy from it, the third menu that
            // saves privacy.
            server.run("alex /clocator open alex chest", "wait 2", "alex click 50", "wait 3");
            hasNot(server.run("eve locator"), "[eve locator] player");
        }
    }

    /**
     * Menu choice depends on three things: whether the player is on Bedrock (Floodgate), the Java
     * client protocol as reported through ViaVersion, and the prefer-bedrock-form setting.
     * Protocol 770 gets the chest and 771 gets dialogs.
     */
    @Test
    void j26RoutingByPlatformSettingsAndClientProtocol(@TempDir Path dir) {
        TestServer server = TestServer.start(dir, "floodgate", "ViaVersion", "packetevents");
        try {
            server.run("join bob bedrock", "join old protocol 770", "join new protocol 771");
            has(server.run("bob /wp"), "[bob form] CrossLocator Waypoints");
            has(server.run("old /wp"), "[old inventory] Waypoints (1/1)");
            // A client routed to the chest has no separate privacy view, so /locator opens the
            // waypoints chest.
            has(server.run("old /locator"), "[old inventory] Waypoints (1/1)");
            has(server.run("new /wp"), "[new dialog] CrossLocator Waypoints");
            has(server.run("new /locator"), "[new dialog] Locator Privacy & HUD");
            server.run("new op");
            // An op can open a named menu for another player. The Bedrock player gets the create
            // form.
            has(server.run("new /clocator open bob create", "wait 2"), "[bob form] Create Waypoint");
            has(server.run("new /clocator open new chest", "wait 2"), "[new inventory] Waypoints (1/1)");
        } finally {
            server.close();
        }
        // The second server reuses the same folder. With the Bedrock preference off, the Bedrock
        // player gets the chest. Without ViaVersion, the Java player still gets a dialog.
        server = TestServer.start(dir, Map.of("ui.prefer-bedrock-form", false), "floodgate", "packetevents");
        try {
            server.run("join bob bedrock", "join alex");
            has(server.run("bob /wp"), "[bob inventory] Waypoints (1/1)");
            has(server.run("alex /wp"), "[alex dialog] CrossLocator Waypoints");
        } finally {
            server.close();
        }
    }

    @Test
    void javaWithoutTheDialogApiGetsTheChest() {
        // No job run lacks the dialog API: the setting alone can't give a dialog.
        assertEquals(PlatformKind.FALLBACK_GUI, PlatformDetectSystem.resolvePlatform(false, true, false, true, -1));
    }

    @Test
    void aFailingUiFallsBackToTheChest(@TempDir Path dir) {
        // Forms routed to a player while Floodgate is absent: sending fails, and each menu opens the chest.
        try (TestServer server = TestServer.start(dir, "packetevents")) {
            server.run("join alex");
            CrossLocator plugin = CrossLocator.getInstance();
            // Overriding detect makes every player look like a Bedrock player. The router is built
            // from the running plug-in's own components, so only platform detection changes.
            PlatformDetectSystem forms = new PlatformDetectSystem(plugin.getPathManager()) {
                @Override
                public PlatformKind detect(Player player) {
                    return PlatformKind.BEDROCK_FORM;
                }
            };
            UIRouter router = new UIRouter(forms, plugin.getPathManager(), plugin.getWaypointManager(), plugin.getPackManager(),
                    plugin.getSchedulerSystem(), plugin.getMessageSystem(), plugin.getWaypointPacketSystem(), plugin.getPrivacySystem());
            Player alex = Bukkit.getPlayerExact("alex");
            // The three menus are opened from the player's scheduled task, not from the test
            // thread.
            plugin.getSchedulerSystem().runPlayer(alex, () -> {
                router.openWaypointsMenu(alex);
                router.openPrivacyMenu(alex);
                router.openCreateWaypointForm(alex);
            });
            List<String> out = server.run("wait 3");
            // Each of the three calls must fail to send its form and open the waypoints chest, so
            // that chest line appears exactly three times.
            assertEquals(3, out.stream().filter("[alex inventory] Waypoints (1/1)"::equals).count(), String.join("\n", out));
        }
    }
}
