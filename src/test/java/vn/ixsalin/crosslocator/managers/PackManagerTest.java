package vn.ixsalin.crosslocator.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PackManagerTest {

    @Test
    void rebuildIsDeterministicAndHoldsThreeSpritesPerIcon(@TempDir Path dir) throws Exception {
        YamlConfiguration config = new YamlConfiguration();
        config.set("pack.mode", "EXTERNAL_URL");
        PathManager path = new PathManager();
        path.loadFrom(config, null);
        PackManager packs = new PackManager(path, dir.toFile(), null);

        String first = packs.rebuildAll().javaPack().sha1Hex();
        PackManager.BuildSummary second = packs.rebuildAll();
        assertEquals(first, second.javaPack().sha1Hex());
        assertFalse(second.hostServerRunning());

        Set<String> names = new HashSet<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(second.javaPack().zipBytes()))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) names.add(e.getName());
        }
        assertTrue(names.contains("pack.mcmeta"));
        assertFalse(packs.getAvailableIcons().isEmpty());
        for (String id : packs.getAvailableIcons().keySet()) {
            for (int i = 0; i < 3; i++) {
                assertTrue(names.contains("assets/crosslocator/textures/gui/sprites/hud/locator_bar_dot/" + id + "_" + i + ".png"), id);
            }
        }
    }
}
