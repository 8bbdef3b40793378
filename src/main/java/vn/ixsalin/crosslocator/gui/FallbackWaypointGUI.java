/*
 * Provides a chest-inventory alternative for waypoint management: a 54-slot chest whose top 45
 * slots show one page of personal waypoints and whose bottom row holds paging, create, HUD and
 * privacy buttons. openWaypointsMenu builds the inventory around a MenuHolder that records the
 * page and which waypoint id sits in each slot. handleClick is given that holder and maps a raw
 * slot and click type to an action, then rebuilds the menu. Changes go through WaypointManager,
 * followed by a packet resync or an asynchronous preference save.
 */
package vn.ixsalin.crosslocator.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import vn.ixsalin.crosslocator.CrossLocator;
import vn.ixsalin.crosslocator.constructors.PlayerPrefsDetail;
import vn.ixsalin.crosslocator.constructors.PrivacyMode;
import vn.ixsalin.crosslocator.constructors.WaypointDetail;
import vn.ixsalin.crosslocator.functions.MessageSystem;
import vn.ixsalin.crosslocator.functions.PrivacySystem;
import vn.ixsalin.crosslocator.functions.SchedulerSystem;
import vn.ixsalin.crosslocator.functions.WaypointPacketSystem;
import vn.ixsalin.crosslocator.managers.PathManager;
import vn.ixsalin.crosslocator.managers.WaypointManager;
import vn.ixsalin.crosslocator.utils.AngleUtil;

public class FallbackWaypointGUI {

    /**
     * Five rows of nine; the sixth row of the 54-slot chest is reserved for controls in slots 45
     * to 53.
     */
    private static final int PAGE_SIZE = 45;

    private final PathManager pathManager;
    private final WaypointManager waypointManager;
    private final SchedulerSystem schedulerSystem;
    private final MessageSystem messageSystem;
    private final WaypointPacketSystem waypointPacketSystem;
    private final PrivacySystem privacySystem;

    public FallbackWaypointGUI(PathManager pathManager,
                               WaypointManager waypointManager,
                               SchedulerSystem schedulerSystem,
                               MessageSystem messageSystem,
                               WaypointPacketSystem waypointPacketSystem,
                               PrivacySystem privacySystem) {
        this.pathManager = pathManager;
        this.waypointManager = waypointManager;
        this.schedulerSystem = schedulerSystem;
        this.messageSystem = messageSystem;
        this.waypointPacketSystem = waypointPacketSystem;
        this.privacySystem = privacySystem;
    }

    @Getter
    public static final class MenuHolder implements InventoryHolder {
        private final int page;
        private final List<String> slotWaypointIds;
        private Inventory inventory;

        public MenuHolder(int page, List<String> slotWaypointIds) {
            this.page = page;
            // The wrapper is a read-only view of the given list, so entries the creator sets
            // afterwards, as openWaypointsMenu does, remain visible through it.
            this.slotWaypointIds = Collections.unmodifiableList(slotWaypointIds);
        }

        /**
         * Set after construction because Bukkit.createInventory needs the holder before the
         * inventory exists.
         */
        private void setInventory(Inventory inventory) {
            this.inventory = inventory;
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    public void openWaypointsMenu(Player player, int requestedPage) {
        List<WaypointDetail> personal = waypointManager.getPersonalWaypoints(player.getUniqueId());
        // Examples: 0 waypoints give 1 page, 45 give 1, and 46 give 2.
        int totalPages = Math.max(1, (int) Math.ceil(personal.size() / (double) PAGE_SIZE));
        // Clamps the request into range, so a request for page 5 with 2 pages opens page index 1
        // and a negative request opens page 0.
        int page = Math.max(0, Math.min(requestedPage, totalPages - 1));

        int start = page * PAGE_SIZE;
        int end = Math.min(personal.size(), start + PAGE_SIZE);

        // One entry per waypoint slot; null marks an empty slot
        List<String> slotIds = new ArrayList<>(PAGE_SIZE);
        // Pre-filled with nulls so set(slot) works for any slot and unused slots read as empty.
        for (int i = 0; i < PAGE_SIZE; i++) slotIds.add(null);

        MenuHolder holder = new MenuHolder(page, slotIds);
        Inventory inv = Bukkit.createInventory(
                holder, 54,
                messageSystem.parse("<gradient:#38bdf8:#818cf8><bold>Waypoints</bold></gradient> <gray>(" + (page + 1) + "/" + totalPages + ")</gray>")
        );
        holder.setInventory(inv);

        Location loc = player.getLocation();
        for (int i = start; i < end; i++) {
            int slot = i - start;
            WaypointDetail wp = personal.get(i);
            slotIds.set(slot, wp.getId());
            inv.setItem(slot, buildWaypointItem(wp, loc));
        }

        ItemStack filler = makeItem(Material.GRAY_STAINED_GLASS_PANE, "<dark_gray> </dark_gray>", List.of());
        // The whole bottom row is filled first, and the buttons below overwrite individual slots.
        for (int s = PAGE_SIZE; s < 54; s++) {
            inv.setItem(s, filler);
        }

        // Bottom row: page navigation and settings buttons
        if (page > 0) {
            // Shown only past the first page; on page 0, slot 45 stays filler and handleClick also
            // checks the page.
            inv.setItem(45, makeItem(Material.ARROW, "<aqua>← Previous Page</aqua>", List.of()));
        }
        inv.setItem(48, makeItem(Material.EMERALD, "<green><bold>+ Create Waypoint Here</bold></green>", List.of("<gray>Creates a waypoint at your feet.</gray>")));
        PlayerPrefsDetail prefs = waypointManager.getOrCreatePrefs(player.getUniqueId());
        inv.setItem(49, makeItem(prefs.isHudEnabled() ? Material.SPYGLASS : Material.GLASS, 
                "<aqua>Look-at HUD: " + (prefs.isHudEnabled() ? "<green>ON</green>" : "<red>OFF</red>") + "</aqua>", 
                List.of("<gray>Click to toggle ActionBar HUD.</gray>")));
        inv.setItem(50, makeItem(Material.ENDER_EYE, "<aqua>Privacy: <white>" + prefs.getPrivacyMode().name() + "</white></aqua>", 
                List.of("<gray>Click to cycle privacy mode.</gray>")));
        // Shown only when a later page exists.
        if (page + 1 < totalPages) {
            inv.setItem(53, makeItem(Material.ARROW, "<aqua>Next Page →</aqua>", List.of()));
        }

        player.openInventory(inv);
    }

    public void handleClick(Player player, MenuHolder holder, int rawSlot, ClickType clickType) {
        // Raw slots 0 to 53 are the chest itself; anything else, such as the player's own
        // inventory, is ignored.
        if (rawSlot < 0 || rawSlot >= 54) return;

        if (rawSlot == 45 && holder.getPage() > 0) {
            openWaypointsMenu(player, holder.getPage() - 1);
            return;
        }
        // Requests the next page unconditionally; on the last page, openWaypointsMenu's clamping
        // reopens the same page.
        if (rawSlot == 53) {
            openWaypointsMenu(player, holder.getPage() + 1);
            return;
        }

        if (rawSlot == 48) {
            int limit = waypointManager.resolveLimit(player);
            // The default name numbers from the current count plus one, so a player with 3
            // waypoints gets "WP-4", skipping numbers the player already has (a name in use would
            // move that waypoint instead), using the configured default colour and icon.
            int nextNum = waypointManager.countPersonalWaypoints(player.getUniqueId()) + 1;
            while (waypointManager.getPersonalWaypointByName(player.getUniqueId(), "WP-" + nextNum) != null) nextNum++;
            Location loc = player.getLocation();
            WaypointManager.CreateResult res = waypointManager.createOrUpdatePersonalWaypoint(
                    player.getUniqueId(),
                    "WP-" + nextNum,
                    loc.getWorld().getName(),
                    loc.getX(), loc.getY(), loc.getZ(),
                    pathManager.getDefaultColor(),
                    pathManager.getDefaultIcon(),
                    limit
            );
            if (res.status() == WaypointManager.CreateStatus.LIMIT_REACHED) {
                messageSystem.sendKey(player, "waypoint.limit-reached", Map.of("<limit>", String.valueOf(limit)));
            } else {
                waypointPacketSystem.syncPlayer(player, System.currentTimeMillis());
            }
            openWaypointsMenu(player, holder.getPage());
            return;
        }

        if (rawSlot == 49) {
            PlayerPrefsDetail prefs = waypointManager.getOrCreatePrefs(player.getUniqueId());
            // The HUD toggle is saved asynchronously; no packet resync is made for it.
            prefs.setHudEnabled(!prefs.isHudEnabled());
            schedulerSystem.runAsync(() -> waypointManager.savePrefs(prefs));
            openWaypointsMenu(player, holder.getPage());
            return;
        }

        if (rawSlot == 50) {
            PlayerPrefsDetail prefs = waypointManager.getOrCreatePrefs(player.getUniqueId());
            PrivacyMode[] modes = PrivacyMode.values();
            // Cycles by ordinal with wraparound, so with three modes the last one returns to the
            // first.
            int nextIdx = (prefs.getPrivacyMode().ordinal() + 1) % modes.length;
            prefs.setPrivacyMode(modes[nextIdx]);
            schedulerSystem.runAsync(() -> waypointManager.savePrefs(prefs));
            privacySystem.updateSnapshot(player, CrossLocator.getInstance().getVanishHook().isVanished(player));
            waypointPacketSystem.syncPlayer(player, System.currentTimeMillis());
            openWaypointsMenu(player, holder.getPage());
            return;
        }

        // Remaining bottom-row slots (filler, and slot 45 on the first page) do nothing.
        if (rawSlot >= PAGE_SIZE) return;

        String wpId = holder.getSlotWaypointIds().get(rawSlot);
        // A null entry is an empty waypoint slot.
        if (wpId == null) return;

        WaypointDetail wp = waypointManager.getWaypointById(wpId);
        // The waypoint may have been removed since the menu was drawn; the menu is simply rebuilt.
        if (wp == null) {
            openWaypointsMenu(player, holder.getPage());
            return;
        }

        // Shift-right is checked before right, so it always deletes; any other click type falls
        // through to the pin toggle.
        if (clickType == ClickType.SHIFT_RIGHT) {
            waypointManager.removeWaypointById(wpId, true);
            waypointPacketSystem.syncPlayer(player, System.currentTimeMillis());
            messageSystem.sendKey(player, "waypoint.removed", Map.of("<name>", wp.getName()));
            openWaypointsMenu(player, holder.getPage());
            return;
        }
        // A right-click without teleport enabled or without the permission is not a teleport and
        // falls through to the pin toggle.
        if (clickType == ClickType.RIGHT && pathManager.isTpEnabled() && player.hasPermission("crosslocator.tp")) {
            World world = Bukkit.getWorld(wp.getWorld());
            if (world != null) {
                player.closeInventory();
                player.teleportAsync(new Location(world, wp.getX(), wp.getY(), wp.getZ()));
                messageSystem.sendKey(player, "waypoint.teleported", Map.of("<name>", wp.getName()));
            }
            return;
        }
        // Pinning is addressed by waypoint name; on PIN_LIMIT_REACHED the player is told their max
        // pinned count, and the resync and reopen happen either way.
        WaypointManager.PinResult pinRes = waypointManager.setPinned(player.getUniqueId(), wp.getName(), !wp.isPinned());
        if (pinRes == WaypointManager.PinResult.PIN_LIMIT_REACHED) {
            int maxPin = waypointManager.getOrCreatePrefs(player.getUniqueId()).getMaxPinned();
            messageSystem.sendKey(player, "waypoint.pin-limit-reached", Map.of("<limit>", String.valueOf(maxPin)));
        }
        waypointPacketSystem.syncPlayer(player, System.currentTimeMillis());
        openWaypointsMenu(player, holder.getPage());
    }

    private ItemStack buildWaypointItem(WaypointDetail wp, Location viewerLoc) {
        // Pinned waypoints show as a lodestone and others as a compass; distance is shown only
        // within the same world, otherwise the world name.
        Material mat = wp.isPinned() ? Material.LODESTONE : Material.COMPASS;
        String distText = viewerLoc.getWorld() != null && viewerLoc.getWorld().getName().equalsIgnoreCase(wp.getWorld())
                ? AngleUtil.formatDistance(AngleUtil.distance3D(viewerLoc.getX(), viewerLoc.getY(), viewerLoc.getZ(), wp.getX(), wp.getY(), wp.getZ()))
                : wp.getWorld();

        List<String> lore = new ArrayList<>();
        lore.add("<gray>World: <white>" + wp.getWorld() + "</white></gray>");
        lore.add("<gray>Coords: <white>" + (int) wp.getX() + ", " + (int) wp.getY() + ", " + (int) wp.getZ() + "</white></gray>");
        lore.add("<gray>Distance: <aqua>" + distText + "</aqua></gray>");
        lore.add("<gray>Icon: <white>" + wp.getIconId() + "</white>  •  Pinned: " + (wp.isPinned() ? "<green>Yes</green>" : "<red>No</red>") + "</gray>");
        lore.add("");
        lore.add("<yellow>Left-Click:</yellow> <gray>Pin / Unpin</gray>");
        if (pathManager.isTpEnabled()) {
            lore.add("<yellow>Right-Click:</yellow> <gray>Teleport</gray>");
        }
        lore.add("<red>Shift+Right:</red> <gray>Delete</gray>");

        // The user-chosen name is escaped so tags typed into it display literally, while the
        // colour hex is deliberately inserted as a real tag.
        String safeName = messageSystem.escapeMiniMessage(wp.getName());
        return makeItem(mat, "<" + wp.getColorHex() + "><bold>" + safeName + "</bold></" + wp.getColorHex() + ">", lore);
    }

    /**
     * Parses MiniMessage strings for name and lore; if the stack has no meta it is returned plain,
     * and an empty lore list leaves lore unset.
     */
    private ItemStack makeItem(Material material, String nameMini, List<String> loreMini) {
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            meta.displayName(messageSystem.parse(nameMini));
            if (!loreMini.isEmpty()) {
                List<Component> lore = new ArrayList<>(loreMini.size());
                for (String line : loreMini) {
                    lore.add(messageSystem.parse(line));
                }
                meta.lore(lore);
            }
            stack.setItemMeta(meta);
        }
        return stack;
    }
}
