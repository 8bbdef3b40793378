/*
 * Chooses which UI a player gets: a Bedrock form, a Java dialog, or the fallback GUI. The
 * constructor probes the server once for the Paper dialog class, Floodgate and ViaVersion, and
 * caches the results as booleans. detect then collects per-player facts through reflection: the
 * Bedrock flag and the ViaVersion protocol. It reads the two preference flags from PathManager on
 * every call and passes everything to the static resolvePlatform, which holds the whole decision.
 * Any reflection failure becomes false or -1, so detection never throws, and an unknown protocol
 * counts as new enough for dialogs.
 */
package vn.ixsalin.crosslocator.functions;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import vn.ixsalin.crosslocator.constructors.PlatformKind;
import vn.ixsalin.crosslocator.managers.PathManager;

/**
 * Chọn loại giao diện (form Bedrock, dialog Java, GUI dự phòng) cho từng player.
 *
 * <p>Thứ tự ưu tiên:
 * <ol>
 *   <li>Bedrock + {@code prefer-bedrock-form} -> {@link PlatformKind#BEDROCK_FORM}</li>
 *   <li>Bedrock khác -> {@link PlatformKind#FALLBACK_GUI}</li>
 *   <li>Java + Paper Dialog hỗ trợ + {@code prefer-paper-dialog} + protocol ViaVersion {@code >= 1.21.6}
 *       (hoặc không rõ) -> {@link PlatformKind#JAVA_DIALOG}</li>
 *   <li>Còn lại -> {@link PlatformKind#FALLBACK_GUI}</li>
 * </ol>
 *
 * <p>Detection bedrock dùng Floodgate via reflection (không hard-link API).
 */
public class PlatformDetectSystem {

    /** Protocol ID mốc của 1.21.6. */
    public static final int PROTOCOL_1_21_6 = 771;

    private final PathManager pathManager;
    private final boolean paperDialogSupported;
    private final boolean floodgatePresent;
    private final boolean viaVersionPresent;

    public PlatformDetectSystem(PathManager pathManager) {
        this.pathManager = pathManager;
        // Probed once at construction; a plugin enabled or disabled later is not noticed until a
        // new instance is built.
        this.paperDialogSupported = checkClass("io.papermc.paper.dialog.Dialog");
        // Needs both the plugin enabled and its API class resolvable, so a jar that is present but
        // disabled counts as absent.
        this.floodgatePresent = checkPlugin("floodgate")
            && checkClass("org.geysermc.floodgate.api.FloodgateApi");
        this.viaVersionPresent = checkPlugin("ViaVersion")
            && checkClass("com.viaversion.viaversion.api.Via");
    }

    /** Detect nền cho 1 player cụ thể. */
    public PlatformKind detect(Player player) {
        // A null player always gets the fallback GUI, without touching Floodgate or the config.
        if (player == null) return PlatformKind.FALLBACK_GUI;

        boolean bedrock = isBedrockPlayer(player);
        // -1 when ViaVersion is absent; resolvePlatform treats any value <= 0 as "don't check", so
        // the protocol gate never blocks in that case.
        int viaProtocol = viaVersionPresent ? getViaProtocolSafe(player.getUniqueId()) : -1;

        return resolvePlatform(
            bedrock,
            pathManager.isPreferBedrockForm(),
            paperDialogSupported,
            pathManager.isPreferPaperDialog(),
            viaProtocol
        );
    }

    /** Trả false nếu Floodgate chưa nạp. */
    public boolean isBedrockPlayer(Player player) {
        // Short-circuits before any reflection when Floodgate was not detected at construction.
        return player != null && floodgatePresent && isFloodgatePlayerSafe(player.getUniqueId());
    }

    /**
     * Helper thuần quyết định loại giao diện.
     *
     * @param viaProtocolVersion giá trị {@code <= 0} nghĩa là không kiểm tra (không có ViaVersion hoặc không đọc được).
     */
    public static PlatformKind resolvePlatform(
        boolean isBedrock,
        boolean preferBedrockForm,
        boolean paperDialogSupported,
        boolean preferPaperDialog,
        int viaProtocolVersion
    ) {
        // Bedrock is decided first, so a Bedrock player never reaches the dialog branch even when
        // Paper dialogs are supported.
        if (isBedrock) {
            return preferBedrockForm ? PlatformKind.BEDROCK_FORM : PlatformKind.FALLBACK_GUI;
        }

        // With both dialog flags true: protocol 770 gives FALLBACK_GUI, 771 or higher gives
        // JAVA_DIALOG, and 0 or -1 (unknown) gives JAVA_DIALOG.
        if (paperDialogSupported && preferPaperDialog) {
            // Client dưới 1.21.6 (qua ViaVersion) dùng GUI dự phòng.
            if (viaProtocolVersion > 0 && viaProtocolVersion < PROTOCOL_1_21_6) {
                return PlatformKind.FALLBACK_GUI;
            }
            return PlatformKind.JAVA_DIALOG;
        }

        return PlatformKind.FALLBACK_GUI;
    }

    public boolean isPaperDialogSupported() {
        return paperDialogSupported;
    }

    public boolean isFloodgatePresent() {
        return floodgatePresent;
    }

    private static boolean isFloodgatePlayerSafe(UUID uuid) {
        try {
            // Resolves the class and singleton on every call; a missing class, a null instance or
            // a changed method signature all end in the catch and report not-Bedrock.
            Class<?> apiClass = Class.forName("org.geysermc.floodgate.api.FloodgateApi");
            Object instance = apiClass.getMethod("getInstance").invoke(null);
            Object result = apiClass.getMethod("isFloodgatePlayer", UUID.class).invoke(instance, uuid);
            // Boolean.TRUE.equals yields false for a null or non-Boolean result instead of
            // throwing on unboxing.
            return Boolean.TRUE.equals(result);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static int getViaProtocolSafe(UUID uuid) {
        try {
            Class<?> viaClass = Class.forName("com.viaversion.viaversion.api.Via");
            Object api = viaClass.getMethod("getAPI").invoke(null);
            // The method is looked up on the runtime class of the returned API object, not on a
            // declared interface.
            Method getPlayerVersion = api.getClass().getMethod("getPlayerVersion", UUID.class);
            Object res = getPlayerVersion.invoke(api, uuid);
            // Any result that is not an Integer, including null, maps to -1, meaning "don't
            // check".
            if (!(res instanceof Integer v)) return -1;
            return v;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    private static boolean checkClass(String fqcn) {
        try {
            // initialize=false loads the class without running its static initializers;
            // LinkageError covers a class that exists but fails to link.
            Class.forName(fqcn, false, PlatformDetectSystem.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }

    private static boolean checkPlugin(String name) {
        try {
            // Returns false when no server instance is set, rather than throwing from
            // getPluginManager.
            return Bukkit.getServer() != null && Bukkit.getPluginManager().isPluginEnabled(name);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
