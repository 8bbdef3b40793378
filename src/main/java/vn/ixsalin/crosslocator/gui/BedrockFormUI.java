/*
 * Builds Bedrock forms, sent through Floodgate, for listing, inspecting, creating and deleting a
 * player's personal waypoints and for editing their privacy and HUD preferences. Each open method
 * reads current state from WaypointManager, builds a Cumulus form and registers a result handler.
 * The handler hands its work to SchedulerSystem.runPlayer, then resyncs waypoint packets and
 * usually reopens a form, so navigation forms a loop. The waypoints menu is the hub: its first two
 * buttons lead to creation and privacy, and the rest lead to per-waypoint detail, which returns to
 * the hub after deletion or when the waypoint no longer exists.
 */
package vn.ixsalin.crosslocator.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.cumulus.form.SimpleForm;
import org.geysermc.floodgate.api.FloodgateApi;

import vn.ixsalin.crosslocator.CrossLocator;
import vn.ixsalin.crosslocator.constructors.PlayerPrefsDetail;
import vn.ixsalin.crosslocator.constructors.PrivacyMode;
import vn.ixsalin.crosslocator.constructors.WaypointDetail;
import vn.ixsalin.crosslocator.functions.MessageSystem;
import vn.ixsalin.crosslocator.functions.PrivacySystem;
import vn.ixsalin.crosslocator.functions.SchedulerSystem;
import vn.ixsalin.crosslocator.functions.WaypointPacketSystem;
import vn.ixsalin.crosslocator.managers.PackManager;
import vn.ixsalin.crosslocator.managers.PathManager;
import vn.ixsalin.crosslocator.managers.WaypointManager;
import vn.ixsalin.crosslocator.pack.IconSpriteGenerator;
import vn.ixsalin.crosslocator.utils.AngleUtil;
import vn.ixsalin.crosslocator.utils.ColorUtil;

/**
 * Keeps only injected collaborators and no per-player state; each form carries what it needs
 * inside its handler lambda.
 */
public final class BedrockFormUI {

    private final PathManager pathManager;
    private final WaypointManager waypointManager;
    private final PackManager packManager;
    private final SchedulerSystem schedulerSystem;
    private final MessageSystem messageSystem;
    private final WaypointPacketSystem waypointPacketSystem;
    private final PrivacySystem privacySystem;

    public BedrockFormUI(PathManager pathManager,
                         WaypointManager waypointManager,
                         PackManager packManager,
                         SchedulerSystem schedulerSystem,
                         MessageSystem messageSystem,
                         WaypointPacketSystem waypointPacketSystem,
                         PrivacySystem privacySystem) {
        this.pathManager = pathManager;
        this.waypointManager = waypointManager;
        this.packManager = packManager;
        this.schedulerSystem = schedulerSystem;
        this.messageSystem = messageSystem;
        this.waypointPacketSystem = waypointPacketSystem;
        this.privacySystem = privacySystem;
    }

    /**
     * Button ids are fixed by insertion order: 0 creates, 1 opens privacy, and 2 onward map to
     * personal waypoints in list order, so with three waypoints ids 2, 3 and 4 map to list indices
     * 0, 1 and 2.
     */
    public void openWaypointsMenu(Player player) {
        int limit = waypointManager.resolveLimit(player);
        List<WaypointDetail> personal = waypointManager.getPersonalWaypoints(player.getUniqueId());
        Location loc = player.getLocation();

        SimpleForm.Builder form = SimpleForm.builder()
                .title("CrossLocator Waypoints")
                .content("Personal Waypoints: " + personal.size() + "/" + limit);
        form.button("+ New Waypoint Here");
        form.button("Privacy & HUD Settings");

        for (WaypointDetail wp : personal) {
            String badge = wp.isPinned() ? "[PIN] " : "";
            // Distance is shown only when the player stands in the waypoint's world, compared
            // case-insensitively; otherwise the label shows the waypoint's world name instead of a
            // number.
            String distStr = loc.getWorld() != null && loc.getWorld().getName().equalsIgnoreCase(wp.getWorld()) 
                    ? AngleUtil.formatDistance(AngleUtil.distance3D(loc.getX(), loc.getY(), loc.getZ(), wp.getX(), wp.getY(), wp.getZ())) 
                    : wp.getWorld();
            form.button(badge + wp.getName() + " (" + distStr + ")");
        }

        // Only the button id is read in the callback; opening the next form is deferred through
        // runPlayer.
        form.validResultHandler(response -> schedulerSystem.runPlayer(player, () -> {
            int idx = response.clickedButtonId();
            if (idx == 0) {
                openCreateWaypointForm(player);
            } else if (idx == 1) {
                openPrivacyMenu(player);
            } else {
                // Indexes into the list captured when the form was built, so the id refers to the
                // entries the player actually saw; the bounds check drops any id outside that
                // snapshot.
                int wpIndex = idx - 2;
                if (wpIndex >= 0 && wpIndex < personal.size()) {
                    openWaypointDetail(player, personal.get(wpIndex));
                }
            }
        }));
        FloodgateApi.getInstance().sendForm(player.getUniqueId(), form.build());
    }

    /**
     * Only the id is captured for the handler, so the click is applied to a fresh lookup rather
     * than to the possibly stale object used for display.
     */
    public void openWaypointDetail(Player player, WaypointDetail wp) {
        String wpId = wp.getId();
        // Computed once and reused inside the handler, so the button numbering the handler decodes
        // matches the buttons that were shown even if permission or config changes meanwhile.
        boolean canTp = pathManager.isTpEnabled() && player.hasPermission("crosslocator.tp");
        SimpleForm.Builder form = SimpleForm.builder()
                .title(wp.getName())
                .content("World: " + wp.getWorld() + "\nCoords: " + (int)wp.getX() + ", " + (int)wp.getY() + ", " + (int)wp.getZ() + "\nIcon: " + wp.getIconId() + "\nPinned: " + (wp.isPinned() ? "Yes" : "No"));

        form.button(wp.isPinned() ? "Unpin from Bar" : "Pin to Bar");
        if (canTp) form.button("Teleport");
        form.button("Delete Waypoint");
        form.button("Back");

        form.validResultHandler(response -> schedulerSystem.runPlayer(player, () -> {
            // The waypoint may have been deleted between showing and clicking; in that case the
            // player is returned to the hub and nothing else runs.
            WaypointDetail current = waypointManager.getWaypointById(wpId);
            if (current == null) {
                openWaypointsMenu(player);
                return;
            }

            // Button ids shift when the Teleport button is not shown
            int idx = response.clickedButtonId();
            // With Teleport shown the ids are 0 pin, 1 teleport, 2 delete, 3 back; without it they
            // are 0 pin, 1 delete, 2 back. The cursor advances only when its comparison is
            // evaluated, and canTp short-circuits, so the cursor stays at 1 for Delete when
            // Teleport is hidden.
            int cursor = 0;
            if (idx == cursor++) {
                // Pin state is changed by waypoint name rather than id, then packets are resynced
                // so the bar reflects it before the detail form is reopened.
                waypointManager.setPinned(player.getUniqueId(), current.getName(), !current.isPinned());
                waypointPacketSystem.syncPlayer(player, System.currentTimeMillis());
                openWaypointDetail(player, current);
                return;
            }
            if (canTp && idx == cursor++) {
                World world = Bukkit.getWorld(current.getWorld());
                if (world != null) {
                    // Teleport returns without reopening any form; if the waypoint's world is not
                    // loaded, nothing happens and no message is sent.
                    player.teleportAsync(new Location(world, current.getX(), current.getY(), current.getZ()));
                    messageSystem.sendKey(player, "waypoint.teleported", Map.of("<name>", current.getName()));
                }
                return;
            }
            // Any id past Delete, which is only Back, skips removal and falls through to reopen
            // the hub.
            if (idx == cursor) {
                waypointManager.removeWaypointById(wpId, true);
                waypointPacketSystem.syncPlayer(player, System.currentTimeMillis());
                messageSystem.sendKey(player, "waypoint.removed", Map.of("<name>", current.getName()));
            }
            openWaypointsMenu(player);
        }));
        FloodgateApi.getInstance().sendForm(player.getUniqueId(), form.build());
    }

    public void openCreateWaypointForm(Player player) {
        // Colour order follows the preset map's key iteration; the submitted dropdown index is
        // mapped back through this same list, so both must come from one snapshot.
        List<String> colorNames = new ArrayList<>(ColorUtil.getPresets().keySet());
        List<String> iconIds = new ArrayList<>();
        // With no generated icons the dropdown gets a single "default" entry, so it is never
        // empty.
        if (packManager.getAvailableIcons().isEmpty()) {
            iconIds.add("default");
        } else {
            for (IconSpriteGenerator.GeneratedIcon icon : packManager.getAvailableIcons().values()) {
                iconIds.add(icon.detail().getId());
            }
        }

        CustomForm form = CustomForm.builder()
                .title("Create Waypoint")
                .input("Waypoint Name", "e.g. Base", "Base")
                .dropdown("Color Preset", colorNames, 0)
                .dropdown("Icon Style", iconIds, 0)
                .validResultHandler(response -> {
                    // Component indices follow the order added: 0 name input, 1 colour dropdown, 2
                    // icon dropdown.
                    String name = response.asInput(0);
                    int colorIdx = response.asDropdown(1);
                    int iconIdx = response.asDropdown(2);

                    // An out-of-range index falls back to "cyan" for colour and "default" for
                    // icon.
                    String color = colorIdx >= 0 && colorIdx < colorNames.size() ? colorNames.get(colorIdx) : "cyan";
                    String iconId = iconIdx >= 0 && iconIdx < iconIds.size() ? iconIds.get(iconIdx) : "default";

                    schedulerSystem.runPlayer(player, () -> {
                        // A null or blank name becomes "Waypoint"; otherwise it is trimmed, so "
                        // Base " becomes "Base".
                        String safeName = name == null || name.isBlank() ? "Waypoint" : name.trim();
                        Location loc = player.getLocation();
                        // The limit is resolved at submit time, so permission changes after the
                        // form opened still apply.
                        int limit = waypointManager.resolveLimit(player);

                        WaypointManager.CreateResult result = waypointManager.createOrUpdatePersonalWaypoint(
                                player.getUniqueId(),
                                safeName,
                                loc.getWorld().getName(),
                                loc.getX(), loc.getY(), loc.getZ(),
                                color, iconId,
                                limit
                        );

                        // Only LIMIT_REACHED is treated as failure; every other status is treated
                        // as success and its waypoint is reported.
                        if (result.status() == WaypointManager.CreateStatus.LIMIT_REACHED) {
                            messageSystem.sendKey(player, "waypoint.limit-reached", Map.of("<limit>", String.valueOf(limit)));
                        } else {
                            WaypointDetail wp = result.waypoint();
                            messageSystem.sendKey(player, "waypoint.created", Map.of(
                                    "<name>", wp.getName(),
                                    "<color>", "<" + wp.getColorHex() + ">",
                                    "</color>", "</" + wp.getColorHex() + ">",
                                    "<icon>", wp.getIconId(),
                                    "<x>", String.valueOf((int)wp.getX()),
                                    "<y>", String.valueOf((int)wp.getY()),
                                    "<z>", String.valueOf((int)wp.getZ())
                            ));
                            waypointPacketSystem.syncPlayer(player, System.currentTimeMillis());
                        }
                        // The hub is reopened whatever the outcome, which also refreshes the count
                        // shown against the limit.
                        openWaypointsMenu(player);
                    });
                })
                .build();
        FloodgateApi.getInstance().sendForm(player.getUniqueId(), form);
    }

    public void openPrivacyMenu(Player player) {
        PlayerPrefsDetail prefs = waypointManager.getOrCreatePrefs(player.getUniqueId());
        PrivacyMode[] modes = PrivacyMode.values();
        List<String> modeLabels = new ArrayList<>();
        // Stays 0, the first mode, if the stored mode matches none of the values.
        int defaultIdx = 0;
        for (int i = 0; i < modes.length; i++) {
            modeLabels.add(modes[i].name());
            if (modes[i] == prefs.getPrivacyMode()) {
                defaultIdx = i;
            }
        }

        CustomForm form = CustomForm.builder()
                .title("Locator Privacy & HUD")
                .dropdown("Receive Player Mode", modeLabels, defaultIdx)
                .toggle("Visible to Other Players", prefs.isSelfVisible())
                .toggle("Look-at Distance HUD", prefs.isHudEnabled())
                .toggle("Show Global & Event Markers", prefs.isShowGlobal())
                .toggle("Show Death Point", prefs.isShowDeath())
                .toggle("Show Bed / Respawn", prefs.isShowBed())
                .slider("Range Limit (blocks)", 25f, 1000f, 25f, Math.max(25, Math.min(1000, prefs.getReceiveRange())))
                .validResultHandler(response -> {
                    // Indices follow insertion order: 0 mode dropdown, 1 to 5 the toggles, 6 the
                    // range slider.
                    int modeIdx = response.asDropdown(0);
                    boolean selfVis = response.asToggle(1);
                    boolean hudEn = response.asToggle(2);
                    boolean showGlobal = response.asToggle(3);
                    boolean showDeath = response.asToggle(4);
                    boolean showBed = response.asToggle(5);
                    float rangeVal = response.asSlider(6);

                    schedulerSystem.runPlayer(player, () -> {
                        // Preferences are fetched again at apply time rather than reusing the
                        // object read when the form opened.
                        PlayerPrefsDetail current = waypointManager.getOrCreatePrefs(player.getUniqueId());
                        if (modeIdx >= 0 && modeIdx < modes.length) {
                            current.setPrivacyMode(modes[modeIdx]);
                        }
                        current.setSelfVisible(selfVis);
                        current.setHudEnabled(hudEn);
                        current.setShowGlobal(showGlobal);
                        current.setShowDeath(showDeath);
                        current.setShowBed(showBed);
                        // Rounded and floored at 25, so a slider value of 137.6 is stored as 138.
                        current.setReceiveRange(Math.max(25, Math.round(rangeVal)));

                        // The save runs asynchronously after the in-memory prefs are updated; the
                        // privacy snapshot is refreshed before the packet resync so the resync
                        // sees the new settings.
                        schedulerSystem.runAsync(() -> waypointManager.savePrefs(current));
                        privacySystem.updateSnapshot(player, CrossLocator.getInstance().getVanishHook().isVanished(player));
                        waypointPacketSystem.syncPlayer(player, System.currentTimeMillis());
                        // This message is sent on every submit, even when only toggles or range
                        // changed.
                        messageSystem.sendKey(player, "privacy.mode-set", Map.of("<mode>", current.getPrivacyMode().name()));
                    });
                })
                .build();
        FloodgateApi.getInstance().sendForm(player.getUniqueId(), form);
    }
}
