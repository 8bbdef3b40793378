/*
 * Checks once, off the server thread, whether a newer release exists. checkNow does nothing when
 * update-checker.enabled is off; otherwise it fetches the JSON array at update-checker.url, whose
 * first entry is the newest release and carries version_number, and compares that with the
 * running version part by part as numbers. The result is one log line; a failed request is
 * logged at FINE only and never affects the plugin.
 */
package vn.ixsalin.crosslocator.functions;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vn.ixsalin.crosslocator.managers.PathManager;

/**
 * Kiểm tra phiên bản mới (chạy async, lỗi chỉ ghi log FINE).
 */
public class UpdateCheckerSystem {

    private static final Duration TIMEOUT = Duration.ofSeconds(5);
    private static final Pattern LEADING_DIGITS = Pattern.compile("\\d+");

    private final PathManager pathManager;
    private final SchedulerSystem schedulerSystem;
    private final String currentVersion;
    private final Logger logger;

    public UpdateCheckerSystem(PathManager pathManager, SchedulerSystem schedulerSystem, String currentVersion, Logger logger) {
        this.pathManager = pathManager;
        this.schedulerSystem = schedulerSystem;
        this.currentVersion = currentVersion;
        this.logger = logger;
    }

    /** Chạy một lần kiểm tra trên async scheduler nếu được bật trong config. */
    public void checkNow() {
        if (!pathManager.isUpdateCheckerEnabled()) return;
        String url = pathManager.getUpdateCheckerUrl();
        schedulerSystem.runAsync(() -> {
            try {
                String latest = fetchLatestVersion(url);
                if (compareVersions(latest, currentVersion) > 0) {
                    logger.info("A newer version of CrossLocator is available: " + latest
                            + " (running " + currentVersion + ").");
                } else {
                    logger.info("CrossLocator is up to date (" + currentVersion + ").");
                }
            } catch (Exception e) {
                logger.log(Level.FINE, "Update check failed", e);
            }
        });
    }

    private static String fetchLatestVersion(String url) throws Exception {
        HttpClient client = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
        HttpRequest request = HttpRequest.newBuilder(URI.create(url.trim())).timeout(TIMEOUT).GET().build();
        HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new IllegalStateException("HTTP " + response.statusCode() + " from " + url);
        }
        // Newest first, so the first entry decides; an empty array throws and is logged at FINE.
        JsonArray versions = JsonParser.parseString(response.body()).getAsJsonArray();
        return versions.get(0).getAsJsonObject().get("version_number").getAsString();
    }

    /**
     * Compares dot-separated parts as numbers, a missing part or one without leading digits
     * counting as 0, so "1.10.0" is newer than "1.9" and "1.0" equals "1.0.0".
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int c = Long.compare(part(pa, i), part(pb, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static long part(String[] parts, int index) {
        if (index >= parts.length) return 0L;
        Matcher m = LEADING_DIGITS.matcher(parts[index]);
        return m.lookingAt() ? Long.parseLong(m.group()) : 0L;
    }
}
