/*
 * Stand-in server (not a real plug-in): the other plug-ins the project looks for, each registered
 * only when named with --with (PlaceholderAPI, floodgate, packetevents, ViaVersion, Essentials),
 * and the console lines that act on them: join flags, form, locator, papi, sethome.
 */
package standin.plugins;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.earth2me.essentials.Essentials;
import com.github.retrooper.packetevents.PacketEvents;
import com.viaversion.viaversion.api.Via;
import com.viaversion.viaversion.api.ViaAPI;
import com.viaversion.viaversion.api.platform.ViaPlatform;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.geysermc.floodgate.api.InstanceHolder;

import standin.Extension;
import standin.Output;
import standin.StandInServer;

public final class PluginsExtension implements Extension {

    /** The stand-in server's own protocol version (1.21.6). */
    static final int SERVER_PROTOCOL = 771;

    private final Map<UUID, Integer> protocols = new ConcurrentHashMap<>();
    private PlaceholderAPIPlugin papi;
    private Essentials essentials;
    private FloodgateStandIn floodgate;
    private PacketEventsStandIn packetEvents;

    /** The plug-in object of a stand-in whose API lives elsewhere (floodgate, packetevents, ViaVersion). */
    public static class StandInPlugin extends JavaPlugin {
    }

    /** ViaVersion's API; public because the project finds getPlayerVersion by reflection on this class. */
    public static final class ViaApiImpl implements ViaAPI<Player> {

        private final Map<UUID, Integer> protocols;

        ViaApiImpl(Map<UUID, Integer> protocols) {
            this.protocols = protocols;
        }

        /** The protocol given at join, else the server's own; -1 for a player who is not online. */
        public int getPlayerVersion(UUID uuid) {
            // ViaVersion reports the protocol the client really connected with; here a player who
            // joined with "protocol 767" gets 767 and anyone else gets 771.
            return Bukkit.getPlayer(uuid) == null ? -1 : protocols.getOrDefault(uuid, SERVER_PROTOCOL);
        }
    }

    @Override
    public void start(Set<String> with) {
        StandInServer server = StandInServer.get();
        papi = named(with, "PlaceholderAPI") ? new PlaceholderAPIPlugin() : null;
        if (papi != null) server.registerPlugin(papi, "PlaceholderAPI", "2.11.6");

        floodgate = named(with, "floodgate") ? new FloodgateStandIn() : null;
        InstanceHolder.set(floodgate);
        if (floodgate != null) server.registerPlugin(new StandInPlugin(), "floodgate", "2.2.4");

        packetEvents = named(with, "packetevents") ? new PacketEventsStandIn() : null;
        PacketEvents.setAPI(packetEvents);
        if (packetEvents != null) server.registerPlugin(new StandInPlugin(), "packetevents", "2.9.5");

        if (named(with, "ViaVersion")) {
            ViaApiImpl api = new ViaApiImpl(protocols);
            ViaPlatform<Player> platform = () -> api;
            Via.init(() -> platform);
            server.registerPlugin(new StandInPlugin(), "ViaVersion", "5.4.2");
        } else {
            Via.init(null);
        }

        essentials = named(with, "Essentials") ? new Essentials() : null;
        if (essentials != null) server.registerPlugin(essentials, "Essentials", "2.21.1");
    }

    @Override
    public void join(Player player, List<String> args) {
        for (int i = 0; i < args.size(); i++) {
            String flag = args.get(i);
            if (flag.equalsIgnoreCase("bedrock") && floodgate != null) {
                floodgate.join(player);
            } else if (flag.equalsIgnoreCase("protocol") && i + 1 < args.size()) {
                try {
                    protocols.put(player.getUniqueId(), Integer.parseInt(args.get(++i)));
                } catch (NumberFormatException ignored) {
                    // Not a number: the client keeps the server's protocol.
                }
            }
        }
    }

    @Override
    public void quit(Player player) {
        protocols.remove(player.getUniqueId());
        if (floodgate != null) floodgate.quit(player);
        if (packetEvents != null) packetEvents.quit(player);
    }

    @Override
    public boolean line(Player player, String verb, List<String> args) {
        switch (verb) {
            case "form":
                if (floodgate == null) return false;
                floodgate.answer(player, args);
                return true;
            case "locator":
                if (packetEvents == null) return false;
                packetEvents.printLocator(player);
                return true;
            case "papi":
                if (papi == null) return false;
                Output.line("[" + player.getName() + " papi] " + PlaceholderAPI.setPlaceholders(player, String.join(" ", args)));
                return true;
            case "sethome":
                if (essentials == null) return false;
                String home = args.isEmpty() ? "home" : args.get(0);
                // Unlike the /sethome command of Essentials, no home limit or permission is
                // checked here, and the reply text is fixed.
                essentials.getUser(player).setHome(home, player.getLocation());
                player.sendMessage(Component.text("Home " + home + " saved where you stand."));
                return true;
            default:
                return false;
        }
    }

    @Override
    public void stop() {
        InstanceHolder.set(null);
        PacketEvents.setAPI(null);
        Via.init(null);
    }

    private static boolean named(Set<String> with, String name) {
        return with.stream().anyMatch(name::equalsIgnoreCase);
    }
}
