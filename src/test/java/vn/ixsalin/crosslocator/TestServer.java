package vn.ixsalin.crosslocator;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

import standin.Output;
import standin.StandInServer;

/**
 * The in-process stand-in server with the plug-in loaded from the test class path, as the host
 * loads it; run feeds console lines and returns what they printed.
 */
final class TestServer implements AutoCloseable {

    private final List<String> lines = new CopyOnWriteArrayList<>();
    private final Consumer<String> listener = lines::add;
    private final StandInServer server;

    private TestServer(Path dir, Set<String> with) {
        Output.listen(listener);
        server = StandInServer.start(dir, with, true);
    }

    static TestServer start(Path dir, String... with) {
        return start(dir, Map.of(), with);
    }

    /**
     * Writes the shipped config.yml with these settings into the data folder first; the pack host
     * binds 127.0.0.1 on a free port, and the update check and bStats stay off unless the settings
     * say else.
     */
    static TestServer start(Path dir, Map<String, Object> settings, String... with) {
        try (Reader reader = new InputStreamReader(TestServer.class.getResourceAsStream("/config.yml"), StandardCharsets.UTF_8);
             ServerSocket free = new ServerSocket(0)) {
            Map<String, Object> all = new LinkedHashMap<>();
            all.put("pack.self-host.bind-host", "127.0.0.1");
            all.put("pack.self-host.port", free.getLocalPort());
            all.put("update-checker.enabled", false);
            all.put("metrics.bstats", false);
            all.putAll(settings);
            YamlConfiguration config = YamlConfiguration.loadConfiguration(reader);
            all.forEach(config::set);
            config.save(dir.resolve("plugins/CrossLocator/config.yml").toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new TestServer(dir, Set.of(with));
    }

    /** Every line printed since the server started. */
    List<String> all() {
        return new ArrayList<>(lines);
    }

    /**
     * Runs the console lines in order and returns what they printed; after a join it ticks until
     * the plug-in has loaded that player (their privacy snapshot is there).
     */
    List<String> run(String... consoleLines) {
        int from = lines.size();
        for (String line : consoleLines) {
            server.run(line);
            if (!line.startsWith("join ")) continue;
            CrossLocator plugin = CrossLocator.getInstance();
            UUID uuid = Bukkit.getPlayerExact(line.split(" ")[1]).getUniqueId();
            for (int i = 0; i < 200 && plugin.isEnabled() && plugin.getPrivacySystem().getSnapshot(uuid) == null; i++) server.run("wait 1");
        }
        return new ArrayList<>(lines.subList(from, lines.size()));
    }

    @Override
    public void close() {
        server.stop();
        Output.unlisten(listener);
    }
}
