/*
 * Checks that building the Java pack twice from the same EXTERNAL_URL config gives the same SHA-1
 * hex, so an unchanged icon set keeps the pack's hash stable. It also checks that the summary
 * reports no host server running in that mode.
 */
package vn.ixsalin.crosslocator.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PackManagerTest {

    @Test
    void rebuildingTheSameIconsGivesTheSameSha1(@TempDir Path dir) throws Exception {
        YamlConfiguration config = new YamlConfiguration();
        config.set("pack.mode", "EXTERNAL_URL");
        PathManager path = new PathManager();
        path.loadFrom(config, null);
        PackManager packs = new PackManager(path, dir.toFile(), null);

        String first = packs.rebuildAll().javaPack().sha1Hex();
        PackManager.BuildSummary second = packs.rebuildAll();
        assertEquals(first, second.javaPack().sha1Hex());
        assertFalse(second.hostServerRunning());
    }
}
