package vn.ixsalin.crosslocator;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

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
        return new TestServer(dir, Set.of(with));
    }

    /** Every line printed since the server started. */
    List<String> all() {
        return new ArrayList<>(lines);
    }

    /** Runs the console lines in order and returns what they printed. */
    List<String> run(String... consoleLines) {
        int from = lines.size();
        for (String line : consoleLines) server.run(line);
        return new ArrayList<>(lines.subList(from, lines.size()));
    }

    @Override
    public void close() {
        server.stop();
        Output.unlisten(listener);
    }
}
