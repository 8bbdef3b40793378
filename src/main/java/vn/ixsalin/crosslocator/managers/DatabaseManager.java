/*
 * Stores and reads a locator plugin's waypoints, per-player preferences and last death points in
 * either MySQL or an SQLite file, behind a HikariCP connection pool. The static factories pick the
 * backend and build the pool, and the private constructor creates the three tables before any
 * other call can run. Each public method borrows one pooled connection, runs a single
 * parameterized statement, and returns the connection in try-with-resources. The stored type
 * string chooses between MySQL and SQLite upsert syntax. Result rows become detail objects through
 * the private mappers at the end of the class.
 */
package vn.ixsalin.crosslocator.managers;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Getter;

import vn.ixsalin.crosslocator.constructors.DeathPointDetail;
import vn.ixsalin.crosslocator.constructors.PlayerPrefsDetail;
import vn.ixsalin.crosslocator.constructors.PrivacyMode;
import vn.ixsalin.crosslocator.constructors.WaypointDetail;
import vn.ixsalin.crosslocator.constructors.WaypointScope;
import vn.ixsalin.crosslocator.libs.hikari.HikariConfig;
import vn.ixsalin.crosslocator.libs.hikari.HikariDataSource;

/**
 * Every public query wraps SQLException in an unchecked IllegalStateException, so callers never
 * handle checked database errors but must expect runtime failures on any call. Lookups of a single
 * row return null when nothing matches.
 */
public class DatabaseManager {

    /**
     * Owned by this instance and shut down by close(); every method draws its connections from it.
     */
    @Getter
    private final HikariDataSource dataSource;
    /**
     * Either "MYSQL" or "SQLITE", set only by the two factories; any value other than MYSQL,
     * compared case-insensitively, selects the SQLite upsert dialect.
     */
    @Getter
    private final String type;

    /**
     * Private, so instances come only from open or openSqlite. Calling initSchema here means the
     * tables exist before the manager is handed out; if that fails, the pool is closed before the
     * error is rethrown.
     */
    private DatabaseManager(HikariDataSource dataSource, String type) {
        this.dataSource = dataSource;
        this.type = type;
        try {
            initSchema();
        } catch (IllegalStateException e) {
            dataSource.close();
            throw e;
        }
    }

    /**
     * Uses MySQL only when the configured storage type equals "MYSQL", ignoring case. Any other
     * value, including a misspelled one, falls through to an SQLite file inside dataFolder.
     */
    public static DatabaseManager open(PathManager path, File dataFolder) {
        if ("MYSQL".equalsIgnoreCase(path.getStorageType())) {
            HikariConfig cfg = new HikariConfig();
            cfg.setPoolName("CrossLocator-MySQL");
            // The useSSL value is the boolean from config, written as "true" or "false". Host,
            // port and database name go into the URL unescaped.
            cfg.setJdbcUrl("jdbc:mysql://" + path.getMysqlHost() + ":" + path.getMysqlPort()
                    + "/" + path.getMysqlDatabase() + "?useSSL=" + path.isMysqlUseSsl() + "&autoReconnect=true");
            cfg.setUsername(path.getMysqlUsername());
            cfg.setPassword(path.getMysqlPassword());
            cfg.setMaximumPoolSize(path.getMysqlPoolSize());
            // Keeps two idle connections ready. With a 10 000 ms connection timeout, a caller
            // waiting on an exhausted pool gets an SQLException after ten seconds, which the
            // methods below rethrow as IllegalStateException.
            cfg.setMinimumIdle(2);
            cfg.setConnectionTimeout(10_000L);
            return new DatabaseManager(new HikariDataSource(cfg), "MYSQL");
        }
        // Default: SQLite file inside the data folder
        if (!dataFolder.exists()) dataFolder.mkdirs();
        // The configured file name is resolved relative to the data folder, so a value like
        // "data.db" lands directly inside it.
        File dbFile = new File(dataFolder, path.getSqliteFile());
        return openSqlite(dbFile);
    }

    /**
     * Public so a caller can point at an explicit database file. It creates missing parent folders
     * first, because the driver cannot create a file in a folder that does not exist.
     */
    public static DatabaseManager openSqlite(File dbFile) {
        File parent = dbFile.getParentFile();
        // getParentFile returns null for a bare relative name such as "x.db", and the null check
        // avoids calling mkdirs in that case.
        if (parent != null && !parent.exists()) parent.mkdirs();
        HikariConfig cfg = new HikariConfig();
        cfg.setPoolName("CrossLocator-SQLite");
        cfg.setDriverClassName("org.sqlite.JDBC");
        cfg.setJdbcUrl("jdbc:sqlite:" + dbFile.getAbsolutePath());
        // A single pooled connection serializes every SQLite access in this process. Concurrent
        // callers queue in Hikari for up to the 10 s timeout instead of hitting SQLite lock
        // contention.
        cfg.setMaximumPoolSize(1);
        // Sent on each new connection: write-ahead logging, relaxed fsync, and a 5000 ms busy wait
        // before the driver reports the database as locked.
        cfg.setConnectionInitSql("PRAGMA journal_mode=WAL; PRAGMA synchronous=NORMAL; PRAGMA busy_timeout=5000;");
        cfg.setConnectionTimeout(10_000L);
        return new DatabaseManager(new HikariDataSource(cfg), "SQLITE");
    }

    /**
     * Idempotent thanks to IF NOT EXISTS, so it runs on every start. It only creates tables and
     * never alters existing ones, so a new column added here will not reach databases created
     * earlier.
     */
    private void initSchema() {
        try (Connection conn = dataSource.getConnection();
             Statement stmt = conn.createStatement()) {

            // The column types are common to MySQL and SQLite so one DDL string serves both.
            // Booleans are stored as INT 0/1, and timestamps as BIGINT, which matches the long
            // values bound below.
            stmt.execute("CREATE TABLE IF NOT EXISTS crosslocator_waypoints (\n" +
                    "    id VARCHAR(36) PRIMARY KEY,\n" +
                    "    owner_uuid VARCHAR(36),\n" +
                    "    scope VARCHAR(16) NOT NULL,\n" +
                    "    name VARCHAR(64) NOT NULL,\n" +
                    "    world VARCHAR(64) NOT NULL,\n" +
                    "    x DOUBLE NOT NULL,\n" +
                    "    y DOUBLE NOT NULL,\n" +
                    "    z DOUBLE NOT NULL,\n" +
                    "    color_hex VARCHAR(7) NOT NULL,\n" +
                    "    icon_id VARCHAR(32) NOT NULL,\n" +
                    "    pinned INT NOT NULL DEFAULT 1,\n" +
                    "    expires_at BIGINT NOT NULL DEFAULT 0,\n" +
                    "    created_at BIGINT NOT NULL,\n" +
                    "    updated_at BIGINT NOT NULL\n" +
                    ")\n");

            // One row per player, keyed by UUID text. The column defaults apply only to inserts
            // that omit a column, and upsertPlayerPrefs always supplies every column.
            stmt.execute("CREATE TABLE IF NOT EXISTS crosslocator_player_prefs (\n" +
                    "    player_uuid VARCHAR(36) PRIMARY KEY,\n" +
                    "    privacy_mode VARCHAR(16) NOT NULL,\n" +
                    "    self_visible INT NOT NULL DEFAULT 1,\n" +
                    "    hud_enabled INT NOT NULL DEFAULT 1,\n" +
                    "    max_pinned INT NOT NULL DEFAULT 8,\n" +
                    "    show_death INT NOT NULL DEFAULT 1,\n" +
                    "    show_bed INT NOT NULL DEFAULT 1,\n" +
                    "    show_global INT NOT NULL DEFAULT 1,\n" +
                    "    receive_range INT NOT NULL DEFAULT 250,\n" +
                    "    updated_at BIGINT NOT NULL\n" +
                    ")\n");

            // Keyed by player UUID, so a player has at most one death point; a newer death
            // replaces the old row through upsertDeathPoint.
            stmt.execute("CREATE TABLE IF NOT EXISTS crosslocator_death_points (\n" +
                    "    player_uuid VARCHAR(36) PRIMARY KEY,\n" +
                    "    world VARCHAR(64) NOT NULL,\n" +
                    "    x DOUBLE NOT NULL,\n" +
                    "    y DOUBLE NOT NULL,\n" +
                    "    z DOUBLE NOT NULL,\n" +
                    "    died_at BIGINT NOT NULL,\n" +
                    "    expires_at BIGINT NOT NULL,\n" +
                    "    cleared INT NOT NULL DEFAULT 0\n" +
                    ")\n");

            // Supports the owner lookups and the owner-plus-scope count, which filter on
            // owner_uuid, optionally with scope.
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_cl_wp_owner_scope ON crosslocator_waypoints(owner_uuid, scope)");
            // Supports scope listings and expiry filters. The active and expired queries filter on
            // expires_at alone, without scope.
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_cl_wp_scope_exp ON crosslocator_waypoints(scope, expires_at)");

        } catch (SQLException e) {
            // A schema failure aborts construction, so no half-initialized manager is returned.
            throw new IllegalStateException("Failed to initialize CrossLocator database schema", e);
        }
    }

    /**
     * Inserts a new row or, when the id already exists, overwrites every column except id and
     * created_at, so the original creation time survives edits.
     */
    public void upsertWaypoint(WaypointDetail wp) {
        // MySQL uses ON DUPLICATE KEY with VALUES(), and SQLite uses ON CONFLICT with excluded.
        // Both update the same column list so the two backends behave alike.
        String sql = "MYSQL".equalsIgnoreCase(type)
                ? "INSERT INTO crosslocator_waypoints\n" +
                "(id, owner_uuid, scope, name, world, x, y, z, color_hex, icon_id, pinned, expires_at, created_at, updated_at)\n" +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)\n" +
                "ON DUPLICATE KEY UPDATE\n" +
                "  owner_uuid = VALUES(owner_uuid),\n" +
                "  scope = VALUES(scope),\n" +
                "  name = VALUES(name),\n" +
                "  world = VALUES(world),\n" +
                "  x = VALUES(x),\n" +
                "  y = VALUES(y),\n" +
                "  z = VALUES(z),\n" +
                "  color_hex = VALUES(color_hex),\n" +
                "  icon_id = VALUES(icon_id),\n" +
                "  pinned = VALUES(pinned),\n" +
                "  expires_at = VALUES(expires_at),\n" +
                "  updated_at = VALUES(updated_at)\n"
                : "INSERT INTO crosslocator_waypoints\n" +
                "(id, owner_uuid, scope, name, world, x, y, z, color_hex, icon_id, pinned, expires_at, created_at, updated_at)\n" +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)\n" +
                "ON CONFLICT(id) DO UPDATE SET\n" +
                "  owner_uuid = excluded.owner_uuid,\n" +
                "  scope = excluded.scope,\n" +
                "  name = excluded.name,\n" +
                "  world = excluded.world,\n" +
                "  x = excluded.x,\n" +
                "  y = excluded.y,\n" +
                "  z = excluded.z,\n" +
                "  color_hex = excluded.color_hex,\n" +
                "  icon_id = excluded.icon_id,\n" +
                "  pinned = excluded.pinned,\n" +
                "  expires_at = excluded.expires_at,\n" +
                "  updated_at = excluded.updated_at\n";

        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, wp.getId());
            ps.setString(2, wp.getOwnerUuid());
            // The scope is stored as the enum constant's name; mapWaypoint parses it back with
            // PERSONAL as the fallback.
            ps.setString(3, wp.getScope().name());
            ps.setString(4, wp.getName());
            ps.setString(5, wp.getWorld());
            ps.setDouble(6, wp.getX());
            ps.setDouble(7, wp.getY());
            ps.setDouble(8, wp.getZ());
            ps.setString(9, wp.getColorHex());
            ps.setString(10, wp.getIconId());
            // Booleans become 1 or 0 here, and mapWaypoint treats only 1 as true.
            ps.setInt(11, wp.isPinned() ? 1 : 0);
            // An expiry of 0 or below means the waypoint never expires; see getAllActiveWaypoints
            // and deleteExpiredWaypoints.
            ps.setLong(12, wp.getExpiresAt());
            ps.setLong(13, wp.getCreatedAt());
            ps.setLong(14, wp.getUpdatedAt());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to upsert waypoint " + wp.getId(), e);
        }
    }

    /**
     * Returns the mapped row for the primary key, or null when none exists. The nested try blocks
     * close the result set, then the statement, then the connection.
     */
    public WaypointDetail getWaypointById(String id) {
        String sql = "SELECT * FROM crosslocator_waypoints WHERE id = ?";
        try (Connection conn = dataSource.getConnection()) {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, id);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) return mapWaypoint(rs);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to query waypoint " + id, e);
        }
        // Reached only when the query returned no row.
        return null;
    }

    /**
     * Lists every scope for the owner, oldest first. It returns an empty list, never null, when
     * the owner has none.
     */
    public List<WaypointDetail> getWaypointsByOwner(UUID ownerUuid) {
        String sql = "SELECT * FROM crosslocator_waypoints WHERE owner_uuid = ? ORDER BY created_at ASC";
        List<WaypointDetail> result = new ArrayList<>();
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, ownerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) result.add(mapWaypoint(rs));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to query waypoints for " + ownerUuid, e);
        }
        return result;
    }

    /**
     * Lists all waypoints of one scope across all owners, oldest first, matching on the enum name
     * written by upsertWaypoint.
     */
    public List<WaypointDetail> getWaypointsByScope(WaypointScope scope) {
        String sql = "SELECT * FROM crosslocator_waypoints WHERE scope = ? ORDER BY created_at ASC";
        List<WaypointDetail> result = new ArrayList<>();
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, scope.name());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) result.add(mapWaypoint(rs));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to query waypoints for scope " + scope, e);
        }
        return result;
    }

    /**
     * Finds an owner's waypoint by name regardless of letter case, so "Base" matches a stored
     * "base".
     */
    public WaypointDetail getWaypointByOwnerAndName(UUID ownerUuid, String name) {
        // With no ORDER BY, if several rows share a name differing only in case, which one LIMIT 1
        // returns is up to the database.
        String sql = "SELECT * FROM crosslocator_waypoints WHERE owner_uuid = ? AND LOWER(name) = LOWER(?) LIMIT 1";
        try (Connection conn = dataSource.getConnection()) {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, ownerUuid.toString());
                ps.setString(2, name);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) return mapWaypoint(rs);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to query waypoint by owner and name", e);
        }
        return null;
    }

    /**
     * Active means never-expiring or not yet expired. With nowMillis = 1000: expires_at 0 is kept,
     * 1500 is kept, and 1000 or 500 is dropped.
     */
    public List<WaypointDetail> getAllActiveWaypoints(long nowMillis) {
        // The strict > pairs with the <= in deleteExpiredWaypoints, so a row expiring exactly at
        // nowMillis counts as expired in both queries.
        String sql = "SELECT * FROM crosslocator_waypoints WHERE expires_at <= 0 OR expires_at > ? ORDER BY created_at ASC";
        List<WaypointDetail> result = new ArrayList<>();
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setLong(1, nowMillis);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) result.add(mapWaypoint(rs));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to query active waypoints", e);
        }
        return result;
    }

    /**
     * Counts one owner's waypoints in one scope, using the owner and scope index.
     */
    public int countWaypointsByOwnerAndScope(UUID ownerUuid, WaypointScope scope) {
        String sql = "SELECT COUNT(*) FROM crosslocator_waypoints WHERE owner_uuid = ? AND scope = ?";
        try (Connection conn = dataSource.getConnection()) {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, ownerUuid.toString());
                ps.setString(2, scope.name());
                try (ResultSet rs = ps.executeQuery()) {
                    // COUNT(*) always yields one row, so this return is the normal path.
                    if (rs.next()) return rs.getInt(1);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to count waypoints", e);
        }
        // Fallback only if the driver returns no row at all.
        return 0;
    }

    /**
     * Changes only the pinned flag and bumps updated_at. It returns false when no waypoint has
     * that id.
     */
    public boolean setWaypointPinned(String id, boolean pinned) {
        String sql = "UPDATE crosslocator_waypoints SET pinned = ?, updated_at = ? WHERE id = ?";
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, pinned ? 1 : 0);
            // The timestamp comes from the server clock here, not from the caller, unlike
            // upsertWaypoint, which stores whatever updatedAt the detail carries.
            ps.setLong(2, System.currentTimeMillis());
            ps.setString(3, id);
            // executeUpdate returns the affected-row count, and at most one row matches a primary
            // key.
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to update pinned state for waypoint " + id, e);
        }
    }

    /**
     * Returns true only when a row with that id existed and was removed.
     */
    public boolean deleteWaypoint(String id) {
        String sql = "DELETE FROM crosslocator_waypoints WHERE id = ?";
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, id);
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to delete waypoint " + id, e);
        }
    }

    /**
     * Returns how many rows were removed. With nowMillis = 1000, rows with expires_at 500 or 1000
     * go, while 0 (never expires) and 1500 stay.
     */
    public int deleteExpiredWaypoints(long nowMillis) {
        // The expires_at > 0 guard keeps permanent waypoints out of the cleanup.
        String sql = "DELETE FROM crosslocator_waypoints WHERE expires_at > 0 AND expires_at <= ?";
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setLong(1, nowMillis);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to delete expired waypoints", e);
        }
    }

    /**
     * Writes every preference column. An existing row for the player is fully overwritten, so
     * callers must pass complete preferences and not only the field that changed.
     */
    public void upsertPlayerPrefs(PlayerPrefsDetail prefs) {
        String sql = "MYSQL".equalsIgnoreCase(type)
                ? "INSERT INTO crosslocator_player_prefs\n" +
                "(player_uuid, privacy_mode, self_visible, hud_enabled, max_pinned, show_death, show_bed, show_global, receive_range, updated_at)\n" +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)\n" +
                "ON DUPLICATE KEY UPDATE\n" +
                "  privacy_mode = VALUES(privacy_mode),\n" +
                "  self_visible = VALUES(self_visible),\n" +
                "  hud_enabled = VALUES(hud_enabled),\n" +
                "  max_pinned = VALUES(max_pinned),\n" +
                "  show_death = VALUES(show_death),\n" +
                "  show_bed = VALUES(show_bed),\n" +
                "  show_global = VALUES(show_global),\n" +
                "  receive_range = VALUES(receive_range),\n" +
                "  updated_at = VALUES(updated_at)\n"
                : "INSERT INTO crosslocator_player_prefs\n" +
                "(player_uuid, privacy_mode, self_visible, hud_enabled, max_pinned, show_death, show_bed, show_global, receive_range, updated_at)\n" +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)\n" +
                "ON CONFLICT(player_uuid) DO UPDATE SET\n" +
                "  privacy_mode = excluded.privacy_mode,\n" +
                "  self_visible = excluded.self_visible,\n" +
                "  hud_enabled = excluded.hud_enabled,\n" +
                "  max_pinned = excluded.max_pinned,\n" +
                "  show_death = excluded.show_death,\n" +
                "  show_bed = excluded.show_bed,\n" +
                "  show_global = excluded.show_global,\n" +
                "  receive_range = excluded.receive_range,\n" +
                "  updated_at = excluded.updated_at\n";

        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, prefs.getPlayerUuid());
            // The privacy mode is stored by enum name, and mapPlayerPrefs reads it back with
            // TEAM_ONLY as the fallback.
            ps.setString(2, prefs.getPrivacyMode().name());
            ps.setInt(3, prefs.isSelfVisible() ? 1 : 0);
            ps.setInt(4, prefs.isHudEnabled() ? 1 : 0);
            ps.setInt(5, prefs.getMaxPinned());
            ps.setInt(6, prefs.isShowDeath() ? 1 : 0);
            ps.setInt(7, prefs.isShowBed() ? 1 : 0);
            ps.setInt(8, prefs.isShowGlobal() ? 1 : 0);
            ps.setInt(9, prefs.getReceiveRange());
            ps.setLong(10, prefs.getUpdatedAt());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to upsert player prefs for " + prefs.getPlayerUuid(), e);
        }
    }

    /**
     * Returns null when the player has never saved preferences, leaving defaults to the caller.
     */
    public PlayerPrefsDetail getPlayerPrefs(UUID playerUuid) {
        String sql = "SELECT * FROM crosslocator_player_prefs WHERE player_uuid = ?";
        try (Connection conn = dataSource.getConnection()) {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, playerUuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) return mapPlayerPrefs(rs);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to query player prefs for " + playerUuid, e);
        }
        return null;
    }

    /**
     * Replaces the player's single death point. The cleared flag also comes from dp, so recording
     * a new death with cleared false makes a previously cleared point visible again.
     */
    public void upsertDeathPoint(DeathPointDetail dp) {
        String sql = "MYSQL".equalsIgnoreCase(type)
                ? "INSERT INTO crosslocator_death_points\n" +
                "(player_uuid, world, x, y, z, died_at, expires_at, cleared)\n" +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?)\n" +
                "ON DUPLICATE KEY UPDATE\n" +
                "  world = VALUES(world),\n" +
                "  x = VALUES(x),\n" +
                "  y = VALUES(y),\n" +
                "  z = VALUES(z),\n" +
                "  died_at = VALUES(died_at),\n" +
                "  expires_at = VALUES(expires_at),\n" +
                "  cleared = VALUES(cleared)\n"
                : "INSERT INTO crosslocator_death_points\n" +
                "(player_uuid, world, x, y, z, died_at, expires_at, cleared)\n" +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?)\n" +
                "ON CONFLICT(player_uuid) DO UPDATE SET\n" +
                "  world = excluded.world,\n" +
                "  x = excluded.x,\n" +
                "  y = excluded.y,\n" +
                "  z = excluded.z,\n" +
                "  died_at = excluded.died_at,\n" +
                "  expires_at = excluded.expires_at,\n" +
                "  cleared = excluded.cleared\n";

        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, dp.getPlayerUuid());
            ps.setString(2, dp.getWorld());
            ps.setDouble(3, dp.getX());
            ps.setDouble(4, dp.getY());
            ps.setDouble(5, dp.getZ());
            ps.setLong(6, dp.getDiedAt());
            ps.setLong(7, dp.getExpiresAt());
            // A row written with cleared = 1 is removed by the next deleteExpiredDeathPoints.
            ps.setInt(8, dp.isCleared() ? 1 : 0);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to upsert death point for " + dp.getPlayerUuid(), e);
        }
    }

    /**
     * Returns the stored point even if it is cleared or past expires_at, so callers must check
     * both fields themselves.
     */
    public DeathPointDetail getDeathPoint(UUID playerUuid) {
        String sql = "SELECT * FROM crosslocator_death_points WHERE player_uuid = ?";
        try (Connection conn = dataSource.getConnection()) {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, playerUuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) return mapDeathPoint(rs);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to query death point for " + playerUuid, e);
        }
        return null;
    }

    /**
     * Returns false both when the player has no death point and when it is already cleared. The
     * cleared = 0 condition makes a repeat call report no change.
     */
    public boolean markDeathPointCleared(UUID playerUuid) {
        String sql = "UPDATE crosslocator_death_points SET cleared = 1 WHERE player_uuid = ? AND cleared = 0";
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, playerUuid.toString());
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to clear death point for " + playerUuid, e);
        }
    }

    /**
     * Removes cleared points outright and expired ones by time; an expires_at of 0 or below never
     * expires by time.
     */
    public int deleteExpiredDeathPoints(long nowMillis) {
        // With nowMillis = 1000: cleared = 1 is always deleted, expires_at 800 is deleted, and
        // expires_at 0 or 1200 with cleared = 0 is kept.
        String sql = "DELETE FROM crosslocator_death_points WHERE cleared = 1 OR (expires_at > 0 AND expires_at <= ?)";
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setLong(1, nowMillis);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to prune expired death points", e);
        }
    }

    /**
     * Closes the pool once. The isClosed check makes a second call harmless. Any method called
     * afterwards fails when it tries to borrow a connection.
     */
    public void close() {
        if (dataSource != null && !dataSource.isClosed()) dataSource.close();
    }

    /**
     * Reads columns by name, so the order of columns in SELECT * does not matter. Any pinned value
     * other than 1 reads as false.
     */
    private static WaypointDetail mapWaypoint(ResultSet rs) throws SQLException {
        return WaypointDetail.builder()
                .id(rs.getString("id"))
                .ownerUuid(rs.getString("owner_uuid"))
                .scope(WaypointScope.fromString(rs.getString("scope"), WaypointScope.PERSONAL))
                .name(rs.getString("name"))
                .world(rs.getString("world"))
                .x(rs.getDouble("x"))
                .y(rs.getDouble("y"))
                .z(rs.getDouble("z"))
                .colorHex(rs.getString("color_hex"))
                .iconId(rs.getString("icon_id"))
                .pinned(rs.getInt("pinned") == 1)
                .expiresAt(rs.getLong("expires_at"))
                .createdAt(rs.getLong("created_at"))
                .updatedAt(rs.getLong("updated_at"))
                .build();
    }

    private static PlayerPrefsDetail mapPlayerPrefs(ResultSet rs) throws SQLException {
        // Only 1 counts as true for the INT flag columns. PrivacyMode.fromString gets TEAM_ONLY as
        // its default argument when it parses the stored name.
        return PlayerPrefsDetail.builder()
                .playerUuid(rs.getString("player_uuid"))
                .privacyMode(PrivacyMode.fromString(rs.getString("privacy_mode"), PrivacyMode.TEAM_ONLY))
                .selfVisible(rs.getInt("self_visible") == 1)
                .hudEnabled(rs.getInt("hud_enabled") == 1)
                .maxPinned(rs.getInt("max_pinned"))
                .showDeath(rs.getInt("show_death") == 1)
                .showBed(rs.getInt("show_bed") == 1)
                .showGlobal(rs.getInt("show_global") == 1)
                .receiveRange(rs.getInt("receive_range"))
                .updatedAt(rs.getLong("updated_at"))
                .build();
    }

    /**
     * Turns a death-point row into a DeathPointDetail, reading cleared as true only for 1. No
     * expiry or cleared filtering happens here.
     */
    private static DeathPointDetail mapDeathPoint(ResultSet rs) throws SQLException {
        return DeathPointDetail.builder()
                .playerUuid(rs.getString("player_uuid"))
                .world(rs.getString("world"))
                .x(rs.getDouble("x"))
                .y(rs.getDouble("y"))
                .z(rs.getDouble("z"))
                .diedAt(rs.getLong("died_at"))
                .expiresAt(rs.getLong("expires_at"))
                .cleared(rs.getInt("cleared") == 1)
                .build();
    }
}
