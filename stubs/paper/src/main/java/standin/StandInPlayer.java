/*
 * Stand-in server (not Paper): a connected player. What the server sends the client is printed as
 * output lines ("[alex] chat", "[alex actionbar] ...", "[alex inventory] ...", "[alex teleport] ...",
 * "[alex pack] ..."); dialogs go to the extensions.
 */
package standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.scoreboard.Scoreboard;

public final class StandInPlayer implements Player {

    /** A metadata value owned by no plug-in, as the `vanish` line sets it. */
    record Value(Object value) implements MetadataValue {
        @Override
        public boolean asBoolean() {
            return value instanceof Boolean b ? b : Boolean.parseBoolean(String.valueOf(value));
        }
    }

    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final EntityScheduler scheduler;
    private final StandInInventory inventory;
    private final Map<String, MetadataValue> metadata = new HashMap<>();
    final Map<String, Boolean> grants = new LinkedHashMap<>();
    volatile boolean online = true;
    volatile boolean op;
    volatile boolean sneaking;
    volatile boolean dead;
    volatile Location location;
    volatile Location respawn;
    volatile InventoryView openView;
    private String lastActionBar;

    StandInPlayer(StandInServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
        this.scheduler = server.scheduler().entity(this);
        this.inventory = new StandInInventory(this, 41, Component.text("Inventory"));
    }

    static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** A coordinate with at most two decimals and no trailing zeros: 10, -3.5, 0.25. */
    static String num(double d) {
        String text = String.format(Locale.ROOT, "%.2f", d).replaceAll("\\.?0+$", "");
        return text.equals("-0") ? "0" : text;
    }

    private void print(String kind, String text) {
        String prefix = "[" + name + (kind == null ? "" : " " + kind) + "] ";
        for (String line : text.split("\n", -1)) Output.line(prefix + line);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public Location getRespawnLocation() {
        return respawn == null ? null : respawn.clone();
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public Scoreboard getScoreboard() {
        return server.scoreboard();
    }

    @Override
    public EntityScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public boolean hasPermission(String node) {
        return server.plugins().has(op, grants, node);
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> infos = new HashSet<>();
        server.plugins().effective(op, grants).forEach((node, value) -> infos.add(new PermissionAttachmentInfo(this, node, null, value)));
        return infos;
    }

    public synchronized void setMetadata(String key, MetadataValue value) {
        // One value is kept per key, whatever plug-in owns it, so a later set replaces any earlier
        // one. Bukkit keeps one value per owning plug-in, lists them all in getMetadata and
        // rejects a value with no owning plug-in.
        metadata.put(key, value);
    }

    @Override
    public synchronized List<MetadataValue> getMetadata(String key) {
        MetadataValue value = metadata.get(key);
        return value == null ? List.of() : List.of(value);
    }

    @Override
    public void sendMessage(String message) {
        sendMessage(LegacyComponentSerializer.legacySection().deserialize(message));
    }

    @Override
    public void sendMessage(Component message) {
        print(null, plain(message));
    }

    @Override
    public void sendActionBar(Component message) {
        String text = plain(message);
        synchronized (this) {
            // A text equal to the last one shown is not printed again, while Paper sends every
            // action bar.
            if (text.equals(lastActionBar)) return;
            lastActionBar = text;
        }
        print("actionbar", text);
    }

    @Override
    public void showDialog(DialogLike dialog) {
        for (Extension extension : server.extensions()) {
            if (extension.showDialog(this, dialog)) return;
        }
        System.err.println("No extension shows dialogs; the dialog for " + name + " is dropped.");
    }

    @Override
    public void addResourcePack(UUID id, String url, byte[] hash, String prompt, boolean force) {
        StringBuilder hex = new StringBuilder();
        if (hash != null) {
            for (byte b : hash) hex.append(String.format("%02x", b));
        }
        print("pack", url + " sha1=" + hex + " required=" + force);
    }

    @Override
    public CompletableFuture<Boolean> teleportAsync(Location loc) {
        // No PlayerTeleportEvent is fired, and the future is already done with true. Paper fires
        // the event, completes the future once the target chunk is loaded and gives false when the
        // teleport does not happen.
        print("teleport", loc.getWorld().getName() + " " + num(loc.getX()) + " " + num(loc.getY()) + " " + num(loc.getZ()));
        moveTo(loc);
        return CompletableFuture.completedFuture(true);
    }

    /** Moves the player; a change of world fires PlayerChangedWorldEvent. */
    void moveTo(Location loc) {
        World from = getWorld();
        location = loc.clone();
        if (from != loc.getWorld()) server.plugins().callEvent(new PlayerChangedWorldEvent(this, from));
    }

    @Override
    public InventoryView openInventory(Inventory inv) {
        StandInInventory top = (StandInInventory) inv;
        Player self = this;
        InventoryView view = new InventoryView() {
            @Override
            public Inventory getTopInventory() {
                return top;
            }

            @Override
            public HumanEntity getPlayer() {
                return self;
            }
        };
        openView = view;
        print("inventory", plain(top.title));
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null || item.getType() == org.bukkit.Material.AIR) continue;
            ItemMeta meta = item.getItemMeta();
            Component display = meta.displayName();
            String line = "slot " + slot + ": " + (display != null ? plain(display) : item.getType().name());
            List<Component> lore = meta.lore();
            if (lore != null && !lore.isEmpty()) line += " | " + String.join(" / ", lore.stream().map(StandInPlayer::plain).toList());
            print("inventory", line);
        }
        return view;
    }

    @Override
    public void closeInventory() {
        // Fires no InventoryCloseEvent, unlike Paper.
        openView = null;
    }

    @Override
    public String toString() {
        return "StandInPlayer{" + name + "}";
    }
}
