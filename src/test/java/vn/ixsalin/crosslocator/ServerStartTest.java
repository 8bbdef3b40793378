/*
 * Checks a full start and stop of the plug-in with default settings: SQLite storage, the generated
 * config, message, database and pack files, a few player commands, and the clean-shutdown log
 * line.
 */
package vn.ixsalin.crosslocator;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerStartTest {

    @Test
    void startsWritesItsFilesRunsTheCommandsAndStopsCleanly(@TempDir Path dir) {
        TestServer server = TestServer.start(dir);
        try {
            // With no storage setting the plug-in reports SQLite in its enable line.
            assertTrue(server.all().stream().anyMatch(l -> l.startsWith("[INFO] [CrossLocator] CrossLocator v1.0.0 enabled (SQLITE")),
                    String.join("\n", server.all()));
            Path data = dir.resolve("plugins/CrossLocator");
            for (String file : List.of("config.yml", "messages/en.yml", "messages/vi.yml", "crosslocator.db",
                    "pack/CrossLocator-JavaPack.zip", "pack/CrossLocator-BedrockPack.mcpack")) {
                assertTrue(Files.isRegularFile(data.resolve(file)), file);
            }
            // Op is needed for the /clocator global command.
            List<String> out = server.run("join alex", "alex op", "alex /wp set home", "alex /wp list",
                    "alex /locator privacy PUBLIC", "alex /clocator global list");
            String text = String.join("\n", out);
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[alex]") && l.contains("home")), text);
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[alex]") && l.contains("PUBLIC")), text);
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[alex]") && l.contains("Global")), text);
        } finally {
            server.close();
        }
        // Checked after close, because the disable line is printed while stopping. all() still
        // returns every line collected before close.
        assertTrue(server.all().contains("[INFO] [CrossLocator] CrossLocator disabled cleanly."));
    }
}
