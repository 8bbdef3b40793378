/*
 * Stand-in server (not Paper): the hook through which the other stand-in modules (dialogs, the
 * stand-in plug-ins) join the stand-in server. Found with java.util.ServiceLoader
 * (META-INF/services/standin.Extension); every method runs on the server thread.
 */
package standin;

import java.util.List;
import java.util.Set;

import net.kyori.adventure.dialog.DialogLike;

import org.bukkit.entity.Player;

public interface Extension {

    /**
     * The server is up and its worlds exist, before plug-ins in plugins/ load. {@code with} holds
     * the names given with --with (e.g. "PlaceholderAPI", "floodgate"); an extension registers its
     * stand-in plug-in here through {@link StandInServer#registerPlugin} only when named.
     */
    default void start(Set<String> with) {
    }

    /** A player joined; {@code args} are the words after the name on the join line ("bedrock", "protocol", "770"). Runs before PlayerJoinEvent. */
    default void join(Player player, List<String> args) {
    }

    /** A player left, after PlayerQuitEvent. */
    default void quit(Player player) {
    }

    /** A console line "<p> <verb> <args...>" that the server itself does not know; true when handled. */
    default boolean line(Player player, String verb, List<String> args) {
        return false;
    }

    /** Player.showDialog; true when this extension shows (prints) the dialog. */
    default boolean showDialog(Player player, DialogLike dialog) {
        return false;
    }

    /** The server is stopping, after plug-ins are disabled. */
    default void stop() {
    }
}
