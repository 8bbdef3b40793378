/*
 * Drives the plug-in's admin commands end to end: each server test starts a TestServer in a
 * temporary folder, feeds it scripted lines such as "join alex", "alex op" or "alex /clocator
 * ...", and checks the tagged output lines it returns. Results are also checked outside the chat
 * output: in the SQLite file through rows, over HTTP through get, and in the written pack
 * archives. edit changes config.yml between runs, so a following reload reads new settings. Two
 * tests call AdminCommand.parseDurationMillis and PackHostServer directly, with no server.
 */
package vn.ixsalin.crosslocator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vn.ixsalin.crosslocator.commands.AdminCommand;
import vn.ixsalin.crosslocator.pack.PackHostServer;

class AdminJobsTest {

    /**
     * The console and the non-op bob are both refused before the op alex succeeds, so a global add
     * needs a player sender with permission. carl is moved to world_nether and is expected to see
     * nothing, while bob sees the waypoint.
     */
    @Test
    void j16GlobalAddListRemoveReachEveryBarAndTheDatabase(@TempDir Path dir) throws Exception {
        try (TestServer server = TestServer.start(dir, "packetevents")) {
            List<String> out = server.run("join alex", "join bob", "join carl", "alex op", "carl world world_nether",
                    "console clocator global add Y", "bob /clocator global add X", "alex move 10 70 -5",
                    "alex /clocator global add Spawn", "bob locator", "carl locator", "alex /clocator global list");
            String text = String.join("\n", out);
            assertTrue(out.contains("[console] CrossLocator » Only players can use this command."), text);
            assertTrue(out.contains("[bob] CrossLocator » You do not have permission to do that."), text);
            assertTrue(out.contains("[alex] CrossLocator » Global waypoint Spawn saved."), text);
            // The line ends with the spawn style, the yellow colour and the coordinates from "alex
            // move 10 70 -5", so the waypoint is placed at the sender's position.
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[bob locator] waypoint cl:")
                    && l.endsWith("style=crosslocator:spawn color=#FACC15 at 10 70 -5")), text);
            assertTrue(out.contains("[carl locator] empty"), text);
            assertTrue(out.contains("[alex]   • Spawn (world 10, 70, -5)"), text);
            // The database must hold exactly one GLOBAL row after the add, and none after the
            // remove below.
            assertEquals(1, rows(dir, "GLOBAL"));

            // Removing the waypoint must also clear it from bob's locator bar, not only from the
            // list and the table.
            out = server.run("alex /clocator global remove Spawn", "bob locator", "alex /clocator global list");
            assertTrue(out.contains("[alex] CrossLocator » Waypoint Spawn removed."), String.join("\n", out));
            assertTrue(out.contains("[bob locator] empty"), String.join("\n", out));
            assertTrue(out.contains("[alex] CrossLocator » Global Waypoints (0):"), String.join("\n", out));
            assertEquals(0, rows(dir, "GLOBAL"));
        }
    }

    /**
     * "5w" is expected to be refused as an invalid duration. Boss then gets 2 seconds and Raid 10
     * minutes, and bob sees both as red flag waypoints.
     */
    @Test
    void j17EventAddListRemoveAndExpiryThroughTheCleanup(@TempDir Path dir) throws Exception {
        try (TestServer server = TestServer.start(dir, "packetevents")) {
            List<String> out = server.run("join alex", "join bob", "alex op", "alex /clocator event add Boss 5w",
                    "alex /clocator event add Boss 2s", "alex /clocator event add Raid 10m", "alex /clocator event list", "bob locator");
            String text = String.join("\n", out);
            assertTrue(out.contains("[alex] CrossLocator » Invalid duration. Examples: 30s, 10m, 2h, 1d"), text);
            assertTrue(out.contains("[alex] CrossLocator » Event waypoint Boss active for 2s."), text);
            assertTrue(out.contains("[alex] CrossLocator » Active Event Waypoints (2):"), text);
            assertEquals(2, out.stream().filter(l -> l.startsWith("[bob locator] waypoint") && l.contains("crosslocator:flag color=#EF4444")).count(), text);

            // Raid is removed by command, and Boss is left to run out its 2 seconds. "wait 160"
            // gives the cleanup time to drop it, so the list, bob's bar and the EVENT rows must
            // all end empty.
            out = server.run("alex /clocator event remove Raid", "wait 160", "alex /clocator event list", "bob locator");
            text = String.join("\n", out);
            assertTrue(out.contains("[alex] CrossLocator » Waypoint Raid removed."), text);
            assertTrue(out.contains("[alex] CrossLocator » Active Event Waypoints (0):"), text);
            assertTrue(out.contains("[bob locator] empty"), text);
            assertEquals(0, rows(dir, "EVENT"));
        }
    }

    @Test
    void j18SelfHostBuildsInfoSendsOnJoinServesTheZipAndTakesDroppedIcons(@TempDir Path dir) throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            List<String> out = server.run("join alex", "alex op");
            String offer = out.stream().filter(l -> l.startsWith("[alex pack] ")).findFirst().orElseThrow();
            // The offer line reads "[alex pack] <url> sha1=<hex> required=false". Split on spaces,
            // index 2 is the URL and index 3 is "sha1=<hex>", and substring(5) removes the "sha1="
            // prefix.
            String url = offer.split(" ")[2];
            String sha = offer.split(" ")[3].substring(5);
            // The versioned file name carries the first 12 hex digits of the SHA-1. The next line
            // hashes the served body to show the host serves exactly the pack it advertised.
            assertTrue(url.matches("http://127\\.0\\.0\\.1:\\d+/crosslocator-pack-" + sha.substring(0, 12) + "\\.zip"), url);
            assertEquals(sha, HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(get(url, "GET").body)));

            // A 16×16 image with one red pixel is saved as icons/castle.png. After "pack build"
            // the SHA-1 must change, the icon count must rise to 13 (the EXTERNAL_URL test below
            // sees 12), and tab completion for /wp set must offer castle.
            BufferedImage png = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            png.setRGB(3, 3, 0xFFFF0000);
            ImageIO.write(png, "png", dir.resolve("plugins/CrossLocator/icons/castle.png").toFile());
            out = server.run("alex /clocator pack build", "alex /clocator pack info", "alex /clocator pack send alex",
                    "alex tab /wp set x red c");
            String text = String.join("\n", out);
            String built = out.stream().filter(l -> l.startsWith("[alex] CrossLocator » Resource packs rebuilt. SHA-1: ")).findFirst().orElseThrow();
            // The rebuild message ends with the new hash, so its last space-separated word is the
            // SHA-1.
            String newSha = built.substring(built.lastIndexOf(' ') + 1);
            assertNotEquals(sha, newSha);
            int port = URI.create(url).getPort();
            assertTrue(out.contains("[alex] CrossLocator » Pack Status: mode=SELF_HOST, icons=13, http=port " + port), text);
            assertTrue(out.contains("[alex]   Java SHA-1: " + newSha), text);
            assertTrue(out.stream().anyMatch(l -> l.matches("\\[alex]   Bedrock SHA-1: [0-9a-f]{40}")), text);
            // A manual send offers the rebuilt pack on the same port, under a name built from the
            // new hash, and as optional (required=false).
            assertTrue(out.contains("[alex pack] http://127.0.0.1:" + port + "/crosslocator-pack-" + newSha.substring(0, 12)
                    + ".zip sha1=" + newSha + " required=false"), text);
            assertTrue(out.contains("[alex] CrossLocator » Resource pack sent to alex."), text);
            assertTrue(out.contains("[alex tab] chest, castle"), text);
            // Both archives must contain the new icon: a waypoint style JSON in the Java zip and a
            // texture in the Bedrock mcpack.
            Path pack = dir.resolve("plugins/CrossLocator/pack");
            try (ZipFile java = new ZipFile(pack.resolve("CrossLocator-JavaPack.zip").toFile());
                 ZipFile bedrock = new ZipFile(pack.resolve("CrossLocator-BedrockPack.mcpack").toFile())) {
                assertTrue(java.getEntry("assets/crosslocator/waypoint_style/castle.json") != null);
                assertTrue(bedrock.getEntry("textures/ui/crosslocator/castle_0.png") != null);
            }
        }
    }

    @Test
    void j18ExternalUrlOffersTheConfiguredUrlAndDisabledOffersNothing(@TempDir Path dir) {
        // The external URL is configured with spaces around it and must be offered trimmed. The
        // info line still reports http=stopped, because this mode starts no local host.
        try (TestServer server = TestServer.start(dir, Map.of("pack.mode", "EXTERNAL_URL", "pack.external-url", " https://packs.example/p.zip "))) {
            List<String> out = server.run("join alex", "alex op", "alex /clocator pack info");
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[alex pack] https://packs.example/p.zip sha1=")), String.join("\n", out));
            assertTrue(out.contains("[alex] CrossLocator » Pack Status: mode=EXTERNAL_URL, icons=12, http=stopped"), String.join("\n", out));
        }
        // The same folder is reused with DISABLED. alex gets no pack offer on join, and even the
        // console's explicit send is refused.
        try (TestServer server = TestServer.start(dir, Map.of("pack.mode", "DISABLED"))) {
            List<String> out = server.run("join alex", "console clocator pack send alex");
            assertFalse(out.stream().anyMatch(l -> l.startsWith("[alex pack]")), String.join("\n", out));
            assertTrue(out.contains("[console] CrossLocator » Resource packs are disabled or not available."), String.join("\n", out));
        }
    }

    @Test
    void j19OpenShowsEachScreenToTheTarget(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir)) {
            // Each open is followed by "wait 2" before the next one. map is not an accepted
            // screen, so the usage line lists the four valid ones, and an unknown name gets the
            // "not online" reply.
            List<String> out = server.run("join alex", "join bob", "alex op", "alex /clocator open bob waypoints",
                    "wait 2", "alex /clocator open bob create", "wait 2", "alex /clocator open bob privacy", "wait 2",
                    "alex /clocator open bob chest", "wait 2", "alex /clocator open bob map", "wait 2", "alex /clocator open nobody chest");
            String text = String.join("\n", out);
            for (String title : List.of("[bob dialog] CrossLocator Waypoints", "[bob dialog] Create Waypoint",
                    "[bob dialog] Locator Privacy & HUD", "[bob inventory] Waypoints (1/1)",
                    "[alex] CrossLocator » Usage: /clocator open <player> <waypoints|create|privacy|chest>",
                    "[alex] CrossLocator » Player nobody is not online.")) {
                assertTrue(out.contains(title), title + "\n" + text);
            }
            // Every screen must reach bob only. The op who ran the command must never receive a
            // dialog or inventory.
            assertFalse(out.stream().anyMatch(l -> l.startsWith("[alex dialog]") || l.startsWith("[alex inventory]")), text);
        }
    }

    @Test
    void j20ReloadRereadsSettingsAndMessagesAndStopsOrRebuildsThePacks(@TempDir Path dir) throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            List<String> out = server.run("join alex", "alex op", "alex /wp set home", "alex /clocator pack info");
            String info = out.stream().filter(l -> l.contains("Pack Status")).findFirst().orElseThrow();
            // The port is the last word of the Pack Status line ("http=port N"), and the fixed
            // path /crosslocator-pack.zip is used instead of the hash-versioned name.
            String url = "http://127.0.0.1:" + info.substring(info.lastIndexOf(' ') + 1) + "/crosslocator-pack.zip";
            assertEquals(200, get(url, "GET").status);

            Path en = dir.resolve("plugins/CrossLocator/messages/en.yml");
            // Changing the prefix in en.yml shows that reload rereads the messages file as well as
            // config.yml.
            Files.writeString(en, Files.readString(en).replaceFirst("(?m)^prefix: .*$", "prefix: '<red>Admin</red> | '"));
            edit(dir, "pack.mode", "DISABLED");
            out = server.run("alex /clocator reload", "alex /clocator pack send alex");
            assertTrue(out.contains("[alex] Admin | Configuration reloaded. (1 waypoints cached)"), String.join("\n", out));
            assertTrue(out.contains("[alex] Admin | Resource packs are disabled or not available."), String.join("\n", out));
            // With DISABLED, reload must stop the HTTP host, so the request fails to connect and
            // throws IOException.
            assertThrows(IOException.class, () -> get(url, "GET"));

            edit(dir, "pack.mode", "SELF_HOST");
            // Switching back to SELF_HOST and to vi must bring the host back on the same URL and
            // switch replies to the Vietnamese file.
            edit(dir, "language", "vi");
            out = server.run("alex /clocator reload", "alex /clocator pack send alex");
            assertTrue(out.contains("[alex] CrossLocator » Đã tải lại cấu hình. (1 waypoint trong bộ nhớ)"), String.join("\n", out));
            assertTrue(out.contains("[alex] CrossLocator » Đã gửi resource pack cho alex."), String.join("\n", out));
            assertEquals(200, get(url, "GET").status);
        }
    }

    @Test
    void j21DebugPrintsThePlayersState(@TempDir Path dir) {
        try (TestServer server = TestServer.start(dir, "packetevents")) {
            // bob sets PUBLIC privacy, toggles, vanishes and saves a waypoint. After "wait 25" the
            // debug output must show all of these, including SelfVisible false, and a personal
            // count of 1 against a limit of 5.
            List<String> out = server.run("join alex", "join bob", "alex op", "bob /locator privacy PUBLIC",
                    "bob /locator toggle", "bob vanish on", "bob /wp set a", "wait 25", "alex /clocator debug bob", "alex /clocator debug nobody");
            String text = String.join("\n", out);
            assertTrue(out.contains("[alex] CrossLocator » Debug for bob:"), text);
            assertTrue(out.contains("[alex]   Platform: JAVA_DIALOG | PacketEvents: true"), text);
            assertTrue(out.contains("[alex]   Privacy: PUBLIC | SelfVisible: false | Vanished: true"), text);
            assertTrue(out.contains("[alex]   Personal WPs: 1/5"), text);
            assertTrue(out.contains("[alex] CrossLocator » Player nobody is not online."), text);
        }
    }

    @Test
    void j22GameruleOnAtStartAndReloadExceptDisabledWorldsOrWhenTurnedOff(@TempDir Path dir) throws Exception {
        // The disabled world is configured as "World_Nether" while the world is named
        // world_nether, so the match ignores case. Only that world gets locatorBar=false at start.
        try (TestServer server = TestServer.start(dir, Map.of("privacy.disabled-worlds", List.of("World_Nether")))) {
            assertEquals(List.of("[gamerule world] locatorBar=true", "[gamerule world_nether] locatorBar=false",
                    "[gamerule world_the_end] locatorBar=true"),
                    server.run("gamerule world", "gamerule world_nether", "gamerule world_the_end"));
        }
        // With auto-enable off the gamerule stays false at start. Turning it on and reloading must
        // set it to true without a restart.
        try (TestServer server = TestServer.start(dir, Map.of("privacy.auto-enable-gamerule", false))) {
            assertEquals(List.of("[gamerule world] locatorBar=false"), server.run("gamerule world"));
            edit(dir, "privacy.auto-enable-gamerule", true);
            List<String> out = server.run("console clocator reload", "gamerule world");
            assertEquals("[gamerule world] locatorBar=true", out.get(out.size() - 1), String.join("\n", out));
        }
    }

    /**
     * The accepted units are s, m, h and d, with case and surrounding spaces ignored, and a bare
     * number counts as seconds (90 gives 90 000 ms). An unknown unit, zero, a negative, a
     * fraction, a missing number, a blank or null all give -1.
     */
    @Test
    void durationsParseUnitsAndBareSecondsAndRejectTheRest() {
        assertEquals(30_000L, AdminCommand.parseDurationMillis("30s"));
        assertEquals(600_000L, AdminCommand.parseDurationMillis("10m"));
        assertEquals(7_200_000L, AdminCommand.parseDurationMillis(" 2H "));
        assertEquals(86_400_000L, AdminCommand.parseDurationMillis("1d"));
        assertEquals(90_000L, AdminCommand.parseDurationMillis("90"));
        for (String bad : new String[]{"5w", "0s", "-5m", "1.5h", "m", " ", null}) {
            assertEquals(-1L, AdminCommand.parseDurationMillis(bad), bad);
        }
    }

    @Test
    void packHostServesGetAndHeadOnTheVersionedAndStaticPathsOnly() throws Exception {
        PackHostServer host = new PackHostServer();
        byte[] zip = {1, 2, 3, 4, 5};
        // Port 0 lets the operating system pick a free port, which getBoundPort reports. The
        // hash's first 12 characters, "0123456789ab", form the versioned path.
        host.start("127.0.0.1", 0, zip, "0123456789abcdef0123");
        try {
            String base = "http://127.0.0.1:" + host.getBoundPort();
            assertEquals(base + "/crosslocator-pack-0123456789ab.zip", PackHostServer.buildPublicUrl(" ", host.getBoundPort(), "0123456789abcdef0123"));
            Reply got = get(base + "/crosslocator-pack-0123456789ab.zip", "GET");
            assertEquals(200, got.status);
            // The ETag is the full hash in double quotes, and HEAD on the static path reports the
            // length of the 5-byte zip.
            assertEquals("\"0123456789abcdef0123\"", got.etag);
            assertEquals(5, got.body.length);
            Reply head = get(base + "/crosslocator-pack.zip", "HEAD");
            assertEquals(200, head.status);
            assertEquals(5, head.length);
            assertEquals(404, get(base + "/other.zip", "GET").status);
            assertEquals(405, get(base + "/crosslocator-pack.zip", "POST").status);

            // After updatePack with a null hash, the old versioned name gives 404 and the "latest"
            // path serves the new 1-byte pack.
            host.updatePack(new byte[]{9}, null);
            assertEquals(404, get(base + "/crosslocator-pack-0123456789ab.zip", "GET").status);
            assertEquals(1, get(base + "/crosslocator-pack-latest.zip", "GET").body.length);
        } finally {
            host.stop();
        }
        // After stop, the host reports not running and a bound port of -1.
        assertFalse(host.isRunning());
        assertEquals(-1, host.getBoundPort());
    }

    private record Reply(int status, byte[] body, String etag, long length) {}

    /**
     * Opens a plain HttpURLConnection with the given method. The body is read only on 200, because
     * the stream of an error response throws. The length is -1 when the header is absent.
     */
    private static Reply get(String url, String method) throws IOException {
        HttpURLConnection c = (HttpURLConnection) URI.create(url).toURL().openConnection();
        c.setRequestMethod(method);
        int status = c.getResponseCode();
        byte[] body = status == 200 ? c.getInputStream().readAllBytes() : new byte[0];
        Reply reply = new Reply(status, body, c.getHeaderField("ETag"), c.getContentLengthLong());
        c.disconnect();
        return reply;
    }

    /**
     * Loads config.yml, sets one key to the value (a String, boolean or list), and saves it back
     * for a later reload or a new TestServer to read.
     */
    private static void edit(Path dir, String key, Object value) throws Exception {
        File file = dir.resolve("plugins/CrossLocator/config.yml").toFile();
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set(key, value);
        config.save(file);
    }

    /**
     * Counts the waypoint rows of one scope straight from the SQLite file, apart from the
     * plug-in's own caches. COUNT(*) yields a single row holding the number.
     */
    private static int rows(Path dir, String scope) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("plugins/CrossLocator/crosslocator.db"));
             PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM crosslocator_waypoints WHERE scope = ?")) {
            ps.setString(1, scope);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.getInt(1);
            }
        }
    }
}
