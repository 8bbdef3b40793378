/*
 * Builds the waypoint icon resource packs and offers them to players, using settings read from
 * PathManager. initialize creates the icons and pack folders and, unless the mode is DISABLED and
 * only when auto-build is on, calls rebuildAll. rebuildAll renders sprites into the icons folder
 * and builds both archives into the pack folder from the same icon map and pack icon. It then
 * starts, refreshes or stops the built-in HTTP host. The icon map and the last Java result are
 * kept as state, so sendPackToPlayer and the icon lookups only give real answers after a
 * successful rebuild, and shutdown frees the host's port.
 */
package vn.ixsalin.crosslocator.managers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.Getter;

import org.bukkit.entity.Player;

import vn.ixsalin.crosslocator.constructors.PackDeliveryMode;
import vn.ixsalin.crosslocator.pack.BedrockPackBuilder;
import vn.ixsalin.crosslocator.pack.IconSpriteGenerator;
import vn.ixsalin.crosslocator.pack.JavaPackBuilder;
import vn.ixsalin.crosslocator.pack.PackHostServer;
import vn.ixsalin.crosslocator.utils.HashUtil;

/**
 * <p>Generates icon sprites and builds the Java and Bedrock resource packs,
 * optionally serving the Java pack over HTTP.</p>
 */
@Getter
public class PackManager {

    /**
     * Prompt text passed with every pack offer made by sendPackToPlayer.
     */
    private static final String DEFAULT_PROMPT = "CrossLocator Waypoint Icons";

    private final PathManager pathManager;
    private final Path iconsDir;
    private final Path packDir;
    private final Logger logger;

    private final IconSpriteGenerator spriteGenerator = new IconSpriteGenerator();
    private final JavaPackBuilder javaPackBuilder = new JavaPackBuilder();
    private final BedrockPackBuilder bedrockPackBuilder = new BedrockPackBuilder();
    private final PackHostServer hostServer = new PackHostServer();
    /**
     * Derived once from a constant seed and passed as the pack id in every offer.
     */
    private final UUID packUuid = HashUtil.deterministicUuid("crosslocator-java-pack");

    /**
     * Empty until the first successful rebuild; it is replaced as a whole by an unmodifiable copy,
     * never filled in place.
     */
    private Map<String, IconSpriteGenerator.GeneratedIcon> availableIcons = Collections.emptyMap();
    /**
     * Null until rebuildAll succeeds, and sendPackToPlayer refuses to send while it is null.
     */
    private JavaPackBuilder.JavaPackResult lastJavaPack;
    private BedrockPackBuilder.BedrockPackResult lastBedrockPack;

    public PackManager(PathManager pathManager, File dataFolder, Logger logger) {
        this.pathManager = pathManager;
        Path root = dataFolder.toPath();
        // Both folders sit under the plugin data folder and are created lazily by
        // ensureDirectories, not here.
        this.iconsDir = root.resolve("icons");
        this.packDir = root.resolve("pack");
        this.logger = logger;
    }

    /** Prepare directories, build packs, and (optionally) start the HTTP host. */
    public void initialize() {
        // Folders are created even when packs are disabled, and a failure here is only logged.
        ensureDirectories();
        // DISABLED skips the build, so lastJavaPack stays null and every sendPackToPlayer call
        // returns false.
        if (pathManager.getPackMode() == PackDeliveryMode.DISABLED) {
            if (logger != null) logger.info("Resource pack mode is DISABLED (Zero-Pack fallback active).");
            return;
        }
        if (pathManager.isPackAutoBuildOnStartup()) {
            // A failed build is logged and swallowed so plugin startup goes on without packs.
            try {
                BuildSummary summary = rebuildAll();
                if (logger != null) {
                    logger.info("Generated Java + Bedrock resource packs ("
                            + summary.javaPack().iconCount() + " icons, Java SHA-1="
                            + summary.javaPack().sha1Hex()
                            + ", selfHost=" + summary.hostServerRunning() + ").");
                }
            } catch (IOException e) {
                if (logger != null) {
                    logger.log(Level.WARNING, "Failed to auto-build CrossLocator resource packs", e);
                }
            }
        }
    }

    /**
     * Regenerate PNG sprites, rebuild both platform archives, and start or
     * update the self-host HTTP listener (stopping it in other modes).
     */
    public BuildSummary rebuildAll() throws IOException {
        ensureDirectories();
        // The near and far distances come from config and were already clamped by PathManager so
        // that far is at least near plus 16.
        Map<String, IconSpriteGenerator.GeneratedIcon> generated = spriteGenerator.generateAll(
                iconsDir,
                pathManager.getPackNearDistance(),
                pathManager.getPackFarDistance());
        byte[] packIcon = spriteGenerator.generatePackIconPng();

        // Both builders get the same icon map and pack icon, so Java and Bedrock carry the same
        // icon set; if either build throws, the fields below keep their previous values.
        JavaPackBuilder.JavaPackResult javaResult = javaPackBuilder.build(packDir, generated, packIcon);
        BedrockPackBuilder.BedrockPackResult bedrockResult = bedrockPackBuilder.build(
                packDir, generated, packIcon);

        // The map is copied in insertion order before being published, so later changes to the
        // generator's map cannot leak into lookups.
        availableIcons = Collections.unmodifiableMap(new LinkedHashMap<>(generated));
        this.lastJavaPack = javaResult;
        this.lastBedrockPack = bedrockResult;

        // In SELF_HOST a running host only swaps the served bytes and hash; otherwise it is
        // started on the configured bind host and port.
        if (pathManager.getPackMode() == PackDeliveryMode.SELF_HOST) {
            try {
                if (hostServer.isRunning()) {
                    hostServer.updatePack(javaResult.zipBytes(), javaResult.sha1Hex());
                } else {
                    hostServer.start(
                            pathManager.getPackSelfHostBindHost(),
                            pathManager.getPackSelfHostPort(),
                            javaResult.zipBytes(),
                            javaResult.sha1Hex());
                }
            } catch (IOException e) {
                // A bind failure is logged, not thrown: the new packs are still stored, but the
                // host stays down, so SELF_HOST sends return false.
                if (logger != null) {
                    logger.log(Level.WARNING,
                            "Unable to bind PackHostServer on " + pathManager.getPackSelfHostBindHost()
                                    + ":" + pathManager.getPackSelfHostPort()
                                    + " (falling back to Zero-Pack until port is free)", e);
                }
            }
        } else {
            // Every other mode stops the host, so changing the mode and rebuilding releases the
            // port.
            hostServer.stop();
        }

        // Host state is read after the step above, so hostServerRunning is false when binding
        // failed.
        return new BuildSummary(
                javaResult,
                bedrockResult,
                hostServer.isRunning(),
                hostServer.getBoundPort());
    }

    /** Sends the pack to a single player according to the configured mode. */
    public boolean sendPackToPlayer(Player player) {
        // Nothing is sent to a null or offline player, or before any Java pack has been built.
        if (player == null || !player.isOnline() || lastJavaPack == null) return false;
        PackDeliveryMode mode = pathManager.getPackMode();
        String url;
        if (mode == PackDeliveryMode.SELF_HOST) {
            if (!hostServer.isRunning()) return false;
            // The URL uses the public host rather than the bind host, the port actually bound, and
            // the pack's SHA-1 hex.
            url = PackHostServer.buildPublicUrl(
                    pathManager.getPackSelfHostPublicHost(),
                    hostServer.getBoundPort(),
                    lastJavaPack.sha1Hex());
        } else if (mode == PackDeliveryMode.EXTERNAL_URL) {
            // EXTERNAL_URL sends the configured address trimmed; a blank one means nothing can be
            // offered. The hash sent is still that of the locally built pack.
            String ext = pathManager.getPackExternalUrl();
            if (ext == null || ext.isBlank()) return false;
            url = ext.trim();
        } else {
            // DISABLED and any other mode never send.
            return false;
        }
        PackHostServer.dispatchToPlayer(
                player,
                packUuid,
                url,
                lastJavaPack.sha1Bytes(),
                DEFAULT_PROMPT,
                pathManager.isPackPromptRequired());
        // True only means the offer was dispatched, not that the player accepted it.
        return true;
    }

    public void shutdown() {
        hostServer.stop();
    }

    /**
     * The id is only trimmed and lowercased before an exact key lookup, and always misses before
     * the first rebuild.
     */
    public boolean hasIcon(String iconId) {
        if (iconId == null || iconId.isBlank()) return false;
        return availableIcons.containsKey(iconId.trim().toLowerCase());
    }

    /**
     * Accepts the sanitized id when no icons are known yet or the map contains it; if sanitizing
     * leaves an empty string, the id falls back to the default below like an unknown one.
     */
    public String resolveIconOrDefault(String iconId) {
        if (iconId != null && !iconId.isBlank()) {
            String normalized = IconSpriteGenerator.sanitizeIconId(iconId);
            if (!normalized.isEmpty() && (availableIcons.isEmpty() || availableIcons.containsKey(normalized))) {
                return normalized;
            }
        }
        String def = pathManager.getDefaultIcon();
        // Unknown or blank ids fall back to the configured default trimmed and lowercased, or to
        // "default" when that is blank.
        return (def == null || def.isBlank()) ? "default" : def.trim().toLowerCase();
    }

    /**
     * Called at startup and before every rebuild; createDirectories leaves existing folders alone.
     */
    private void ensureDirectories() {
        try {
            Files.createDirectories(iconsDir);
            Files.createDirectories(packDir);
        } catch (IOException e) {
            if (logger != null) {
                logger.log(Level.WARNING, "Failed to create pack directories", e);
            }
        }
    }

    /**
     * Returned by rebuildAll; hostPort is whatever the host reports as bound, read after the start
     * or stop step.
     */
    public record BuildSummary(
            JavaPackBuilder.JavaPackResult javaPack,
            BedrockPackBuilder.BedrockPackResult bedrockPack,
            boolean hostServerRunning,
            int hostPort
    ) {
    }
}
