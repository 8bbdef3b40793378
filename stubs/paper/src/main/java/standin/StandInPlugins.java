/*
 * Stand-in server (not Paper): the plug-in manager. Loads plugins/*.jar by their plugin.yml (each in its
 * own class loader whose parent is the server's), keeps what JavaPlugin hands out (data folder, logger,
 * commands), registers @EventHandler methods and calls them, dispatches commands and answers
 * permission checks from plugin.yml defaults, op and per-player grants.
 */
package standin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInPlugins implements PluginManager {

    /** What the stand-in hands a JavaPlugin: JavaPlugin reads these fields. */
    public static final class State {
        public PluginDescriptionFile description;
        public File dataFolder;
        public ClassLoader loader;
        public Logger logger;
        public volatile boolean enabled;
        public final Map<String, PluginCommand> commands = new HashMap<>();
    }

    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> type) {
    }

    private record Perm(String def, Map<String, Boolean> children) {
    }

    /** Resources come from the plug-in's own jar first, as in Paper. */
    private static final class JarLoader extends URLClassLoader {
        JarLoader(URL jar, ClassLoader parent) {
            super(new URL[]{jar}, parent);
        }

        @Override
        public URL getResource(String name) {
            URL url = findResource(name);
            return url != null ? url : super.getResource(name);
        }
    }

    private static final ThreadLocal<State> PENDING = new ThreadLocal<>();
    private static final Map<Plugin, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private final File pluginsDir;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commandMap = new LinkedHashMap<>();
    private final Map<String, Perm> perms = new HashMap<>();

    StandInPlugins(File pluginsDir) {
        this.pluginsDir = pluginsDir;
    }

    /** Called by JavaPlugin's constructor: the state the loader prepared, or a blank one for registerPlugin. */
    public static State claim(JavaPlugin plugin) {
        State state = PENDING.get();
        PENDING.remove();
        if (state == null) state = new State();
        if (state.loader == null) state.loader = plugin.getClass().getClassLoader();
        STATES.put(plugin, state);
        return state;
    }

    /** Loads plugins/*.jar and, when asked, every plugin.yml that the given class loader sees. */
    void loadAll(ClassLoader classpath) {
        File[] jars = pluginsDir.listFiles((d, n) -> n.endsWith(".jar"));
        if (jars != null) {
            // Jars load in file-name order, and depend, softdepend and loadbefore in plugin.yml
            // are ignored, while Paper orders plug-ins by those declarations.
            Arrays.sort(jars);
            for (File jar : jars) {
                try (JarFile file = new JarFile(jar)) {
                    var entry = file.getJarEntry("plugin.yml");
                    if (entry == null) continue;
                    try (InputStream in = file.getInputStream(entry)) {
                        load(new Yaml().load(in), new JarLoader(jar.toURI().toURL(), StandInPlugins.class.getClassLoader()));
                    }
                } catch (Exception e) {
                    error("Cannot load the plug-in " + jar, e);
                }
            }
        }
        if (classpath == null) return;
        try {
            for (URL url : Collections.list(classpath.getResources("plugin.yml"))) {
                try (InputStream in = url.openStream()) {
                    load(new Yaml().load(in), classpath);
                }
            }
        } catch (Exception e) {
            error("Cannot load the plug-in from the class path", e);
        }
    }

    private void load(Map<String, Object> yml, ClassLoader loader) throws ReflectiveOperationException {
        State state = new State();
        state.description = new PluginDescriptionFile((String) yml.get("name"), String.valueOf(yml.get("version")), (String) yml.get("main"));
        state.loader = loader;
        fill(state);
        PENDING.set(state);
        Plugin plugin;
        try {
            plugin = (Plugin) Class.forName(state.description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        } finally {
            PENDING.remove();
        }
        Map<String, Map<String, Object>> commands = section(yml, "commands");
        Constructor<PluginCommand> make = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
        make.setAccessible(true);
        for (var e : commands.entrySet()) {
            PluginCommand command = make.newInstance(e.getKey(), plugin);
            Map<String, Object> spec = e.getValue() == null ? Map.of() : e.getValue();
            if (spec.get("usage") != null) command.setUsage(String.valueOf(spec.get("usage")));
            if (spec.get("permission") != null) command.setPermission(String.valueOf(spec.get("permission")));
            state.commands.put(e.getKey().toLowerCase(), command);
            // On a clash the first plug-in keeps the label and the later command gets no entry at
            // all. Bukkit keeps the later one reachable under its plug-in's prefix.
            commandMap.putIfAbsent(e.getKey().toLowerCase(), command);
            if (spec.get("aliases") instanceof List<?> aliases) {
                for (Object alias : aliases) commandMap.putIfAbsent(String.valueOf(alias).toLowerCase(), command);
            }
        }
        Map<String, Map<String, Object>> permissions = section(yml, "permissions");
        for (var e : permissions.entrySet()) {
            Map<String, Object> spec = e.getValue() == null ? Map.of() : e.getValue();
            Map<String, Boolean> children = new LinkedHashMap<>();
            if (spec.get("children") instanceof Map<?, ?> map) {
                map.forEach((k, v) -> children.put(String.valueOf(k).toLowerCase(), !Boolean.FALSE.equals(v)));
            }
            // In effective only the values true, op, not op and !op grant anything. Other
            // spellings that Bukkit's PermissionDefault accepts, such as isop or notop, count as
            // not held here.
            perms.put(e.getKey().toLowerCase(), new Perm(String.valueOf(spec.getOrDefault("default", "op")).toLowerCase(), children));
        }
        plugins.add(plugin);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> section(Map<String, Object> yml, String key) {
        Object value = yml.get(key);
        return value instanceof Map ? (Map<String, Map<String, Object>>) value : Map.of();
    }

    private void fill(State state) {
        String name = state.description.getName();
        state.dataFolder = new File(pluginsDir, name);
        state.logger = logger(name);
    }

    /** A plug-in object made by an extension: named, given a data folder, listed and enabled. */
    void register(JavaPlugin plugin, String name, String version) {
        State state = STATES.get(plugin);
        state.description = new PluginDescriptionFile(name, version, plugin.getClass().getName());
        fill(state);
        plugins.add(plugin);
        enable(plugin);
    }

    void enableAll() {
        for (Plugin plugin : plugins) {
            if (!plugin.isEnabled()) enable(plugin);
        }
    }

    private void enable(Plugin plugin) {
        State state = STATES.get(plugin);
        state.logger.info("Enabling " + plugin.getName() + " v" + state.description.getVersion());
        state.enabled = true;
        try {
            // No PluginEnableEvent is fired, unlike Paper.
            plugin.onEnable();
        } catch (Throwable t) {
            error("Enabling " + plugin.getName() + " failed", t);
            disable(plugin);
        }
    }

    void disableAll() {
        List<Plugin> reversed = new ArrayList<>(plugins);
        Collections.reverse(reversed);
        for (Plugin plugin : reversed) {
            if (plugin.isEnabled()) disable(plugin);
        }
    }

    private void disable(Plugin plugin) {
        State state = STATES.get(plugin);
        state.logger.info("Disabling " + plugin.getName() + " v" + state.description.getVersion());
        state.enabled = false;
        try {
            // No PluginDisableEvent is fired, unlike Paper.
            plugin.onDisable();
        } catch (Throwable t) {
            error("Disabling " + plugin.getName() + " failed", t);
        }
        handlers.removeIf(h -> h.plugin() == plugin);
        StandInServer.get().scheduler().cancelTasks(plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equalsIgnoreCase(name)) return plugin;
        }
        return null;
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit refuses to register listeners for a plug-in that is not enabled. This stub
        // accepts them, and callEvent skips them until the plug-in is enabled.
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(EventHandler.class) || method.isBridge() || method.getParameterCount() != 1
                        || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, method.getParameterTypes()[0]));
            }
        }
    }

    public void callEvent(Event event) {
        // Handlers run in registration order, and the priority and ignoreCancelled settings of
        // @EventHandler are ignored, so a handler also sees events another one has cancelled.
        // Bukkit runs handlers by priority and skips cancelled events for ignoreCancelled
        // handlers.
        for (Handler h : handlers) {
            if (!h.type().isInstance(event) || !h.plugin().isEnabled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                error(h.plugin().getName() + "'s handler of " + event.getEventName() + " failed", e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs "<label> <args>" for the sender; an unknown label or a failing command tells the sender. */
    void dispatch(CommandSender sender, String line) {
        String[] parts = line.strip().split(" ");
        PluginCommand command = command(parts[0]);
        if (command == null) {
            sender.sendMessage(Component.text("There is no command /" + parts[0] + ".", NamedTextColor.RED));
            return;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            error("Command /" + command.getName() + " of " + command.getPlugin().getName() + " failed", t);
            sender.sendMessage(Component.text("The command failed; the console says why.", NamedTextColor.RED));
        }
    }

    /** Completions of a partial line without its slash: command names, or the command's completer. */
    List<String> complete(CommandSender sender, String partial) {
        String[] parts = partial.split(" ", -1);
        if (parts.length == 1) {
            List<String> names = new ArrayList<>();
            for (String label : commandMap.keySet()) {
                if (label.startsWith(parts[0].toLowerCase())) names.add(label);
            }
            return names;
        }
        PluginCommand command = command(parts[0]);
        if (command == null) return List.of();
        try {
            return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            error("Completing /" + partial + " for " + sender.getName() + " failed", t);
            return List.of();
        }
    }

    private PluginCommand command(String label) {
        label = label.toLowerCase();
        int colon = label.indexOf(':');
        // Any prefix before a colon is dropped, so plugin:label reaches whichever command holds
        // the bare label, not necessarily that plug-in's, unlike Bukkit.
        return commandMap.get(colon >= 0 ? label.substring(colon + 1) : label);
    }

    /** Every node the sender holds, with its value: plugin.yml defaults, then grants, each with its children. */
    Map<String, Boolean> effective(boolean op, Map<String, Boolean> grants) {
        Map<String, Boolean> out = new LinkedHashMap<>();
        for (var e : perms.entrySet()) {
            String def = e.getValue().def();
            boolean has = def.equals("true") || (op && def.equals("op")) || (!op && (def.equals("not op") || def.equals("!op")));
            if (has) put(out, e.getKey(), true, 0);
        }
        grants.forEach((node, value) -> put(out, node, value, 0));
        return out;
    }

    private void put(Map<String, Boolean> out, String node, boolean value, int depth) {
        out.put(node.toLowerCase(), value);
        Perm perm = perms.get(node.toLowerCase());
        if (perm == null || depth > 16) return;
        perm.children().forEach((child, childValue) -> put(out, child, childValue == value, depth + 1));
    }

    /** Undeclared nodes default to op, as Bukkit's Permission.DEFAULT_PERMISSION. */
    boolean has(boolean op, Map<String, Boolean> grants, String node) {
        Boolean value = effective(op, grants).get(node.toLowerCase());
        if (value != null) return value;
        return !perms.containsKey(node.toLowerCase()) && op;
    }

    static Logger logger(String name) {
        Logger logger = new Logger(name, null) {
        };
        logger.setUseParentHandlers(false);
        logger.addHandler(new java.util.logging.Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getLevel().intValue() < Level.INFO.intValue()) return;
                String text = new SimpleFormatter().formatMessage(record);
                Throwable thrown = record.getThrown();
                Output.line("[" + record.getLevel().getName() + "] [" + name + "] " + text + (thrown != null ? " (" + thrown + ")" : ""));
                if (thrown != null) thrown.printStackTrace();
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    static void error(String message, Throwable t) {
        Output.line("[SEVERE] " + message + ": " + t);
        // The causes too, as the host's log shows them under the stack trace.
        for (Throwable c = t.getCause(); c != null; c = c.getCause()) Output.line("Caused by: " + c);
        t.printStackTrace();
    }
}
