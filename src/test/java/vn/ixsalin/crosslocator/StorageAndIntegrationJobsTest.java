/*
 * Covers storage and outside services. It tests MySQL persistence across restarts and a failed
 * MySQL login, message-file fallback and user edits, bStats charts, and the update check against a
 * local HTTP server. MySQL cases need a server on the local machine with a passwordless root
 * account. bStats is reached by reflection into its scheduler thread so the charts can be read
 * without anything being sent.
 */
package vn.ixsalin.crosslocator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import vn.ixsalin.crosslocator.functions.UpdateCheckerSystem;
import vn.ixsalin.crosslocator.libs.bstats.MetricsBase;
import vn.ixsalin.crosslocator.libs.bstats.charts.CustomChart;

class StorageAndIntegrationJobsTest {

    /**
     * A separate database that the MySQL test drops and recreates on every run.
     */
    private static final String DB = "crosslocator_j32";

    /**
     * Storage settings for the local MySQL server. The password argument is empty for the working
     * runs and "wrong" for the login failure.
     */
    private static Map<String, Object> mysql(String password) {
        return Map.of("storage.type", "MYSQL", "storage.mysql.host", "127.0.0.1", "storage.mysql.port", 3306,
                "storage.mysql.database", DB, "storage.mysql.username", "root", "storage.mysql.password", password);
    }

    private static boolean has(List<String> lines, String start, String part) {
        return lines.stream().anyMatch(l -> l.startsWith(start) && l.contains(part));
    }

    @Test
    void j32MysqlStoresWaypointsPrefsAndDeathPointsAcrossARestart(@TempDir Path dir) throws Exception {
        // Connects without choosing a database, so the test database can be dropped and created
        // empty before the plug-in starts.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?user=root&password=");
             Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + DB);
            st.execute("CREATE DATABASE " + DB);
        }
        // PlaceholderAPI is loaded so the second run can read placeholders.
        TestServer server = TestServer.start(dir, mysql(""), "PlaceholderAPI");
        try {
            assertTrue(has(server.all(), "[INFO] [CrossLocator] CrossLocator v1.0.0 enabled (MYSQL", ""), String.join("\n", server.all()));
            // Setting "home" a second time, at x 10 with red, replaces the first home. Camp is
            // created and then removed, and the death at x 200 records a death point.
            server.run("join alex", "alex /wp set home", "alex move 10 64 0", "alex /wp set home red",
                    "alex /wp set camp", "alex /wp unpin home", "alex /wp remove camp", "alex /locator privacy PUBLIC",
                    "alex move 200 64 0", "alex die", "alex respawn", "wait 5");
        } finally {
            server.close();
        }
        server = TestServer.start(dir, mysql(""), "PlaceholderAPI");
        try {
            List<String> out = server.run("join alex", "alex /wp list", "alex papi %crosslocator_privacy% %crosslocator_death_distance%");
            String text = String.join("\n", out);
            // After the restart only the unpinned home at x 10 is listed.
            assertTrue(has(out, "[alex]", "(1/5)") && has(out, "[alex]", "☆ home (world 10, 64, 0"), text);
            // Privacy and the death point were read back from MySQL after the restart.
            assertTrue(out.contains("[alex papi] PUBLIC 200m"), text);
        } finally {
            server.close();
        }
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + DB + "?user=root&password=");
             ResultSet rs = c.createStatement().executeQuery("SELECT name, color_hex, pinned, x FROM crosslocator_waypoints")) {
            assertTrue(rs.next());
            // The stored row shows how the values were written: red as #EF4444, unpinned as 0, and
            // x as 10.0.
            assertEquals("home #EF4444 0 10.0", rs.getString(1) + " " + rs.getString(2) + " " + rs.getInt(3) + " " + rs.getDouble(4));
            // Exactly one row, because camp was deleted and the second home replaced the first.
            assertFalse(rs.next());
        }
        // A wrong password fails the start with the driver's error, in seconds, and the host disables the plug-in.
        long begin = System.nanoTime();
        server = TestServer.start(dir, mysql("wrong"));
        try {
            // The failed login must stop the start within 30 seconds.
            assertTrue((System.nanoTime() - begin) / 1_000_000_000L < 30);
            assertTrue(has(server.all(), "[SEVERE] Enabling CrossLocator failed", ""), String.join("\n", server.all()));
            assertTrue(has(server.all(), "Caused by: ", "Access denied for user 'root'"), String.join("\n", server.all()));
            // The host has disabled the plug-in after its enable threw an error.
            assertFalse(Bukkit.getPluginManager().isPluginEnabled("CrossLocator"));
        } finally {
            server.close();
        }
    }

    @Test
    void j33LanguagesFallBackAndEditedMessagesStay(@TempDir Path dir) throws Exception {
        TestServer server = TestServer.start(dir, Map.of("language", "vi"));
        try {
            assertTrue(has(server.run("join alex", "alex /wp set home"), "[alex]", "Đã tạo waypoint home"));
        } finally {
            server.close();
        }
        Path en = dir.resolve("plugins/CrossLocator/messages/en.yml");
        // Edits the English file written by the first start, so the next start must keep the edit.
        Files.writeString(en, Files.readString(en).replace("created</green>", "made here</green>"));
        // "xx" has no message file, so messages fall back to English and show the edited text.
        server = TestServer.start(dir, Map.of("language", "xx"));
        try {
            assertTrue(has(server.run("join alex", "alex /wp set camp"), "[alex]", "Waypoint camp made here"));
        } finally {
            server.close();
        }
        // The start left the edited file in place.
        assertTrue(Files.readString(en).contains("made here</green>"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void j34BstatsStartsWithTheThreeChartsOnlyWhenSwitchedOn(@TempDir Path dir) throws Exception {
        Path bstats = dir.resolve("plugins/bStats/config.yml");
        // With bStats off, a full start and stop writes no bStats config.
        TestServer.start(dir, Map.of("metrics.bstats", false)).close();
        assertFalse(Files.exists(bstats));
        TestServer server = TestServer.start(dir, Map.of("metrics.bstats", true, "pack.mode", "DISABLED",
                "privacy.default-mode", "PUBLIC"));
        try {
            assertTrue(Files.readString(bstats).contains("serverUuid"));
            // The Metrics object lives only in bStats' own scheduler: reach it through its thread,
            // read each chart as bStats would, then shut that scheduler down so nothing is ever sent.
            MetricsBase base = metricsBase();
            List<String> charts = new ArrayList<>();
            // Reads each chart the way bStats builds its request. The first argument is a no-op
            // error handler.
            for (CustomChart chart : (Set<CustomChart>) field(base, MetricsBase.class, "customCharts")) {
                charts.add(chart.getRequestJsonObject((m, t) -> { }, false).toString());
            }
            // Stops the bStats scheduler so no data is sent after the test.
            base.shutdown();
            // The set's order is not fixed, so the JSON strings are sorted before comparing.
            charts.sort(null);
            assertEquals(List.of("{\"chartId\":\"default_privacy\",\"data\":{\"value\":\"PUBLIC\"}}",
                    "{\"chartId\":\"pack_mode\",\"data\":{\"value\":\"DISABLED\"}}",
                    "{\"chartId\":\"storage_type\",\"data\":{\"value\":\"SQLITE\"}}"), charts);
        } finally {
            server.close();
        }
    }

    @SuppressWarnings("unchecked")
    private static MetricsBase metricsBase() throws Exception {
        // Follows the references from the bStats thread to its MetricsBase: the thread's target is
        // a pool worker, whose outer instance is the executor. Each queued FutureTask holds a
        // callable adapter, and the adapter's "task" is the submitted runnable, whose fields may
        // hold the MetricsBase.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!t.getName().equals("bStats-Metrics")) continue;
            Object worker = field(t, Thread.class, "target");
            ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) field(worker, worker.getClass(), "this$0");
            for (Runnable task : executor.getQueue()) {
                Object callable = field(task, FutureTask.class, "callable");
                Object submit = field(callable, callable.getClass(), "task");
                for (Field f : submit.getClass().getDeclaredFields()) {
                    f.setAccessible(true);
                    // The one of the running plug-in; a stopped one's scheduler may still linger.
                    if (f.get(submit) instanceof MetricsBase base
                            && ((Supplier<Boolean>) field(base, MetricsBase.class, "checkServiceEnabledSupplier")).get()) return base;
                }
            }
        }
        // Reached when no bStats thread holds a MetricsBase whose enabled check returns true.
        throw new AssertionError("no bStats scheduler running");
    }

    /**
     * Reads a private field as declared on the given type, which may be a superclass of the
     * object's class.
     */
    private static Object field(Object on, Class<?> type, String name) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(on);
    }

    /** A 127.0.0.1 server answering the version list at /v, counting requests. */
    private static HttpServer versions(AtomicReference<String> answer, AtomicInteger requests) throws Exception {
        // Port 0 lets the system choose a free port, which the caller reads back from getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/v", ex -> {
            requests.incrementAndGet();
            byte[] body = answer.get().getBytes(StandardCharsets.UTF_8);
            // An empty answer gives 404 with length -1, meaning no body, so writing the empty
            // array sends nothing.
            ex.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        return http;
    }

    /** Starts, waits until done says so, then has alex make a waypoint; returns every line. */
    private static List<String> startAndCheck(Path dir, Map<String, Object> settings, BooleanSupplier done) {
        TestServer server = TestServer.start(dir, settings);
        try {
            // Polls for at most 100 waits of two ticks, then goes on even if done never returned
            // true.
            for (int i = 0; i < 100 && !done.getAsBoolean(); i++) server.run("wait 2");
            // Making a waypoint shows the plug-in still works, whatever the update check did.
            server.run("join alex", "alex /wp set home");
            return server.all();
        } finally {
            server.close();
        }
    }

    private static List<String> startAndCheck(Path dir, Map<String, Object> settings, AtomicInteger requests, int expected) {
        return startAndCheck(dir, settings, () -> requests.get() >= expected);
    }

    /**
     * Returns a condition that becomes true once the given milliseconds have passed since this
     * call.
     */
    private static BooleanSupplier after(long millis) {
        long end = System.nanoTime() + millis * 1_000_000L;
        return () -> System.nanoTime() > end;
    }

    @Test
    void j35UpdateCheckLogsNewerOrUpToDateAndStaysQuietOnFailure(@TempDir Path dir) throws Exception {
        AtomicReference<String> answer = new AtomicReference<>("[{\"version_number\":\"1.2.0\"},{\"version_number\":\"1.0.0\"}]");
        AtomicInteger requests = new AtomicInteger();
        HttpServer http = versions(answer, requests);
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/v";
        try {
            // The server lists 1.2.0 and 1.0.0. With 1.0.0 running, the check reports 1.2.0 as
            // newer.
            List<String> out = startAndCheck(dir, Map.of("update-checker.enabled", true, "update-checker.url", url), requests, 1);
            assertTrue(out.contains("[INFO] [CrossLocator] A newer version of CrossLocator is available: 1.2.0 (running 1.0.0)."), String.join("\n", out));
            answer.set("[{\"version_number\":\"1.0.0\"}]");
            out = startAndCheck(dir, Map.of("update-checker.enabled", true, "update-checker.url", url), requests, 2);
            assertTrue(out.contains("[INFO] [CrossLocator] CrossLocator is up to date (1.0.0)."), String.join("\n", out));
            // Two starts with the check on made exactly one request each.
            assertEquals(2, requests.get());
            startAndCheck(dir, Map.of("update-checker.enabled", false, "update-checker.url", url), after(1500));
            // With the check off, 1.5 seconds pass and no request is made.
            assertEquals(2, requests.get());
        } finally {
            http.stop(0);
        }
        int closed;
        // Takes a free port and closes it right away, so nothing listens there and the check's
        // connection fails.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        List<String> out = startAndCheck(dir, Map.of("update-checker.enabled", true, "update-checker.url", "http://127.0.0.1:" + closed + "/v"), after(1500));
        assertQuiet(out);
    }

    private static void assertQuiet(List<String> out) {
        String text = String.join("\n", out);
        // A failed check logs neither result nor a warning or error, and the player's waypoint is
        // still created.
        assertFalse(text.contains("up to date") || text.contains("newer version") || text.contains("[WARNING]") || text.contains("[SEVERE]"), text);
        assertTrue(has(out, "[alex]", "Waypoint home "), text);
    }
}
