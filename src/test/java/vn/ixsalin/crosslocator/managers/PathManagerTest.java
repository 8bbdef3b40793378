package vn.ixsalin.crosslocator.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class PathManagerTest {

    @Test
    void shippedConfigGivesTheFieldDefaults() throws Exception {
        PathManager defaults = new PathManager();
        PathManager loaded = new PathManager();
        try (Reader reader = new InputStreamReader(getClass().getResourceAsStream("/config.yml"), StandardCharsets.UTF_8)) {
            loaded.loadFrom(YamlConfiguration.loadConfiguration(reader), null);
        }
        for (Field field : PathManager.class.getDeclaredFields()) {
            if (field.getName().equals("messagesConfig")) continue;
            field.setAccessible(true);
            assertEquals(field.get(defaults), field.get(loaded), field.getName());
        }
    }
}
