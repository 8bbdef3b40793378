/*
 * Serves one in-memory resource pack zip over HTTP and tells online players where to download it.
 * start binds a listener that routes every request to handleRequest, which reads the volatile
 * payload once, so a concurrent updatePack swap never mixes the bytes and hash of two different
 * packs. buildPublicUrl derives the same versioned path as updatePack from a SHA-1, so a URL built
 * with the current hash matches a path the handler accepts. The server and executor fields are
 * guarded by the instance lock, while payload swaps take no lock.
 */
package vn.ixsalin.crosslocator.pack;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.entity.Player;

/**
 * Tiny embedded HTTP server that exposes the generated resource pack zip.
 *
 * <p>Built on the JDK's {@code com.sun.net.httpserver} API.</p>
 */
public class PackHostServer {

    /**
     * Immutable snapshot of the currently-served pack. Held behind a volatile reference so we can
     * hot-swap zip + sha1 + filename atomically without a synchronized block on every HTTP read.
     */
    private record PackPayload(byte[] zipBytes, String sha1Hex, String versionedPath) {}

    /**
     * Null until the first updatePack or start call; while it is null every request is answered
     * with 404.
     */
    private volatile PackPayload payload;
    private HttpServer server;
    private ExecutorService executor;

    /**
     * Boots the embedded HTTP server bound to {@code bindHost:port} and starts serving the supplied
     * pack. If the server is already running, this hot-swaps the payload without rebinding.
     */
    public synchronized void start(String bindHost, int port, byte[] zipBytes, String sha1Hex) throws IOException {
        // The payload is stored before the early return, so calling start again with new bytes
        // swaps the content even when the listener is already bound.
        updatePack(zipBytes, sha1Hex);
        if (this.server != null) {
            return;
        }

        InetSocketAddress addr = new InetSocketAddress(bindHost, port);
        // The second argument is the backlog of pending connections the socket may queue.
        HttpServer httpServer = HttpServer.create(addr, 16);
        httpServer.createContext("/", this::handleRequest);
        // A single daemon worker serves requests one at a time and does not keep the JVM alive on
        // shutdown.
        ExecutorService pool = Executors.newSingleThreadExecutor(runnable -> {
            Thread t = new Thread(runnable, "CrossLocator-PackHTTP");
            t.setDaemon(true);
            return t;
        });
        httpServer.setExecutor(pool);
        httpServer.start();
        // The fields are assigned only after binding succeeds; if create throws, for example
        // because the port is taken, isRunning stays false.
        this.server = httpServer;
        this.executor = pool;
    }

    /**
     * Updates the bytes served at the pack URL without restarting the HTTP listener.
     *
     * <p>Null bytes are served as an empty zip and a null SHA-1 as an empty string. The pack is
     * served under {@code /crosslocator-pack-<shortSha>.zip}, where the short SHA falls back to
     * {@code latest} when no SHA-1 is given.</p>
     */
    public void updatePack(byte[] zipBytes, String sha1Hex) {
        // A 40-character hash keeps its first 12 characters, and a null or blank hash yields
        // /crosslocator-pack-latest.zip.
        String shortSha = shortSha(sha1Hex);
        String versionedPath = "/crosslocator-pack-" + shortSha + ".zip";
        this.payload = new PackPayload(zipBytes != null ? zipBytes : new byte[0],
                sha1Hex == null ? "" : sha1Hex, versionedPath);
    }

    public synchronized boolean isRunning() {
        return this.server != null;
    }

    public synchronized int getBoundPort() {
        // Reads the port actually bound, which differs from the requested one when 0 was passed;
        // returns -1 when not running.
        return this.server != null ? this.server.getAddress().getPort() : -1;
    }

    public synchronized void stop() {
        if (this.server != null) {
            // A delay of 0 stops the listener without waiting for in-flight exchanges to finish.
            this.server.stop(0);
            this.server = null;
        }

        if (this.executor != null) {
            // Both fields are nulled, so a later start binds a fresh listener and thread pool.
            this.executor.shutdownNow();
            this.executor = null;
        }
    }

    /**
     * Builds the public URL the client should fetch from.
     *
     * <p>The path is versioned by short SHA: {@code /crosslocator-pack-<shortSha>.zip}. A blank
     * host falls back to {@code 127.0.0.1}.</p>
     */
    public static String buildPublicUrl(String publicHost, int port, String sha1Hex) {
        // The port is not validated; the path matches updatePack's only when the same sha1Hex is
        // given to both.
        String host = publicHost == null || publicHost.isBlank() ? "127.0.0.1" : publicHost.trim();
        return "http://" + host + ":" + port + "/crosslocator-pack-" + shortSha(sha1Hex) + ".zip";
    }

    /**
     * Instructs an online client to download the resource pack; offline or null players are ignored.
     */
    public static void dispatchToPlayer(Player player, UUID packUuid, String url, byte[] sha1Bytes, String prompt, boolean required) {
        if (player == null || !player.isOnline()) {
            return;
        }
        player.addResourcePack(packUuid, url, sha1Bytes, prompt, required);
    }

    private void handleRequest(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            // Any other method gets 405, and a length of -1 means the response has no body.
            if (!"GET".equalsIgnoreCase(method) && !"HEAD".equalsIgnoreCase(method)) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }

            // Reading the volatile once means the path check, headers and body all come from one
            // snapshot.
            PackPayload current = this.payload;
            String requestPath = exchange.getRequestURI().getPath();
            // Serve both the versioned path issued by ``buildPublicUrl`` and the static path.
            if (current == null
                    || (!"/crosslocator-pack.zip".equals(requestPath)
                        && !current.versionedPath().equals(requestPath))) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }

            byte[] bytes = current.zipBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            // Allow caches to hold the file for an hour.
            exchange.getResponseHeaders().set("Cache-Control", "public, max-age=3600");
            // The ETag is only sent when a hash is known, and it is quoted as HTTP requires.
            if (!current.sha1Hex().isEmpty()) {
                exchange.getResponseHeaders().set("ETag", "\"" + current.sha1Hex() + "\"");
            }

            if ("HEAD".equalsIgnoreCase(method)) {
                // HEAD advertises the zip size by hand, because the -1 below sends headers with no
                // body.
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
                exchange.sendResponseHeaders(200, -1);
                return;
            }

            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        } finally {
            // Runs on every path, including 404, 405 and write failures, so no exchange is left
            // open.
            exchange.close();
        }
    }

    private static String shortSha(String sha1Hex) {
        if (sha1Hex == null || sha1Hex.isBlank()) {
            return "latest";
        }
        // Hashes of 12 characters or fewer are returned unchanged.
        return sha1Hex.length() <= 12 ? sha1Hex : sha1Hex.substring(0, 12);
    }
}
