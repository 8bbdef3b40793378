/*
 * Routes each menu request to a UI chosen by the platform that platformDetectSystem reports for
 * the player: a dialog UI, a form UI, or the chest GUI. The chest GUI is built in the constructor.
 * It is both the target for FALLBACK_GUI and the catch-all when any other UI fails. The dialog and
 * form UIs are built on first use by the private getters and then reused. All three receive the
 * same shared managers and systems passed to the constructor.
 */
package vn.ixsalin.crosslocator.gui;

import org.bukkit.entity.Player;

import vn.ixsalin.crosslocator.constructors.PlatformKind;
import vn.ixsalin.crosslocator.functions.MessageSystem;
import vn.ixsalin.crosslocator.functions.PlatformDetectSystem;
import vn.ixsalin.crosslocator.functions.PrivacySystem;
import vn.ixsalin.crosslocator.functions.SchedulerSystem;
import vn.ixsalin.crosslocator.functions.WaypointPacketSystem;
import vn.ixsalin.crosslocator.managers.PackManager;
import vn.ixsalin.crosslocator.managers.PathManager;
import vn.ixsalin.crosslocator.managers.WaypointManager;

public class UIRouter {

    private final PlatformDetectSystem platformDetectSystem;
    /**
     * Built up front, so a fallback target exists even if neither platform UI can be constructed.
     */
    private final FallbackWaypointGUI fallbackGui;

    // Created lazily so platform-specific UI classes are only loaded when needed
    private PaperDialogUI paperDialogUI;
    private BedrockFormUI bedrockFormUI;
    /**
     * These are kept so the lazy getters can hand them to the platform UIs they build later.
     * packManager goes only to those UIs, never to the chest GUI.
     */
    private final PathManager pathManager;
    private final WaypointManager waypointManager;
    private final PackManager packManager;
    private final SchedulerSystem schedulerSystem;
    private final MessageSystem messageSystem;
    private final WaypointPacketSystem waypointPacketSystem;
    private final PrivacySystem privacySystem;

    public UIRouter(PlatformDetectSystem platformDetectSystem,
                    PathManager pathManager,
                    WaypointManager waypointManager,
                    PackManager packManager,
                    SchedulerSystem schedulerSystem,
                    MessageSystem messageSystem,
                    WaypointPacketSystem waypointPacketSystem,
                    PrivacySystem privacySystem) {
        this.platformDetectSystem = platformDetectSystem;
        this.pathManager = pathManager;
        this.waypointManager = waypointManager;
        this.packManager = packManager;
        this.schedulerSystem = schedulerSystem;
        this.messageSystem = messageSystem;
        this.waypointPacketSystem = waypointPacketSystem;
        this.privacySystem = privacySystem;
        this.fallbackGui = new FallbackWaypointGUI(pathManager, waypointManager, schedulerSystem, messageSystem, waypointPacketSystem, privacySystem);
    }
    public FallbackWaypointGUI getFallbackGui() { return fallbackGui; }

    /**
     * Detects the player's platform and opens the matching Waypoints UI.
     *
     * <ul>
     *   <li>Java dialog platform  → Paper Dialog</li>
     *   <li>Bedrock form platform → Bedrock Form UI</li>
     *   <li>Fallback platform     → Chest GUI</li>
     * </ul>
     *
     * Any failure while creating or opening the UI falls back to the Chest GUI.
     *
     * @param player The Player to open the menu for
     */
    public void openWaypointsMenu(Player player) {
        // Detection runs outside the try, so an exception thrown by detect reaches the caller
        // instead of falling back to the chest GUI.
        PlatformKind kind = platformDetectSystem.detect(player);
        try {
            // A null kind makes the enum switch throw NullPointerException, which the catch below
            // turns into the chest GUI. A kind not listed here reaches default and opens nothing
            // at all.
            switch (kind) {
                case JAVA_DIALOG:
                    getPaperDialogUI().openWaypointsMenu(player);
                    break;
                case BEDROCK_FORM:
                    getBedrockFormUI().openWaypointsMenu(player);
                    break;
                case FALLBACK_GUI:
                    fallbackGui.openWaypointsMenu(player, 0);
                    break;
                default:
                    break;
            }
        } catch (LinkageError | Exception ignored) {
            fallbackGui.openWaypointsMenu(player, 0);
        }
    }

    /**
     * Opens the Privacy Menu on the detected platform. The Chest GUI has no
     * privacy menu, so it opens the waypoints menu instead.
     */
    public void openPrivacyMenu(Player player) {
        PlatformKind kind = platformDetectSystem.detect(player);
        try {
            switch (kind) {
                case JAVA_DIALOG:
                    getPaperDialogUI().openPrivacyMenu(player);
                    break;
                case BEDROCK_FORM:
                    getBedrockFormUI().openPrivacyMenu(player);
                    break;
                case FALLBACK_GUI:
                    fallbackGui.openWaypointsMenu(player, 0);
                    break;
                default:
                    break;
            }
        } catch (LinkageError | Exception ignored) {
            fallbackGui.openWaypointsMenu(player, 0);
        }
    }

    /**
     * Opens the waypoint creation form on the detected platform. The Chest GUI
     * opens the waypoints menu instead.
     */
    public void openCreateWaypointForm(Player player) {
        // Same routing as openWaypointsMenu, except that FALLBACK_GUI opens the waypoints menu
        // because the chest GUI has no creation form.
        PlatformKind kind = platformDetectSystem.detect(player);
        try {
            switch (kind) {
                case JAVA_DIALOG:
                    getPaperDialogUI().openCreateWaypointForm(player);
                    break;
                case BEDROCK_FORM:
                    getBedrockFormUI().openCreateWaypointForm(player);
                    break;
                case FALLBACK_GUI:
                    fallbackGui.openWaypointsMenu(player, 0);
                    break;
                default:
                    break;
            }
        } catch (LinkageError | Exception ignored) {
            fallbackGui.openWaypointsMenu(player, 0);
        }
    }

    /**
     * Opens the Chest GUI fallback menu directly.
     */
    public void openFallbackGui(Player player) {
        fallbackGui.openWaypointsMenu(player, 0);
    }

    // --- lazy getters -------------------------------------------------

    private PaperDialogUI getPaperDialogUI() {
        // If the constructor throws, the field stays null, so the next call tries to build it
        // again rather than keeping a broken instance.
        if (paperDialogUI == null) {
            paperDialogUI = new PaperDialogUI(pathManager, waypointManager, packManager, schedulerSystem, messageSystem, waypointPacketSystem, privacySystem);
        }
        return paperDialogUI;
    }

    private BedrockFormUI getBedrockFormUI() {
        // Follows the same pattern as getPaperDialogUI: at most one instance per router, with
        // construction retried after a failure.
        if (bedrockFormUI == null) {
            bedrockFormUI = new BedrockFormUI(pathManager, waypointManager, packManager, schedulerSystem, messageSystem, waypointPacketSystem, privacySystem);
        }
        return bedrockFormUI;
    }
}
