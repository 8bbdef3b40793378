/*
 * Bootstraps the plugin: onEnable builds the managers first, then the systems that take them as
 * constructor arguments, then listeners, commands, hooks and a repeating cleanup task. PathManager
 * is registered before anything else because nearly every other component is handed it and reads
 * settings through it. The fields hold the one instance of each component, exposed through Lombok
 * getters, and getInstance returns the static instance set at the start of onEnable. onDisable
 * stops the cleanup task and shuts components down, while reloadPlugin re-reads settings and
 * rebuilds or stops resource packs without recreating any component.
 */
package vn.ixsalin.crosslocator;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import vn.ixsalin.crosslocator.commands.AdminCommand;
import vn.ixsalin.crosslocator.commands.LocatorCommand;
import vn.ixsalin.crosslocator.commands.WaypointCommand;
import vn.ixsalin.crosslocator.constructors.PackDeliveryMode;
import vn.ixsalin.crosslocator.constructors.WaypointDetail;
import vn.ixsalin.crosslocator.functions.BedWaypointSystem;
import vn.ixsalin.crosslocator.functions.DeathWaypointSystem;
import vn.ixsalin.crosslocator.functions.LookAtHudSystem;
import vn.ixsalin.crosslocator.functions.MessageSystem;
import vn.ixsalin.crosslocator.functions.PlatformDetectSystem;
import vn.ixsalin.crosslocator.functions.PrivacySystem;
import vn.ixsalin.crosslocator.functions.SchedulerSystem;
import vn.ixsalin.crosslocator.functions.ShareSystem;
import vn.ixsalin.crosslocator.functions.UpdateCheckerSystem;
import vn.ixsalin.crosslocator.functions.WaypointPacketSystem;
import vn.ixsalin.crosslocator.gui.UIRouter;
import vn.ixsalin.crosslocator.hooks.ExternalHomesHook;
import vn.ixsalin.crosslocator.hooks.PlaceholderHook;
import vn.ixsalin.crosslocator.hooks.VanishHook;
import vn.ixsalin.crosslocator.libs.bstats.bukkit.Metrics;
import vn.ixsalin.crosslocator.libs.bstats.charts.SimplePie;
import vn.ixsalin.crosslocator.listeners.DeathRespawnEvent;
import vn.ixsalin.crosslocator.listeners.InventoryGUIEvent;
import vn.ixsalin.crosslocator.listeners.JoinQuitEvent;
import vn.ixsalin.crosslocator.listeners.SneakArmorEvent;
import vn.ixsalin.crosslocator.listeners.WorldChangeEvent;
import vn.ixsalin.crosslocator.managers.DatabaseManager;
import vn.ixsalin.crosslocator.managers.PackManager;
import vn.ixsalin.crosslocator.managers.PathManager;
import vn.ixsalin.crosslocator.managers.WaypointManager;

/***
 * CROSS LOCATOR — main plugin class.
 */
@Getter
public final class CrossLocator extends JavaPlugin {

	/**
	 * Identifier handed to the bStats Metrics constructor in initMetrics.
	 */
	private static final int BSTATS_PLUGIN_ID = 24910;

	/**
	 * Null until onEnable runs its first line, so getInstance returns null before the plugin is
	 * enabled.
	 */
	private static CrossLocator instance;

	private PathManager pathManager;
	private DatabaseManager databaseManager;
	private PackManager packManager;
	private WaypointManager waypointManager;
	private SchedulerSystem schedulerSystem;
	private PlatformDetectSystem platformDetectSystem;
	private MessageSystem messageSystem;
	private PrivacySystem privacySystem;
	private WaypointPacketSystem waypointPacketSystem;
	private DeathWaypointSystem deathWaypointSystem;
	private BedWaypointSystem bedWaypointSystem;
	private ShareSystem shareSystem;
	private LookAtHudSystem lookAtHudSystem;
	private UpdateCheckerSystem updateCheckerSystem;
	private VanishHook vanishHook;
	private ExternalHomesHook externalHomesHook;
	private UIRouter uiRouter;
	private JoinQuitEvent joinQuitEvent;
	/**
	 * Handle for the repeating cleanup job, kept so onDisable can cancel it; null before
	 * scheduling and after cancellation.
	 */
	private ScheduledTask cleanupTask;

	@Override
	public void onEnable() {
		// Assigned before any component is built, so anything reaching getInstance during the rest
		// of enable sees this plugin.
		instance = this;
		saveDefaultConfig();
		// Message files are copied only when absent, so edits made by server owners survive
		// restarts.
		saveResourceIfMissing("messages/en.yml");
		saveResourceIfMissing("messages/vi.yml");

		// Core + managers
		this.pathManager = new PathManager();
		this.pathManager.register();
		// The database must be open before WaypointManager is built and loads from it two lines
		// below.
		this.databaseManager = DatabaseManager.open(pathManager, getDataFolder());
		this.packManager = new PackManager(pathManager, getDataFolder(), getLogger());
		this.packManager.initialize();
		this.waypointManager = new WaypointManager(pathManager, databaseManager, packManager);
		// Passes the current epoch-millisecond time into the initial load.
		this.waypointManager.loadGlobalAndEvents(System.currentTimeMillis());

		// Functions
		this.schedulerSystem = new SchedulerSystem(this);
		this.platformDetectSystem = new PlatformDetectSystem(pathManager);
		this.messageSystem = new MessageSystem(pathManager);
		this.privacySystem = new PrivacySystem(pathManager, waypointManager);
		this.waypointPacketSystem = new WaypointPacketSystem(pathManager, waypointManager, packManager, privacySystem, getLogger());
		// Initialized before UIRouter receives it and before isTransportAvailable is read for the
		// startup log.
		this.waypointPacketSystem.initialize();
		this.deathWaypointSystem = new DeathWaypointSystem(pathManager, databaseManager, waypointManager);
		this.bedWaypointSystem = new BedWaypointSystem(pathManager, waypointManager);
		this.shareSystem = new ShareSystem(pathManager, waypointManager);
		this.lookAtHudSystem = new LookAtHudSystem(pathManager, waypointManager);
		this.vanishHook = new VanishHook();
		this.externalHomesHook = new ExternalHomesHook(pathManager, waypointManager);
		this.uiRouter = new UIRouter(platformDetectSystem, pathManager, waypointManager, packManager, schedulerSystem, messageSystem, waypointPacketSystem, privacySystem);

		// Listeners
		this.joinQuitEvent = new JoinQuitEvent();
		// Listeners are built with no arguments and are registered only after every component they
		// could reach is in place.
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(joinQuitEvent, this);
		pm.registerEvents(new DeathRespawnEvent(), this);
		pm.registerEvents(new WorldChangeEvent(), this);
		pm.registerEvents(new SneakArmorEvent(), this);
		pm.registerEvents(new InventoryGUIEvent(), this);

		// Commands
		registerCommand("wp", new WaypointCommand());
		registerCommand("locator", new LocatorCommand());
		registerCommand("clocator", new AdminCommand());

		// Hooks
		if (pm.isPluginEnabled("PlaceholderAPI")) {
			// PlaceholderHook is registered only when PlaceholderAPI is enabled, so the plugin
			// runs without it.
			new PlaceholderHook(this).register();
			getLogger().info("Hooked into PlaceholderAPI (%crosslocator_*%).");
		}

		// Apply the locator bar gamerule to all loaded worlds.
		for (World w : Bukkit.getWorlds()) {
			// Applied once per loaded world at startup; reloadPlugin repeats the same loop.
			privacySystem.ensureLocatorBarGamerule(w);
		}

		// Periodic cleanup (expired waypoints and shares)
		this.cleanupTask = schedulerSystem.runGlobalAtFixedRate(this::runPeriodicCleanup, 100L, 100L);

		// bStats + UpdateChecker
		initMetrics();
		this.updateCheckerSystem = new UpdateCheckerSystem(
				pathManager, schedulerSystem, getPluginMeta().getVersion(), getLogger());
		// Runs after PathManager is registered, because the checker is handed it.
		this.updateCheckerSystem.checkNow();

		getLogger().info(
				"CrossLocator v" + getPluginMeta().getVersion() + " enabled"
				+ " (" + databaseManager.getType()
				+ ", lang=" + pathManager.getLanguage()
				+ ", packMode=" + pathManager.getPackMode()
				+ ", packetEvents=" + waypointPacketSystem.isTransportAvailable()
				+ ", paperDialogs=" + platformDetectSystem.isPaperDialogSupported()
				+ ", floodgate=" + platformDetectSystem.isFloodgatePresent()
				+ ", waypoints=" + waypointManager.getTotalCachedCount()
				+ ", Folia-safe).");
	}

	@Override
	public void onDisable() {
		// Each field is null-checked because onEnable may have thrown partway, leaving later
		// components unset. Cleanup is cancelled first so it cannot run against components being
		// shut down.
		if (cleanupTask != null) {
			cleanupTask.cancel();
			cleanupTask = null;
		}
		if (joinQuitEvent != null) joinQuitEvent.shutdownAll();
		if (waypointPacketSystem != null) waypointPacketSystem.shutdown();
		if (packManager != null) packManager.shutdown();
		// The database is closed last, after the components that were built on top of it.
		if (databaseManager != null) databaseManager.close();
		getLogger().info("CrossLocator disabled cleanly.");
	}

	/**
	 * Re-reads settings into the existing PathManager without recreating other components. When
	 * the pack mode is now DISABLED, packs are shut down; otherwise they are rebuilt. A rebuild
	 * IOException is logged, not thrown, so the gamerule pass still runs.
	 */
	public void reloadPlugin() {
		pathManager.register();
		if (packManager != null) {
			if (pathManager.getPackMode() == PackDeliveryMode.DISABLED) {
				packManager.shutdown();
			} else {
				try { packManager.rebuildAll(); } catch (IOException e) {
					getLogger().log(Level.WARNING, "Failed to rebuild resource packs on reload", e);
				}
			}
		}
		for (World w : Bukkit.getWorlds()) {
			privacySystem.ensureLocatorBarGamerule(w);
		}
	}

	public static CrossLocator getInstance() { return instance; }

	/**
	 * The intersection bound requires the handler to be both executor and tab completer, so one
	 * object serves both roles.
	 */
	private <T extends CommandExecutor & TabCompleter> void registerCommand(String name, T handler) {
		PluginCommand cmd = getCommand(name);
		if (cmd != null) {
			cmd.setExecutor(handler);
			cmd.setTabCompleter(handler);
		}
	}

	/**
	 * Returns early when bStats is disabled in config. Throwable is caught so a metrics failure
	 * can never abort enable, and it is logged at FINE, which is hidden at the default log level.
	 * Each chart supplier reads PathManager or DatabaseManager at the moment of collection, so
	 * values changed by a reload are reported.
	 */
	private void initMetrics() {
		if (!pathManager.isBstatsEnabled()) return;
		try {
			Metrics metrics = new Metrics(this, BSTATS_PLUGIN_ID);
			metrics.addCustomChart(new SimplePie("pack_mode", () -> pathManager.getPackMode().name()));
			metrics.addCustomChart(new SimplePie("storage_type", () -> databaseManager.getType()));
			metrics.addCustomChart(new SimplePie("default_privacy", () -> pathManager.getDefaultPrivacyMode().name()));
		} catch (Throwable t) {
			getLogger().log(Level.FINE, "bStats initialization skipped", t);
		}
	}

	private void runPeriodicCleanup() {
		// One timestamp is taken so both purges use the same cutoff.
		long now = System.currentTimeMillis();
		List<WaypointDetail> expired = waypointManager.purgeExpired(now);
		for (WaypointDetail wp : expired) {
			// Every waypoint removed by purgeExpired is untracked for all online players, so their
			// clients stop showing it.
			waypointPacketSystem.untrackAll(wp.getId(), Bukkit.getOnlinePlayers());
		}
		shareSystem.purgeExpired(now);
	}

	private void saveResourceIfMissing(String resourcePath) {
		File target = new File(getDataFolder(), resourcePath);
		// Bukkit's saveResource with replace set to false logs a warning when the file already
		// exists, so the existence check avoids that on every start.
		if (!target.exists()) saveResource(resourcePath, false);
	}
}
