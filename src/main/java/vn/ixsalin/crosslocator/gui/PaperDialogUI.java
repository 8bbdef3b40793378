/*
 * Builds the plugin's Paper dialogs for managing a player's personal waypoints and their locator
 * privacy settings, and wires every button to a click callback. openWaypointsMenu lists the
 * waypoints and leads to openWaypointDetail, openCreateWaypointForm and openPrivacyMenu, and most
 * of those screens lead back, so navigation is a loop of methods that each build and show a fresh
 * dialog. Every callback is single-use, expires after five minutes, and hands its work to
 * schedulerSystem.runPlayer before touching any manager. After a change goes through
 * WaypointManager, WaypointPacketSystem.syncPlayer is called so the player's displayed markers
 * match the stored state.
 */
package vn.ixsalin.crosslocator.gui;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.input.SingleOptionDialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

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
 * Keeps no per-player state; all data comes from the managers at the moment a dialog is built or a
 * button is clicked, so one instance can serve every player.
 */
public final class PaperDialogUI {

    /**
     * Supplies the teleport switch and the default icon id used by the detail and create screens.
     */
    private final PathManager pathManager;
    private final WaypointManager waypointManager;
    /**
     * Supplies the icon map for the create form; when that map is empty the form falls back to a
     * single default option.
     */
    private final PackManager packManager;
    private final SchedulerSystem schedulerSystem;
    private final MessageSystem messageSystem;
    /**
     * Called after each successful change so the player's waypoint display is resent.
     */
    private final WaypointPacketSystem waypointPacketSystem;
    private final PrivacySystem privacySystem;

    /**
     * Stores the collaborators as given with no null checks, so a missing one fails only when the
     * dialog or button that uses it runs.
     */
    public PaperDialogUI(PathManager pathManager,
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

    // =========================================================================
    // Waypoints Menu (Multi-Action)
    // =========================================================================

    public void openWaypointsMenu(Player player) {
        // The limit is resolved each time the menu opens, so the header shows the current value,
        // e.g. 3 saved waypoints with a limit of 5 reads 3/5.
        int limit = waypointManager.resolveLimit(player);
        List<WaypointDetail> personal = waypointManager.getPersonalWaypoints(player.getUniqueId());
        // One location snapshot serves every row, so all distances are measured from where the
        // player stood when the menu was built.
        Location loc = player.getLocation();

        List<ActionButton> buttons = new ArrayList<>();

        // Waypoint list buttons
        for (WaypointDetail wp : personal) {
            // A filled star marks pinned waypoints and a hollow star unpinned ones, placed before
            // the name.
            String pinBadge = wp.isPinned() ? "<green>★</green> " : "<gray>☆</gray> ";
            // Distance is shown only when the player's world name matches the waypoint's world,
            // ignoring case; otherwise, including when the player's world is null, the waypoint's
            // world name is shown instead.
            String distStr = loc.getWorld() != null && loc.getWorld().getName().equalsIgnoreCase(wp.getWorld())
                    ? AngleUtil.formatDistance(AngleUtil.distance3D(loc.getX(), loc.getY(), loc.getZ(), wp.getX(), wp.getY(), wp.getZ()))
                    : wp.getWorld();

            // The name is escaped before going into MiniMessage, so tags typed into a waypoint
            // name print as text rather than restyling the label, while the color hex wraps it as
            // a real tag.
            Component label = messageSystem.parse(pinBadge + "<" + wp.getColorHex() + ">" + messageSystem.escapeMiniMessage(wp.getName()) + "</" + wp.getColorHex() + "> <gray>(" + distStr + ")</gray>");
            // Coordinates are cast to int, which truncates toward zero, so x = -12.7 shows as -12
            // and y = 64.9 as 64.
            Component tooltip = messageSystem.parse(
                    "<gray>World: <white>" + wp.getWorld() + "</white>\n" +
                    "Coords: <white>" + (int)wp.getX() + ", " + (int)wp.getY() + ", " + (int)wp.getZ() + "</white>\n" +
                    "Icon: <white>" + wp.getIconId() + "</white></gray>"
            );

            // The callback captures only the id, not the WaypointDetail, so the click acts on the
            // waypoint as stored at click time.
            String wpId = wp.getId();
            buttons.add(ActionButton.builder(label)
                    .width(150)
                    .tooltip(tooltip)
                    .action(DialogAction.customClick((view, audience) -> {
                        // If the waypoint was deleted after the menu opened, the lookup returns
                        // null and the menu is rebuilt instead of opening a detail screen for a
                        // missing entry.
                        schedulerSystem.runPlayer(player, () -> {
                            WaypointDetail found = waypointManager.getWaypointById(wpId);
                            if (found != null) {
                                openWaypointDetail(player, found);
                            } else {
                                openWaypointsMenu(player);
                            }
                        });
                    }, ClickCallback.Options.builder().uses(1).lifetime(Duration.ofMinutes(5)).build()))
                    .build());
        }

        // Create Waypoint button
        buttons.add(ActionButton.builder(messageSystem.parse("<green><bold>+ New Waypoint</bold></green>"))
                .width(150)
                .action(DialogAction.customClick((view, audience) -> {
                    schedulerSystem.runPlayer(player, () -> openCreateWaypointForm(player));
                }, ClickCallback.Options.builder().uses(1).lifetime(Duration.ofMinutes(5)).build()))
                .build());

        // Privacy Settings button
        buttons.add(ActionButton.builder(messageSystem.parse("<aqua>Privacy & HUD Settings</aqua>"))
                .width(150)
                .action(DialogAction.customClick((view, audience) -> {
                    schedulerSystem.runPlayer(player, () -> openPrivacyMenu(player));
                }, ClickCallback.Options.builder().uses(1).lifetime(Duration.ofMinutes(5)).build()))
                .build());

        // No action is attached, so choosing it runs no plugin code.
        ActionButton closeBtn = ActionButton.builder(messageSystem.parse("<gray>Close</gray>"))
                .width(120)
                .build();

        // pause(false) keeps the game running behind the dialog, and Escape closes it just as the
        // exit button does.
        DialogBase base = DialogBase.builder(messageSystem.parse("<gradient:#38bdf8:#818cf8><bold>CrossLocator Waypoints</bold></gradient>"))
                .canCloseWithEscape(true)
                .pause(false)
                .body(List.of(
                        DialogBody.plainMessage(messageSystem.parse("<gray>Personal Waypoints: <white>" + personal.size() + "/" + limit + "</white>  •  Click any waypoint to manage.</gray>"), 280)
                ))
                .build();

        // Buttons are laid out two per row in list order, so the waypoints come first, then New
        // Waypoint and the privacy button, with Close as the exit action.
        Dialog dialog = Dialog.create(b -> b.empty()
                .base(base)
                .type(DialogType.multiAction(buttons)
                        .columns(2)
                        .exitAction(closeBtn)
                        .build())
        );

        player.showDialog(dialog);
    }

    /**
     * The displayed text comes from the wp passed in, but every button looks the waypoint up again
     * by id when clicked, so it acts on the stored copy or notices that it is gone.
     */
    public void openWaypointDetail(Player player, WaypointDetail wp) {
        List<ActionButton> buttons = new ArrayList<>();

        // Pin/Unpin button
        String wpId = wp.getId();
        // The label reflects the pinned flag of the wp passed in, so it offers the opposite of the
        // current state.
        Component pinLabel = messageSystem.parse(wp.isPinned() ? "<yellow>Unpin from Bar</yellow>" : "<green>Pin to Bar</green>");
        buttons.add(ActionButton.builder(pinLabel)
                .width(140)
                .action(DialogAction.customClick((view, audience) -> {
                    schedulerSystem.runPlayer(player, () -> {
                        // A waypoint removed after this screen opened sends the player back to the
                        // list instead of toggling anything.
                        WaypointDetail current = waypointManager.getWaypointById(wpId);
                        if (current == null) {
                            openWaypointsMenu(player);
                            return;
                        }
                        // The toggle is addressed by owner UUID and the waypoint's name, not its
                        // id, and requests the inverse of the re-fetched pinned flag.
                        WaypointManager.PinResult res = waypointManager.setPinned(player.getUniqueId(), current.getName(), !current.isPinned());
                        // On PIN_LIMIT_REACHED the message reports the player's max-pinned value
                        // from their prefs, which are created if absent.
                        if (res == WaypointManager.PinResult.PIN_LIMIT_REACHED) {
                            int maxPin = waypointManager.getOrCreatePrefs(player.getUniqueId()).getMaxPinned();
                            messageSystem.sendKey(player, "waypoint.pin-limit-reached", Map.of("<limit>", String.valueOf(maxPin)));
                        } else if (res == WaypointManager.PinResult.PINNED) {
                            messageSystem.sendKey(player, "waypoint.pinned", Map.of("<name>", current.getName()));
                        } else if (res == WaypointManager.PinResult.UNPINNED) {
                            messageSystem.sendKey(player, "waypoint.unpinned", Map.of("<name>", current.getName()));
                        }
                        // Sync runs whatever the result was, including the limit case, and the
                        // screen is then rebuilt so a fresh single-use callback is available.
                        waypointPacketSystem.syncPlayer(player, System.currentTimeMillis());
                        openWaypointDetail(player, current);
                    });
                }, ClickCallback.Options.builder().uses(1).lifetime(Duration.ofMinutes(5)).build()))
                .build());

        // Teleport button
        if (pathManager.isTpEnabled() && player.hasPermission("crosslocator.tp")) {
            // The config switch and the crosslocator.tp permission are checked only when the
            // dialog is built; the click handler checks only that the waypoint still exists and
            // that its world is loaded.
            buttons.add(ActionButton.builder(messageSystem.parse("<aqua>Teleport</aqua>"))
                    .width(140)
                    .action(DialogAction.customClick((view, audience) -> {
                        schedulerSystem.runPlayer(player, () -> {
                            WaypointDetail current = waypointManager.getWaypointById(wpId);
                            if (current == null) {
                                // A vanished waypoint ends the task silently, and this dialog is
                                // not reopened.
                                return;
                            }
                            // Bukkit.getWorld returns null when no loaded world has that name; in
                            // that case nothing happens and no message is sent.
                            World targetWorld = Bukkit.getWorld(current.getWorld());
                            if (targetWorld != null) {
                                player.teleportAsync(new Location(targetWorld, current.getX(), current.getY(), current.getZ()));
                                // The message is sent right after teleportAsync is called, without
                                // waiting on the future it returns.
                                messageSystem.sendKey(player, "waypoint.teleported", Map.of("<name>", current.getName()));
                            }
                        });
                    }, ClickCallback.Options.builder().uses(1).lifetime(Duration.ofMinutes(5)).build()))
                    .build());
        }

        // Delete button
        buttons.add(ActionButton.builder(messageSystem.parse("<red>Delete Waypoint</red>"))
                .width(140)
                .action(DialogAction.customClick((view, audience) -> {
                    schedulerSystem.runPlayer(player, () -> {
                        WaypointDetail current = waypointManager.getWaypointById(wpId);
                        // Removal, sync and the message happen only if the waypoint still exists.
                        if (current != null) {
                            waypointManager.removeWaypointById(wpId, true);
                            waypointPacketSystem.syncPlayer(player, System.currentTimeMillis());
                            messageSystem.sendKey(player, "waypoint.removed", Map.of("<name>", current.getName()));
                        }
                        // The list is always reopened, even when the waypoint was already gone, so
                        // the player lands on the current list.
                        openWaypointsMenu(player);
                    });
                }, ClickCallback.Options.builder().uses(1).lifetime(Duration.ofMinutes(5)).build()))
                .build());

        // Back button
        ActionButton backBtn = ActionButton.builder(messageSystem.parse("<gray>Back</gray>"))
                .width(120)
                .action(DialogAction.customClick((view, audience) -> {
                    // Going back rebuilds the menu from scratch, so counts and distances reflect
                    // any change made on this screen.
                    schedulerSystem.runPlayer(player, () -> openWaypointsMenu(player));
                }, ClickCallback.Options.builder().uses(1).lifetime(Duration.ofMinutes(5)).build()))
                .build();

        // The title uses the same escaping as the list rows, so a name containing tags shows
        // literally.
        DialogBase base = DialogBase.builder(messageSystem.parse("<" + wp.getColorHex() + "><bold>" + messageSystem.escapeMiniMessage(wp.getName()) + "</bold></" + wp.getColorHex() + ">"))
                .canCloseWithEscape(true)
                .pause(false)
                .body(List.of(
                        DialogBody.plainMessage(messageSystem.parse(
                                "<gray>World: <white>" + wp.getWorld() + "</white>\n" +
                                "Coordinates: <white>" + (int)wp.getX() + ", " + (int)wp.getY() + ", " + (int)wp.getZ() + "</white>\n" +
                                "Icon: <white>" + wp.getIconId() + "</white>  •  Pinned: " + (wp.isPinned() ? "<green>Yes</green>" : "<red>No</red>") + "</gray>"), 260)
                ))
                .build();

        // The exit action is Back, so leaving through the button returns to the list, while Escape
        // closes the dialog outright.
        Dialog dialog = Dialog.create(b -> b.empty()
                .base(base)
                .type(DialogType.multiAction(buttons)
                        .columns(2)
                        .exitAction(backBtn)
                        .build())
        );

        player.showDialog(dialog);
    }

    // =========================================================================
    // Create Waypoint Form (Confirmation with inputs)
    // =========================================================================

    @SuppressWarnings("deprecation")
    public void openCreateWaypointForm(Player player) {
        // Build color options from presets
        List<SingleOptionDialogInput.OptionEntry> colorOptions = new ArrayList<>();
        // Each color preset becomes an option whose id is the preset value and whose label is the
        // preset key in upper case, drawn in its own color.
        for (Map.Entry<String, String> entry : ColorUtil.getPresets().entrySet()) {
            // The key "cyan", in any case, is preselected; if no preset has that key, no color
            // option is marked as the initial choice.
            boolean def = entry.getKey().equalsIgnoreCase("cyan");
            colorOptions.add(SingleOptionDialogInput.OptionEntry.create(
                    entry.getValue(),
                    messageSystem.parse("<" + entry.getValue() + ">" + entry.getKey().toUpperCase() + "</" + entry.getValue() + ">"),
                    def
            ));
        }

        // Build Icon options from loaded PackManager pack
        List<SingleOptionDialogInput.OptionEntry> iconOptions = new ArrayList<>();
        // Each loaded icon becomes one option, in the map's iteration order.
        Map<String, IconSpriteGenerator.GeneratedIcon> icons = packManager.getAvailableIcons();
        if (icons.isEmpty()) {
            // With no icons loaded, a single preselected "default" option is offered so the input
            // is never empty.
            iconOptions.add(SingleOptionDialogInput.OptionEntry.create("default", Component.text("Default"), true));
        } else {
            for (IconSpriteGenerator.GeneratedIcon icon : icons.values()) {
                // An icon is preselected when its id matches pathManager.getDefaultIcon() ignoring
                // case; if none matches, no icon option is marked initial.
                String id = icon.detail().getId();
                iconOptions.add(SingleOptionDialogInput.OptionEntry.create(
                        id,
                        Component.text(icon.detail().getDisplayName()),
                        id.equalsIgnoreCase(pathManager.getDefaultIcon())
                ));
            }
        }

        // Inputs
        List<DialogInput> inputs = List.of(
                DialogInput.text("name", messageSystem.parse("<aqua>Waypoint Name</aqua>"))
                        .width(200)
                        .maxLength(32)
                        .initial("Base")
                        .build(),
                DialogInput.singleOption("color", messageSystem.parse("<aqua>Color</aqua>"), colorOptions)
                        .width(200)
                        .build(),
                DialogInput.singleOption("icon", messageSystem.parse("<aqua>Icon Style</aqua>"), iconOptions)
                        .width(200)
                        .build()
        );

        // Saving reads the form, creates or updates a waypoint at the player's current position,
        // reports the outcome, and then always returns to the list.
        ActionButton saveBtn = ActionButton.builder(messageSystem.parse("<green><bold>Create Waypoint</bold></green>"))
                .width(140)
                .action(DialogAction.customClick((view, audience) -> {
                    // Values are read inside the callback before scheduling, so the task works
                    // from captured strings rather than the view; for the two single-option inputs
                    // the text is the chosen option id, a preset value and an icon id.
                    String name = view.getText("name");
                    String color = view.getText("color");
                    String iconId = view.getText("icon");

                    schedulerSystem.runPlayer(player, () -> {
                        // Null or blank input becomes "Waypoint"; anything else is trimmed, so "
                        // Home " saves as "Home", and the input's maxLength caps it at 32
                        // characters.
                        String safeName = (name == null || name.isBlank()) ? "Waypoint" : name.trim();
                        // The position is taken when the task runs, not when the form opened, so
                        // moving while filling in the form saves the newer spot.
                        Location loc = player.getLocation();
                        // The limit is resolved again at save time and passed in, so the manager
                        // can refuse a new entry beyond it.
                        int limit = waypointManager.resolveLimit(player);

                        // One call both creates and updates; the returned status tells which
                        // happened.
                        WaypointManager.CreateResult result = waypointManager.createOrUpdatePersonalWaypoint(
                                player.getUniqueId(),
                                safeName,
                                loc.getWorld().getName(),
                                loc.getX(),
                                loc.getY(),
                                loc.getZ(),
                                color,
                                iconId,
                                limit
                        );

                        // On LIMIT_REACHED nothing is synced and the message carries the limit; on
                        // every other status the returned waypoint fills the placeholders.
                        if (result.status() == WaypointManager.CreateStatus.LIMIT_REACHED) {
                            messageSystem.sendKey(player, "waypoint.limit-reached", Map.of("<limit>", String.valueOf(limit)));
                        } else {
                            WaypointDetail wp = result.waypoint();
                            // Any status other than CREATED reaching this branch is reported with
                            // the updated key.
                            messageSystem.sendKey(player,
                                    (result.status() == WaypointManager.CreateStatus.CREATED) ? "waypoint.created" : "waypoint.updated",
                                    Map.of(
                                            "<name>", wp.getName(),
                                            "<color>", "<" + wp.getColorHex() + ">",
                                            "</color>", "</" + wp.getColorHex() + ">",
                                            "<icon>", wp.getIconId(),
                                            "<x>", String.valueOf((int)wp.getX()),
                                            "<y>", String.valueOf((int)wp.getY()),
                                            "<z>", String.valueOf((int)wp.getZ())
                                    )
                            );
                            waypointPacketSystem.syncPlayer(player, System.currentTimeMillis());
                        }
                        // The list is reopened in every case, so the player sees the new count or
                        // the unchanged list after a refusal.
                        openWaypointsMenu(player);
                    });
                }, ClickCallback.Options.builder().uses(1).lifetime(Duration.ofMinutes(5)).build()))
                .build();

        // Cancel returns to the list rather than just closing the dialog.
        ActionButton cancelBtn = ActionButton.builder(messageSystem.parse("<gray>Cancel</gray>"))
                .width(120)
                .action(DialogAction.customClick((view, audience) -> {
                    schedulerSystem.runPlayer(player, () -> openWaypointsMenu(player));
                }, ClickCallback.Options.builder().uses(1).lifetime(Duration.ofMinutes(5)).build()))
                .build();

        DialogBase base = DialogBase.builder(messageSystem.parse("<gradient:#38bdf8:#818cf8><bold>Create Waypoint</bold></gradient>"))
                .canCloseWithEscape(true)
                .pause(false)
                .body(List.of(
                        DialogBody.plainMessage(messageSystem.parse("<gray>Saves a waypoint at your current location.</gray>"), 240)
                ))
                .inputs(inputs)
                .build();

        // A confirmation dialog has exactly two buttons: Create Waypoint and Cancel.
        Dialog dialog = Dialog.create(b -> b.empty()
                .base(base)
                .type(DialogType.confirmation(saveBtn, cancelBtn))
        );

        player.showDialog(dialog);
    }

    // =========================================================================
    // Privacy Settings (Confirmation with controls)
    // =========================================================================

    @SuppressWarnings("deprecation")
    public void openPrivacyMenu(Player player) {
        // The prefs object, created if absent, supplies the initial value of every control.
        PlayerPrefsDetail prefs = waypointManager.getOrCreatePrefs(player.getUniqueId());

        List<SingleOptionDialogInput.OptionEntry> modeEntries = new ArrayList<>();
        // One option per PrivacyMode uses the enum name as both id and label, with the current
        // mode preselected, so the chosen id round-trips through PrivacyMode.fromString.
        for (PrivacyMode mode : PrivacyMode.values()) {
            modeEntries.add(SingleOptionDialogInput.OptionEntry.create(
                    mode.name(),
                    Component.text(mode.name()),
                    mode == prefs.getPrivacyMode()
            ));
        }

        // The toggles send the literal strings "true" and "false", and the range slider spans 25
        // to 1000 in steps of 25, with its initial value clamped into that span, so a stored 10
        // shows as 25 and 1500 as 1000.
        List<DialogInput> inputs = List.of(
                DialogInput.singleOption("mode", messageSystem.parse("<aqua>Receive Player Mode</aqua>"), modeEntries)
                        .width(220)
                        .build(),
                DialogInput.bool("self_visible", messageSystem.parse("<aqua>Visible to Other Players</aqua>"))
                        .initial(prefs.isSelfVisible())
                        .onTrue("true")
                        .onFalse("false")
                        .build(),
                DialogInput.bool("hud_enabled", messageSystem.parse("<aqua>Look-at Distance HUD</aqua>"))
                        .initial(prefs.isHudEnabled())
                        .onTrue("true")
                        .onFalse("false")
                        .build(),
                DialogInput.bool("show_global", messageSystem.parse("<aqua>Show Global & Event Markers</aqua>"))
                        .initial(prefs.isShowGlobal())
                        .onTrue("true")
                        .onFalse("false")
                        .build(),
                DialogInput.bool("show_death", messageSystem.parse("<aqua>Show Death Point</aqua>"))
                        .initial(prefs.isShowDeath())
                        .onTrue("true")
                        .onFalse("false")
                        .build(),
                DialogInput.bool("show_bed", messageSystem.parse("<aqua>Show Bed / Respawn</aqua>"))
                        .initial(prefs.isShowBed())
                        .onTrue("true")
                        .onFalse("false")
                        .build(),
                DialogInput.numberRange("range", messageSystem.parse("<aqua>Range Limit (blocks)</aqua>"), 25, 1000)
                        .width(220)
                        .step(25f)
                        .initial((float) Math.max(25, Math.min(1000, prefs.getReceiveRange())))
                        .build()
        );

        ActionButton saveBtn = ActionButton.builder(messageSystem.parse("<green><bold>Save Settings</bold></green>"))
                .width(140)
                .action(DialogAction.customClick((view, audience) -> {
                    // Values are read before scheduling; each getter may return null, and a null
                    // leaves that stored setting unchanged.
                    String modeRaw = view.getText("mode");
                    Boolean selfVis = view.getBoolean("self_visible");
                    Boolean hudEn = view.getBoolean("hud_enabled");
                    Boolean showGlobal = view.getBoolean("show_global");
                    Boolean showDeath = view.getBoolean("show_death");
                    Boolean showBed = view.getBoolean("show_bed");
                    Float rangeVal = view.getFloat("range");

                    schedulerSystem.runPlayer(player, () -> {
                        // The prefs are fetched again at click time, so the settings apply to
                        // whatever object the manager holds now.
                        PlayerPrefsDetail current = waypointManager.getOrCreatePrefs(player.getUniqueId());
                        // Mode text that fromString cannot match falls back to the current mode,
                        // passed as its second argument.
                        current.setPrivacyMode(PrivacyMode.fromString(modeRaw, current.getPrivacyMode()));
                        if (selfVis != null) current.setSelfVisible(selfVis);
                        if (hudEn != null) current.setHudEnabled(hudEn);
                        if (showGlobal != null) current.setShowGlobal(showGlobal);
                        if (showDeath != null) current.setShowDeath(showDeath);
                        if (showBed != null) current.setShowBed(showBed);
                        // The value is rounded and then floored at 25, so 137.6 becomes 138 and 10
                        // becomes 25; no upper bound is applied here, only the slider's range.
                        if (rangeVal != null) current.setReceiveRange(Math.max(25, Math.round(rangeVal)));

                        // The prefs are changed in memory first and persisted through runAsync;
                        // updateSnapshot and syncPlayer use the in-memory values immediately,
                        // without waiting for the save.
                        schedulerSystem.runAsync(() -> waypointManager.savePrefs(current));
                        privacySystem.updateSnapshot(player, CrossLocator.getInstance().getVanishHook().isVanished(player));
                        waypointPacketSystem.syncPlayer(player, System.currentTimeMillis());

                        // The confirmation reports only the resulting mode, even when only toggles
                        // changed, and no dialog is reopened after saving.
                        messageSystem.sendKey(player, "privacy.mode-set", Map.of("<mode>", current.getPrivacyMode().name()));
                    });
                }, ClickCallback.Options.builder().uses(1).lifetime(Duration.ofMinutes(5)).build()))
                .build();

        // No action is attached, so cancelling runs no plugin code and leaves the prefs untouched.
        ActionButton closeBtn = ActionButton.builder(messageSystem.parse("<gray>Cancel</gray>"))
                .width(120)
                .build();

        // This dialog has no body text, only the inputs.
        DialogBase base = DialogBase.builder(messageSystem.parse("<gradient:#38bdf8:#818cf8><bold>Locator Privacy & HUD</bold></gradient>"))
                .canCloseWithEscape(true)
                .pause(false)
                .inputs(inputs)
                .build();

        Dialog dialog = Dialog.create(b -> b.empty()
                .base(base)
                .type(DialogType.confirmation(saveBtn, closeBtn))
        );

        player.showDialog(dialog);
    }
}
