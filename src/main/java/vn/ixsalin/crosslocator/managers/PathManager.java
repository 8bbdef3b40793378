/*
 * Holds every plugin setting as a field with a built-in default and refills them from the plugin's
 * YAML config. register reloads config.yml from disk and passes it to loadFrom, which reads each
 * key with the same default as fallback, clamps numbers into ranges, normalizes some strings and
 * finally loads the message file for the chosen language. Lombok generates the getters, and
 * PackManager reads them on each call, so a reload is seen at its next use. Packs built earlier,
 * however, keep the distances they were built with until the next rebuild.
 */
package vn.ixsalin.crosslocator.managers;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import vn.ixsalin.crosslocator.CrossLocator;
import vn.ixsalin.crosslocator.constructors.PackDeliveryMode;
import vn.ixsalin.crosslocator.constructors.PrivacyMode;

@Getter
public class PathManager {

    // storage
    private String storageType = "SQLITE";
    private String sqliteFile = "crosslocator.db";
    private String mysqlHost = "localhost";
    private int mysqlPort = 3306;
    private String mysqlDatabase = "crosslocator";
    private String mysqlUsername = "root";
    private String mysqlPassword = "";
    private int mysqlPoolSize = 10;
    private boolean mysqlUseSsl = false;

    // language
    private String language = "en";

    // privacy
    private PrivacyMode defaultPrivacyMode = PrivacyMode.TEAM_ONLY;
    /**
     * Raised to at least 10 on load.
     */
    private int defaultReceiveRange = 250;
    private boolean autoHideVanish = true;
    private boolean autoHideSneak = true;
    private boolean autoHideMobHead = true;
    private boolean autoHideCarvedPumpkin = true;
    /**
     * Empty until loadFrom runs; it then holds trimmed, lowercased names, so callers must
     * lowercase a world name before checking it.
     */
    private Set<String> disabledWorlds = Set.of();
    private boolean autoEnableGamerule = true;

    // waypoints
    private int defaultLimit = 5;
    private int defaultMaxPinned = 8;
    private String defaultColor = "#38BDF8";
    private String defaultIcon = "default";
    private boolean tpEnabled = false;
    private int shareTimeoutSeconds = 60;

    // auto-waypoints
    private boolean deathEnabled = true;
    private int deathExpireSeconds = 600;
    private double deathClearRadius = 5.0;
    private String deathColor = "#EF4444";
    private String deathIcon = "death";
    private boolean bedEnabled = true;
    private String bedColor = "#22C55E";
    private String bedIcon = "bed";
    private boolean externalHomesEnabled = false;

    // hud
    private boolean hudEnabled = true;
    /**
     * Server ticks, at least 1 after load, so a scheduled period is never zero.
     */
    private long hudUpdateIntervalTicks = 4L;
    /**
     * Clamped to 1 through 45 on load: 60 becomes 45 and 0.5 becomes 1.0.
     */
    private double hudConeDegrees = 7.5;

    // packs
    private PackDeliveryMode packMode = PackDeliveryMode.SELF_HOST;
    private boolean packAutoBuildOnStartup = true;
    private String packExternalUrl = "";
    /**
     * Address the HTTP host listens on; the public host below is what goes into URLs given to
     * players.
     */
    private String packSelfHostBindHost = "0.0.0.0";
    private String packSelfHostPublicHost = "127.0.0.1";
    /**
     * Clamped to 1024 through 65535 on load, so a configured 80 becomes 1024.
     */
    private int packSelfHostPort = 25580;
    private boolean packPromptRequired = false;
    /**
     * Near is at least 16 and far at least near plus 16: near 10 becomes 16 and far is then at
     * least 32.
     */
    private int packNearDistance = 128;
    private int packFarDistance = 332;

    // UI
    private boolean preferPaperDialog = true;
    private boolean preferBedrockForm = true;

    // integrations
    private boolean bstatsEnabled = true;
    private boolean updateCheckerEnabled = true;
    private String updateCheckerUrl = "https://api.modrinth.com/v2/project/crosslocator/version";

    // messages
    private FileConfiguration messagesConfig = new YamlConfiguration();

    /**
     * Needs the CrossLocator instance to exist; reloadConfig re-reads config.yml from disk before
     * the values are copied.
     */
    public void register() {
        CrossLocator plugin = CrossLocator.getInstance();
        plugin.reloadConfig();
        loadFrom(plugin.getConfig(), plugin.getDataFolder());
    }

    public void loadFrom(FileConfiguration config, File dataFolder) {
        // Trimmed and uppercased, so " sqlite " becomes "SQLITE".
        storageType = config.getString("storage.type", "SQLITE").trim().toUpperCase();
        sqliteFile = config.getString("storage.sqlite-file", "crosslocator.db");
        mysqlHost = config.getString("storage.mysql.host", "localhost");
        // Clamped to a valid port range: 70000 becomes 65535 and 0 becomes 1.
        mysqlPort = Math.max(1, Math.min(65535, config.getInt("storage.mysql.port", 3306)));
        mysqlDatabase = config.getString("storage.mysql.database", "crosslocator");
        mysqlUsername = config.getString("storage.mysql.username", "root");
        mysqlPassword = config.getString("storage.mysql.password", "");
        // A pool smaller than 2 is raised to 2.
        mysqlPoolSize = Math.max(2, config.getInt("storage.mysql.pool-size", 10));
        mysqlUseSsl = config.getBoolean("storage.mysql.use-ssl", false);

        language = config.getString("language", "en").trim().toLowerCase();
        // A blank language falls back to "en", which also names the messages file loaded below.
        if (language.isEmpty()) language = "en";

        // An unparseable mode string falls back to TEAM_ONLY via the second argument.
        defaultPrivacyMode = PrivacyMode.fromString(
                config.getString("privacy.default-mode", "TEAM_ONLY"), PrivacyMode.TEAM_ONLY);
        defaultReceiveRange = Math.max(10, config.getInt("privacy.default-receive-range", 250));
        autoHideVanish = config.getBoolean("privacy.auto-hide.vanish", true);
        autoHideSneak = config.getBoolean("privacy.auto-hide.sneak", true);
        autoHideMobHead = config.getBoolean("privacy.auto-hide.mob-head", true);
        autoHideCarvedPumpkin = config.getBoolean("privacy.auto-hide.carved-pumpkin", true);
        List<String> rawDisabled = config.getStringList("privacy.disabled-worlds");
        Set<String> worldSet = new HashSet<>();
        // Blank entries are dropped and names are lowercased into a set, so "World" and "world"
        // collapse into one entry.
        for (String world : rawDisabled) {
            if (world != null && !world.isBlank()) {
                worldSet.add(world.trim().toLowerCase());
            }
        }
        disabledWorlds = Collections.unmodifiableSet(worldSet);
        autoEnableGamerule = config.getBoolean("privacy.auto-enable-gamerule", true);

        // A limit of 0 is allowed, while at least one pinned waypoint is always permitted.
        defaultLimit = Math.max(0, config.getInt("waypoints.default-limit", 5));
        defaultMaxPinned = Math.max(1, config.getInt("waypoints.default-max-pinned", 8));
        defaultColor = config.getString("waypoints.default-color", "#38BDF8");
        defaultIcon = config.getString("waypoints.default-icon", "default");
        tpEnabled = config.getBoolean("waypoints.tp-enabled", false);
        // Share requests last at least 10 seconds.
        shareTimeoutSeconds = Math.max(10, config.getInt("waypoints.share-timeout-seconds", 60));

        deathEnabled = config.getBoolean("auto-waypoints.death.enabled", true);
        // Zero is allowed for the expiry; the clear radius below is at least 1.0.
        deathExpireSeconds = Math.max(0, config.getInt("auto-waypoints.death.expire-seconds", 600));
        deathClearRadius = Math.max(1.0, config.getDouble("auto-waypoints.death.clear-radius", 5.0));
        deathColor = config.getString("auto-waypoints.death.color", "#EF4444");
        deathIcon = config.getString("auto-waypoints.death.icon", "death");
        bedEnabled = config.getBoolean("auto-waypoints.bed.enabled", true);
        bedColor = config.getString("auto-waypoints.bed.color", "#22C55E");
        bedIcon = config.getString("auto-waypoints.bed.icon", "bed");
        externalHomesEnabled = config.getBoolean("auto-waypoints.external-homes.enabled", false);

        hudEnabled = config.getBoolean("hud.enabled", true);
        hudUpdateIntervalTicks = Math.max(1L, config.getLong("hud.update-interval-ticks", 4L));
        hudConeDegrees = Math.max(1.0, Math.min(45.0, config.getDouble("hud.cone-degrees", 7.5)));

        // An unknown mode string falls back to SELF_HOST.
        packMode = PackDeliveryMode.fromString(
                config.getString("pack.mode", "SELF_HOST"), PackDeliveryMode.SELF_HOST);
        packAutoBuildOnStartup = config.getBoolean("pack.auto-build-on-startup", true);
        packExternalUrl = config.getString("pack.external-url", "");
        packSelfHostBindHost = config.getString("pack.self-host.bind-host", "0.0.0.0");
        packSelfHostPublicHost = config.getString("pack.self-host.public-host", "127.0.0.1");
        packSelfHostPort = Math.max(1024, Math.min(65535, config.getInt("pack.self-host.port", 25580)));
        packPromptRequired = config.getBoolean("pack.prompt-required", false);
        packNearDistance = Math.max(16, config.getInt("pack.near-distance", 128));
        // Uses the already clamped near distance, so this line must stay after the one above; a
        // configured far of 100 with near 128 becomes 144.
        packFarDistance = Math.max(packNearDistance + 16, config.getInt("pack.far-distance", 332));

        preferPaperDialog = config.getBoolean("ui.prefer-paper-dialog", true);
        preferBedrockForm = config.getBoolean("ui.prefer-bedrock-form", true);

        bstatsEnabled = config.getBoolean("metrics.bstats", true);
        updateCheckerEnabled = config.getBoolean("update-checker.enabled", true);
        updateCheckerUrl = config.getString("update-checker.url", "https://api.modrinth.com/v2/project/crosslocator/version");

        // Runs last because it depends on the language read above.
        loadMessages(dataFolder);
    }

    private void loadMessages(File dataFolder) {
        // Without a data folder no file is read, so every message lookup returns its default.
        if (dataFolder == null) {
            messagesConfig = new YamlConfiguration();
            return;
        }
        File messagesDir = new File(dataFolder, "messages");
        // Falls back to en.yml when the language file is missing, and to an empty config when that
        // is missing too.
        File target = new File(messagesDir, language + ".yml");
        if (!target.exists()) {
            target = new File(messagesDir, "en.yml");
        }
        messagesConfig = target.exists() ? YamlConfiguration.loadConfiguration(target) : new YamlConfiguration();
    }

    /**
     * Returns def when the key is absent from the loaded messages file.
     */
    public String getMessage(String path, String def) {
        return messagesConfig.getString(path, def);
    }

    public String getPrefix() {
        // The default prefix is written in MiniMessage tags and is used only when the messages
        // file lacks a "prefix" key.
        return getMessage("prefix", "<gradient:#38bdf8:#818cf8><bold>CrossLocator</bold></gradient> <dark_gray>»</dark_gray> ");
    }
}
