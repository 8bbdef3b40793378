package vn.ixsalin.crosslocator.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vn.ixsalin.crosslocator.constructors.DeathPointDetail;
import vn.ixsalin.crosslocator.constructors.PlayerPrefsDetail;
import vn.ixsalin.crosslocator.constructors.PrivacyMode;
import vn.ixsalin.crosslocator.constructors.WaypointDetail;
import vn.ixsalin.crosslocator.constructors.WaypointScope;

class DatabaseManagerTest {

    @Test
    void sqliteStoresAndReadsBackWaypointPrefsAndDeathPoint(@TempDir Path dir) {
        UUID owner = UUID.randomUUID();
        DatabaseManager db = DatabaseManager.openSqlite(dir.resolve("data/crosslocator.db").toFile());
        try {
            db.upsertWaypoint(WaypointDetail.builder().id("w1").ownerUuid(owner.toString())
                    .scope(WaypointScope.PERSONAL).name("home").world("world").x(1.5).y(64).z(-3)
                    .colorHex("#FF0000").iconId("house").pinned(true).expiresAt(0).createdAt(10).updatedAt(10).build());
            WaypointDetail wp = db.getWaypointById("w1");
            assertEquals("home", wp.getName());
            assertEquals(-3, wp.getZ());
            assertTrue(wp.isPinned());
            assertEquals(WaypointScope.PERSONAL, wp.getScope());

            PlayerPrefsDetail prefs = PlayerPrefsDetail.defaults(owner, PrivacyMode.RANGE_LIMITED, false, 3, 400);
            db.upsertPlayerPrefs(prefs);
            PlayerPrefsDetail read = db.getPlayerPrefs(owner);
            assertEquals(PrivacyMode.RANGE_LIMITED, read.getPrivacyMode());
            assertFalse(read.isHudEnabled());
            assertEquals(400, read.getReceiveRange());

            db.upsertDeathPoint(DeathPointDetail.builder().playerUuid(owner.toString()).world("world_nether")
                    .x(7).y(8).z(9).diedAt(100).expiresAt(5000).cleared(false).build());
            assertTrue(db.getDeathPoint(owner).isActive(1000));
            assertTrue(db.markDeathPointCleared(owner));
            assertFalse(db.getDeathPoint(owner).isActive(1000));
        } finally {
            db.close();
        }
    }
}
