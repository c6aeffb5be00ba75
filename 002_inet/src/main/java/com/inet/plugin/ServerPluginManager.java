package com.inet.plugin;

import com.inet.annotations.PublicApi;
import com.inet.cache.shutdown.ShutdownFinalizer;
import com.inet.cache.shutdown.ShutdownManager;
import com.inet.classloader.BaseLocator;
import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.error.ErrorCode;
import com.inet.lib.json.Json;
import com.inet.lib.util.DebugUtils;
import com.inet.lib.util.NetworkFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogLevel;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.logging.StaticLogger;
import com.inet.logging.SystemEventLog;
import com.inet.persistence.Persistence;
import com.inet.persistence.file.FilePersistence;
import com.inet.plugin.fs.ArchiveFile;
import com.inet.plugin.fs.FileResourceFile;
import com.inet.plugin.fs.PersistenceResourceFile;
import com.inet.plugin.fs.ResourceFile;
import com.inet.plugin.fs.VirtualFile;
import com.inet.plugin.help.HelpProvider;
import com.inet.plugin.veto.VetoManager;
import com.inet.thread.ThreadUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.net.URLClassLoader;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.SuppressFBWarnings;

/**
 * ServerPluginManager to handle a plugin lifecycle and access them
 */
@PublicApi
public class ServerPluginManager {

    /**
     * The debug flag from {@link DebugUtils#DEBUG}.
     */
    public static final boolean DEBUG = DebugUtils.DEBUG;

    private static final String PLUGINS = "plugins";

    /**
     * The plugin manager state.
     */
    @PublicApi
    public enum ServerPluginManagerState {
        /**
         * Plugin manager has not loaded plugins.
         */
        PRE_INIT,
        /**
         * Library plugins has been loaded and the {@link ServerPlugin#registerExtension(ServerPluginManager)} is
         * executed for all plugins.
         */
        REGISTER,
        /**
         * Each plugin has been initialized with {@link ServerPlugin#init(ServerPluginManager)}.
         */
        INIT,
        /**
         * The plugins has been resetted with {@link ServerPlugin#reset()}. The plugin manager can restart into
         * {@link #INIT}.
         */
        RESET;
    }

    /**
     * Enum to reflect the cause of the unsuccessful loading of plugin by the
     * {@link ServerPluginManager}.
     */
    @PublicApi
    public enum PluginLoadFailCause {
        /**
         * The load of the plugin was rejected by the {@link PluginFilter} of the respective {@link ServerPluginManager}
         * .
         */
        FILTER,
        /**
         * The plugin is marked as inactive.
         */
        DISABLED,
        /**
         * The version of a dependent plugin is not correct.
         */
        VERSION,
        /**
         * A required dependency of the plugin is missing.
         */

        DEPENDENCY;
    }

    private Map<String, ServerPluginDescription> descriptions = new HashMap<>();

    /**
     * The IDs of the plugins that are used
     */
    private Set<String> pluginIds = descriptions.keySet();

    private Map<String, Object> loadErrors = new ConcurrentHashMap<>();

    private final ConcurrentHashMap<Class<?>, List<?>> extensions   = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Class<?>, List<?>> pendingExtensions = new ConcurrentHashMap<>();

    private ServerPluginManagerState state = ServerPluginManagerState.PRE_INIT;

    private Throwable initFailure;

    private File          tempDir;
    /**
     * True if the user specific temp directory could be used.
     */
    private boolean  tempDirWritable;
    /**
     * The plugin directory, if set explicitly.
     */
    private ResourceFile pluginDir;
    /**
     * Cached list of all plugin directories, set after the core plugin ID is known.
     */
    private List<ResourceFile> pluginDirs;
    /**
     * The directory with translation files.
     */
    private ResourceFile translationsDir;
    /**
     * The ID of the core plugin.
     */
    private String corePluginId;
    /**
     * The start properties of the server.
     */
    private Properties startProperties;
    /**
     * A filter that decide what plugin should be used.
     */
    private PluginFilter pluginFilter;
    /**
     * Activated status that override any other value.
     */
    private Map<String, Boolean> activatedOverride;
    /**
     * Set to true after the init phase
     */
    private boolean initFinished;


    private static ServerPluginManager instance;

    static {
        // A very low order value runs this finalizer early in the shutdown, so plugins are reset
        // while the services they use still exist.
        ShutdownManager.add(new ShutdownFinalizer() {

            @Override
            public void onShutdown() {
                if (instance != null) {
                    instance.reset();
                }
            }

            @Override
            public int order() {
                return -1000000;
            }
        });
    }

    /**
     * Constructor.
     *
     * NOTE: this object normally is a Singleton! So use {@link #getInstance()}.
     */
    protected ServerPluginManager() {
    }

    /**
     * Get the Instance of this class that is a Singleton.
     * 
     * @return the instance
     */
    public static ServerPluginManager getInstance() {
        if (instance == null) {
            synchronized (ServerPluginManager.class) {
                if (instance == null) {
                    instance = new ServerPluginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reset all loaded plugins.
     */
    public void reset() {
        // Reset runs only once per running period; a second call, or a call before init, does
        // nothing.
        if (state == ServerPluginManagerState.PRE_INIT || state == ServerPluginManagerState.RESET) {
            return;
        }
        LogManager.getConfigLogger().info("Reset plugins");
        state = ServerPluginManagerState.RESET;
        if (pluginIds != null) {
            Iterator<String> iterator = pluginIds.iterator();
            while (iterator.hasNext()) {
                try {
                    String pluginID = iterator.next();
                    ServerPlugin serverPlugin = descriptions.get(pluginID).getServerPlugin();
                    if (serverPlugin != null) {
                        serverPlugin.reset();
                    }
                } catch (Throwable t) {
                    LogManager.getConfigLogger().error(t);
                }
            }
        }
        SystemEventLog.ServerStopped.log();
    }

    private void restartPlugins() {
        SystemEventLog.ServerRestarted.log();
        state = ServerPluginManagerState.INIT;
        if (pluginIds != null) {
            LogManager.getConfigLogger().info("Restart plugins");

            Iterator<String> keys = pluginIds.iterator();
            while (keys.hasNext()) {
                try {
                    String pluginID = keys.next();
                    @SuppressWarnings("null") // Should never be null, here should only active Plugins (checked by filter)
                    ServerPlugin serverPlugin = descriptions.get(pluginID).getServerPlugin();
                    // The core of the restart; an Error marks the manager as RESET again and ends
                    // the restart, while exceptions are logged and the loop goes on.
                    serverPlugin.restart();
                } catch (Throwable t) {
                    LogManager.getConfigLogger().error(t);
                    if (t instanceof Error) {
                        state = ServerPluginManagerState.RESET;
                        throw (Error) t;
                    }
                }
            }
        }
    }

    /**
     * Register an extension in the list of available extension implementations.
     * This will add extension pending until all are collected.
     * 
     * @param type class type of the extension
     * @param plugin implementation instance of the plugin
     * @param <T> type of the extension
     */
    public <T> void register(Class<T> type, T plugin) {
        // Registration is only possible before INIT, that is during REGISTER, and also from RESET.
        // Entries go to pendingExtensions and become visible only after flushPendingExtensions.
        if (state == ServerPluginManagerState.INIT) {
            throw new IllegalStateException(state.toString() + getDiagnostic());
        }
        if (type == HelpProvider.class) { // Help Provider instances a collected during the help phase
            throw new IllegalArgumentException("Use registerHelp phase to register a HelpProvider");
        }
        List<T> plugins = (List<T>) pendingExtensions.get(type);
        if (plugins == null) {
            plugins = new ArrayList<>();
            pendingExtensions.put(type, plugins);
        } else if (NamedExtension.class.isAssignableFrom(type)) {
            String extensionName = ((NamedExtension)plugin).getExtensionName();
            if (plugins.stream().filter(e -> extensionName.equals(((NamedExtension)e).getExtensionName())).findFirst().isPresent()) {
                throw new IllegalArgumentException("Cannot register duplicate name '" + extensionName + "' for extension type " + type);
            }
        }
        plugins.add(plugin);
        String key = type.getName();
        String plug = plugin.getClass().getName();
        LogManager.getConfigLogger().debug("  - " + key + ": " + plug);
    }

    /**
     * Get a list of all implementations of an interface.
     * 
     * @param type represent the interface
     * @param <T> type of the returned objects
     * @return the list of all implementations of an interface
     */
    @Nonnull
    public <T> List<T> get(@Nonnull Class<T> type) {
        // In debug mode only, reading a type that also has dynamic instances fails, so mistakes
        // surface during development.
        if (DEBUG) {
            List<?> reg = DynamicExtensionManager.getInstance().getRegisteredInstances(type);
            if (reg != null) {
                throw new IllegalStateException(type + " has also dynamic extensions. Use the DynamicExtensionManager.\n" + reg);
            }
        }
        return collectExtensions(type);
    }

    /**
     * Get a list of all implementations of an interface.
     *
     * @param type represent the interface
     * @param <T> type of the returned objects
     * @return the list of all implementations of an interface
     */
    @SuppressWarnings("unchecked") // register() is save, so all object are type safe
    @Nonnull
    <T> List<T> collectExtensions(@Nonnull Class<T> type) {
        // Extensions can only be read after init started; before that the exception message
        // carries diagnostics and any init failure. A copy is returned, so changes by the caller
        // do not affect the registry.
        if (state != ServerPluginManagerState.INIT && state != ServerPluginManagerState.RESET) {
            throw new IllegalStateException(state.toString() + getDiagnostic(), initFailure);
        }

        List<T> plugins = new ArrayList<>();
        List<T> l = (List<T>) extensions.get(type);
        if (l != null) {
            plugins.addAll(l);
        }
        if (LogManager.getConfigLogger().isDebug()) {
            LogManager.getConfigLogger().debug("get extensions for: " + type.getName() + " (" + plugins.size() + ")");
        }
        return plugins;
    }

    /**
     * Get the only implementation of an interface.
     * 
     * @param type represent the interface
     * @param <T> type of the returned object
     * @return the implementation
     * @throws IllegalStateException If not exactly one implementation was found.
     * @see #get(Class) collects all plugins
     * @see #getOptionalInstance collect no plugin
     */
    @SuppressWarnings("unchecked") // register() is save, so all object are type safe
    @Nonnull
    public <T> T getSingleInstance(Class<T> type) throws IllegalStateException {
        if (state != ServerPluginManagerState.INIT && state != ServerPluginManagerState.RESET) {
            throw new IllegalStateException(state.toString() + getDiagnostic(), initFailure);
        }

        List<T> l = (List<T>) extensions.get(type);
        if (l != null && l.size() == 1) {
            if (LogManager.getConfigLogger().isDebug()) {
                LogManager.getConfigLogger().debug("get extension for: " + type.getName());
            }
            return l.get(0);
        } else {
            StringBuilder error = new StringBuilder("Instance count for " + type + " is: ");
            if (l == null || l.size() == 0) {
                error.append("0");
                error.append("\nIt seems that a plugin is missing.");
            } else {
                error.append(l.size());
                error.append("\nIt seems that there is a duplicate plugin:");
                error.append(describeInstances(l));
            }
            throw new IllegalStateException(error.toString());
        }
    }

    private static <T> Object describeInstances(@Nullable List<T> l) {
        StringBuilder buf = new StringBuilder();
        if (l != null) {
            for (Object o : l) {
                buf.append("\n\t");
                buf.append(o.getClass());
                CodeSource cs = o.getClass().getProtectionDomain().getCodeSource();
                if (cs != null) {
                    buf.append(" -> ");
                    buf.append(cs.getLocation());
                }
            }
        }
        return buf;
    }

    /**
     * Get the instance with the given name. If there is no extension with this
     * name and defaultIfMissing is true return the first instance.
     * 
     * @param type the extension type
     * @param name the name of the extension
     * @param defaultIfMissing If no name was found use the default instance
     * @return the instance
     * @param <T> type of the returned objects
     * @throws IllegalStateException If not exactly one implementation was
     *             found.
     */
    @Nonnull
    public <T extends NamedExtension> T getSingleInstanceByName(@Nonnull Class<T> type, @Nullable String name, boolean defaultIfMissing)
            throws IllegalStateException {
        List<T> instances = get(type);
        return findNamedExtension(instances, type, name, defaultIfMissing);
    }

    @Nonnull
    static <T extends NamedExtension> T findNamedExtension(List<T> instances,
            @Nonnull Class<T> type,
            @Nullable String name,
            boolean defaultIfMissing) {
        for (NamedExtension namedExtension : instances) {
            if (namedExtension.getExtensionName().equals(name)) {
                return (T)namedExtension;
            }
        }

        // With defaultIfMissing the first instance, in registration order, is returned; a null
        // name never matches and therefore always falls back to it.
        if (!defaultIfMissing) {
            throw new IllegalStateException("No extension with name '" + name + "' found for type '" + type + "'");
        }

        if (instances.size() > 0) {
            NamedExtension namedExtension = instances.get(0);
            if (LogManager.getConfigLogger().isDebug()) {
                LogManager.getConfigLogger().debug("No extension with name '" + name + "' found for type '" + type + "', returning default instance with name '" + namedExtension.getExtensionName() + "'");
            }
            return (T)namedExtension;
        }

        throw new IllegalStateException("There is no extension registered for type '" + type + "'");
    }

    /**
     * Get the implementation of an interface if there is one.
     * 
     * @param type represent the interface
     * @param <T> type of the returned object
     * @return the implementation or null if there is none
     * @throws IllegalStateException If more than one implementation was found.
     * @see #getSingleInstance(Class) use this method for optional plugins.
     */
    @SuppressWarnings("unchecked") // register() is save, so all object are type safe
    @Nullable
    public <T> T getOptionalInstance(Class<T> type) throws IllegalStateException {
        if (state != ServerPluginManagerState.INIT && state != ServerPluginManagerState.RESET) {
            throw new IllegalStateException(state.toString() + getDiagnostic(), initFailure);
        }

        List<T> l = (List<T>) extensions.get(type);
        if (l != null) {
            if (l.size() == 1) {
                if (LogManager.getConfigLogger().isDebug()) {
                    LogManager.getConfigLogger().debug("get extension for: " + type.getName());
                }
                return l.get(0);
            } else {
                // An empty list and a missing list both give null; only two or more instances
                // throw.
                if (l.size() > 1) {
                    throw new IllegalStateException("Instance count: " + l.size() + describeInstances(l));
                }
            }
        }
        LogManager.getConfigLogger().debug("got no extension for: " + type.getName());
        return null;
    }

    private static String getSystemProperty(String key) {
        try {
            return System.getProperty(key);
        } catch (Throwable e) {
            return "<Unknown>";
        }
    }

    private static void logSystemInfo(Logger logger) {
        if (logger.isInfo()) {
            // operating system info
            logger.info("Operating system name:               " + getSystemProperty("os.name") + ' ' + getSystemProperty("os.version") + " (" + getSystemProperty("os.arch") + ")");
            logger.info("OS patch:                            " + getSystemProperty("sun.os.patch.level"));
            logger.info("CPU:                                 " + getSystemProperty("sun.cpu.isalist"));
            // java info
            logger.info("Java Runtime Environment vendor:     " + getSystemProperty("java.vendor"));
            logger.info("Java Runtime Environment version:    " + getSystemProperty("java.version"));
            logger.info("Java Virtual Machine name:           " + getSystemProperty("java.vm.name"));
            logger.info("Java Virtual Machine version:        " + getSystemProperty("java.vm.version"));
            logger.info("Java Virtual Machine info:           " + getSystemProperty("java.vm.info"));
            logger.info("Java class format version:           " + getSystemProperty("java.class.version"));
            logger.info("Java class path:                     " + getSystemProperty("java.class.path"));
            logger.info("Java library path:                   " + getSystemProperty("java.library.path"));
            logger.info("Java default temp dir:               " + getSystemProperty("java.io.tmpdir"));
            logger.info("Java extension directory:            " + getSystemProperty("java.ext.dirs"));
            logger.info("Maximum memory:                      " + Runtime.getRuntime().maxMemory() / 1024 / 1024 + " MB");
            logger.info("File encoding:                       " + getSystemProperty("file.encoding"));
            // GUI info
            logger.info("AWT headless property:               " + getSystemProperty("java.awt.headless"));
            // user info
            logger.info("User's account name:                 " + getSystemProperty("user.name"));
            logger.info("User's region:                       " + getSystemProperty("user.region"));
            logger.info("User's timezone:                     " + getSystemProperty("user.timezone"));
            logger.info("Default locale:                      " + Locale.getDefault().toString());
            logger.info("User's home directory:               " + getSystemProperty("user.home"));
            logger.info("User's current working directory:    " + getSystemProperty("user.dir"));
            // misc
            logger.info("Current time:                        " + Calendar.getInstance().getTime());
            Configuration global = ConfigurationManager.getInstance().getCurrent();
            String scopeName = ConfigurationManager.getScopeName(global.getScope());
            StringBuilder buf = new StringBuilder("Current configuration (scope/name):  ");
            buf.append(scopeName);
            buf.append('/');
            buf.append(global.getName());
            if (scopeName.equalsIgnoreCase("user")) {
                buf.append(" (User: ");
                buf.append(getSystemProperty("user.name"));
                buf.append(" )");
            }
            logger.info(buf.toString());
            if (logger.isDebug()) {
                logger.debug(StringFunctions.listProperties(global.getProperties(), "global config"));
            }
        }
    }

    /**
     * Add a plugin that already extracted. Intended for embedded use. So no
     * plugin directory is used
     * 
     * @param className the name of the plugin
     * @return true if the plugin was added; false if the class was not found, was loaded by a
     *         {@link DependencyClassLoader} or the plugin manager is not in the PRE_INIT state
     */
    public boolean addExtractedPlugin(@Nonnull String className) {
        if (state != ServerPluginManagerState.PRE_INIT) {
            LogManager.getConfigLogger().warn("Plugin " + className + " cannot be added because plugin manager is already in: " + state);
            return false;
        }
        try {
            Class<?> c = Class.forName(className);

            if (c.getClassLoader() instanceof DependencyClassLoader) {
                LogManager.getConfigLogger().warn("Plugin " + className + " cannot be added because it was loaded by: " + c.getClassLoader());
                return false;
            }
            try {
                ServerPlugin plugin = (ServerPlugin) c.getDeclaredConstructor().newInstance();
                ServerPluginDescription description = ServerPluginDescription.create(plugin, null);
                descriptions.put(description.getId(), description);
                return true;
            } catch (Throwable t) {
                LogManager.getConfigLogger().error("Plugin was not added: " + className);
            }
        } catch (Throwable t1) {
            LogManager.getConfigLogger().error("Plugin was not added: " + className);
        }
        return false;
    }

    /**
     * Init the the plugin manager. The plugins from the plugin folders are loaded.
     * 
     * @param description the description of the server plugin if it was extracted
     */
    public void init(ServerPluginDescription description) {
        startInit(description, null);
    }

    /**
     * Init the plugin manager with plugins that are already extracted, for the embedded use. The first plugin is the
     * core plugin. The plugins from the plugin folders are loaded too.
     *
     * @param plugins the descriptions of the extracted plugins
     */
    public void init(ServerPluginDescription[] plugins) {
        if (state == ServerPluginManagerState.PRE_INIT) {
            for (ServerPluginDescription plugin : plugins) {
                descriptions.put(plugin.getId(), plugin);
            }
        }
        startInit(plugins.length > 0 ? plugins[0] : null, null);
    }

    /**
     * Init the plugin manager with the ID of the core plugin.
     *
     * @param coreSource The ID of the core plugin
     */
    public void init(String coreSource) {
        startInit(null, coreSource);
    }

    /**
     * Init the the plugin manager. The plugins from the plugin folders are loaded.
     * If a core plugin description is given, only the plugin ID is given here.
     *
     * @param description the description of the server plugin if it was extracted
     * @param coreSource The ID of the core plugin, if null the ID of the description is used
     */
    @SuppressFBWarnings(justification = "No user input is used", value = "PATH_TRAVERSAL_IN")
    private void startInit(ServerPluginDescription description, String coreSource) {
        // Only the state switch is synchronized; a second caller during REGISTER returns at once
        // without waiting, and a call from RESET restarts the plugins instead of loading them
        // again.
        synchronized (this) {
            switch (state) {
                case PRE_INIT:
                    state = ServerPluginManagerState.REGISTER;
                    break;
                case REGISTER:
                    return;
                case INIT:
                    throw new IllegalStateException(state.toString() + getDiagnostic());
                case RESET:
                    restartPlugins();
                    return;
            }
        }
        if (description != null && description.getServerPlugin() instanceof CoreServerPlugin) {
            corePluginId = coreSource == null ? description.getId() : coreSource;
            ((CoreServerPlugin)description.getServerPlugin()).preInit(description);
        }

        LogManager.getConfigLogger();
        final ServerPluginDescription inetcore;
        try {
            inetcore = ServerPluginDescription.create(new InetcoreServerPlugin(), getClass().getClassLoader());
        } catch (Exception e) {
            throw (RuntimeException)ErrorCode.throwAny(e);
        }
        if (description == null) {
            description = inetcore;
        }
        corePluginId = coreSource == null ? description.getId() : coreSource;
        ForkJoinPool.commonPool().execute(() -> {
            AccessController.doPrivileged((PrivilegedAction<Void>)() -> {
                NetworkFunctions.getCanonicalLocalHostName(); // Init this local host name
                return null;
            });
        });

        List<ResourceFile> directories = getPluginDirs();

        ConfigurationManager.getInstance(); // init for configLogger
        final Logger configLogger = LogManager.getConfigLogger();
        ForkJoinPool.commonPool().execute(() -> {
            logSystemInfo(LogManager.getConfigLogger());
        });

        String version = description.getVersionString();
        configLogger.info("Starting initialization of application with ID '" + corePluginId + "' and version " + version + " from location " + description.getLocation());
        List<File> oldPlugins = null;
        // Later directories override earlier ones, so an upgrade in the exchange directory
        // replaces the base copy unless the base copy has the higher version or the upgrade needs
        // a core version that does not match.
        for (ResourceFile directory : directories) { // first: base (pluginDirs) then other dirs (upgrades)
            Map<String, ServerPluginDescription> newDescriptions = loadDirectory(directory);
            for (Map.Entry<String, ServerPluginDescription> entry : newDescriptions.entrySet()) { // each plugin can be overwritten by the a newer version by the next dir
                ServerPluginDescription oldDescription = descriptions.put(entry.getKey(), entry.getValue());
                if (oldDescription != null) { // plugin was already found in a previous directory
                    String requiredCoreVersion = entry.getValue().getDependencyVersion("inetcore");
                    // An empty required version accepts any core; otherwise the core version
                    // string must start with it, so "23.10" accepts "23.10.289" but not "23.1".
                    if (StringFunctions.isEmpty(requiredCoreVersion) || inetcore.getVersionString().startsWith(requiredCoreVersion)) {
                        // compare versions
                        if (oldDescription.getVersion().isHigherThan(entry.getValue().getVersion())) {
                            // The older duplicate is remembered for deletion, but it is only
                            // deleted later when the setup wizard plugin is active.
                            descriptions.put(entry.getKey(), oldDescription); // use the newer version
                            File plugin = new File(entry.getValue().getLocation().getAbsolutePath());
                            configLogger.error("Conflict with duplicate plugin. Delete older version: " + plugin);
                            if (oldPlugins == null) {
                                oldPlugins = new ArrayList<>();
                            }
                            oldPlugins.add(plugin);
                        }
                    } else { // conflict with core version
                        descriptions.put(entry.getKey(), oldDescription); // use the old version, it is compatible with the core
                        configLogger.error("Updated plugin '" + entry.getKey() + "' is not compatible with the application version " + inetcore.getVersionString());
                    }
                }
            }
        }
        // The core description and inetcore are put in last, so no plugin file found in a
        // directory can replace either of them.
        descriptions.put(description.getId(), description);
        descriptions.put(inetcore.getId(), inetcore);

        // A TreeSet gives a fixed alphabetical order for registering and initializing plugins, and
        // it detaches the active set from descriptions so that filtered or failed plugins stay
        // describable.
        pluginIds = new TreeSet<>(descriptions.keySet());
        ForkJoinPool.commonPool().execute(() -> {
            SystemEventLog.ServerStarted.log(version);
        });

        checkInitConstraints();

        filterPlugins();

        checkDependencies(true);

        resolveDependencies();

        loadServerPlugins();

        registerHelp();

        flushPendingExtensions();

        // register extensions
        Iterator<String> iterator = pluginIds.iterator();
        while (iterator.hasNext()) {
            String id = iterator.next();
            ServerPluginDescription desc = descriptions.get(id);
            configLogger.info("Registering extensions of '" + desc.getId() + "' (" + desc.getVersionString() + ")");
            try {
                desc.getServerPlugin().registerExtension(this);
                flushPendingExtensions();
            } catch (Throwable t) {
                logPluginFailure(desc, t);
                iterator.remove();
                if (Objects.equals(id, corePluginId)) {
                    ErrorCode.throwAny(t);
                }
            }
            // Whatever a failed plugin left pending is discarded here so that it never reaches
            // extensions.
            pendingExtensions.clear();
        }
        // A default application description is used only when no plugin registered one.
        if (extensions.get(ApplicationDescription.class) == null) {
            register(ApplicationDescription.class, new InetApplicationDescription());
            flushPendingExtensions();
        }
        // The state switches to INIT before any plugin's init runs, so register() is rejected from
        // then on and the getters work during init.
        state = ServerPluginManagerState.INIT;
        notifyListeners(null, false);
        DynamicExtensionManager.getInstance().notifyAllListeners();

        // init plugins
        Map<String, ServerPluginDescription> descriptions2 = new HashMap<>();
        iterator = pluginIds.iterator();
        while (iterator.hasNext()) {
            String id = iterator.next();
            descriptions2.put(id, descriptions.get(id));
        }
        initPluginsInOrder(new ArrayList<>(pluginIds), descriptions2);

        initFinished = true;
        notifyListeners(null, true);

        // initialize the veto manager
        VetoManager.getInstance();

        if (tempDirWritable) {
            ForkJoinPool.commonPool().execute(() -> {
                AccessController.doPrivileged((PrivilegedAction<Void>)() -> {
                    clearOldJarCache(tempDir, true, LogManager.getConfigLogger());
                    return null;
                });
            });
        }

        if (oldPlugins != null && pluginIds.contains("setupwizard")) {
            // delete old plugins only if the setup wizard is loaded
            final List<File> finalOldPlugins = oldPlugins;
            ForkJoinPool.commonPool().execute(() -> {
                AccessController.doPrivileged((PrivilegedAction<Void>)() -> {
                    for (File oldPlugin : finalOldPlugins) {
                        oldPlugin.delete();
                    }
                    return null;
                });
            });
        }

        configLogger.info("Finished initialization of plugins. " + (descriptions.size() == 1
                ? "1 plugin available."
                : descriptions.size() + " plugins available."));
    }

    /**
     * Moves the pending lists into extensions; when a type already has a list, the new entries are
     * appended, so earlier plugins keep their position first.
     */
    private void flushPendingExtensions() {
        for (Map.Entry<Class<?>, List<?>> entry : this.pendingExtensions.entrySet()) {
            List<Object> instances = (List<Object>)extensions.get(entry.getKey());
            if (instances == null) {
                extensions.put(entry.getKey(), (List)entry.getValue());
            } else {
                instances.addAll((Collection)entry.getValue());
            }
        }
        pendingExtensions.clear();
    }

    /**
     * The plugin ID of the plugin passed on start.
     *
     * @return the core plugin ID, if set
     */
    public String getCorePluginId() {
        return corePluginId;
    }

    /**
     * Set the core plugin ID. It can only be set before the INIT state and not be changed once set.
     *
     * @param id the core plugin identifier
     */
    public void setCorePluginId(String id) throws IllegalStateException {
        if (state == ServerPluginManagerState.INIT) {
            throw new IllegalStateException("setCorePluginId is only allowed before INIT state");
        }
        if (corePluginId != null && !Objects.equals(corePluginId, id)) {
            throw new IllegalStateException("setCorePluginId is already set");
        }
        corePluginId = id;
    }

    private void logPluginFailure(ServerPluginDescription desc, Throwable t) {
        Logger configLogger = LogManager.getConfigLogger();
        String id = desc.getId();
        configLogger.fatal(
                "Plugin '" + id + "' (" + desc.getVersionString() + ") failed with " + t.toString() + ". Please remove the file" + (desc.getLocation() != null
                        ? " " + desc.getLocation().getAbsolutePath()
                        : "")
                        + ".");
        configLogger.fatal(t);
        // Only the first error per plugin is kept, so a failure reported earlier is not
        // overwritten.
        if (loadErrors.get(id) == null) {
            loadErrors.put(id, t);
        }

        try {
            // A short pause, which lets the fatal log output be written before further steps run.
            Thread.sleep(100);
        } catch (InterruptedException t1) {
        }
    }

    /**
     * Depth-first: a plugin's pre-init IDs are initialized before the plugin itself. Removing a
     * description before recursing marks it as done, which also stops cycles. Exceptions are
     * logged and skipped; an Error stops the whole init and is kept as initFailure.
     */
    private void initPluginsInOrder(List<String> pluginIds, Map<String, ServerPluginDescription> descriptions) {
        if (pluginIds.size() == 0) {
            return;
        }
        Iterator<String> iterator = pluginIds.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            ServerPluginDescription desc = descriptions.remove(name);
            if (desc != null) {
                initPluginsInOrder(desc.getPreInitIds(), descriptions);
                Logger configLogger = LogManager.getConfigLogger();
                try {
                    configLogger.info("Initializing '" + name + "'");
                    desc.getServerPlugin().init(this);
                    notifyListeners(name, true);
                } catch (Throwable t) {
                    String msg = "Init of plugin '" + desc.getId() + "' failed!";
                    configLogger.fatal(msg);
                    configLogger.fatal(t);
                    loadErrors.put(desc.getId(), t);
                    if (t instanceof Error) {
                        Error err = new Error(msg + "\n" + t.toString(), t);
                        initFailure = err;
                        throw err;
                    }
                }
            }
        }
    }

    private void notifyListeners(String plugin, boolean init) {
        // get all registered listeners
        List<ServerPluginManagerListener> instances = (List<ServerPluginManagerListener>)extensions.get(ServerPluginManagerListener.class);
        if (instances != null) {
            PluginEvent event = new PluginEvent(plugin);
            for (ServerPluginManagerListener listener : instances) {
                try {
                    if (plugin == null) {
                        if (init) {
                            listener.initFinished();
                        } else {
                            listener.initStarted();
                        }
                    } else {
                        listener.pluginInitialized(event);
                    }
                } catch (Throwable t) {
                    LogManager.getConfigLogger().error("Error in ServerPluginManagerListener:");
                    LogManager.getConfigLogger().error(t);
                }
            }
        }
    }

    private void checkInitConstraints() {
        if (descriptions != null) {
            Logger configLogger = LogManager.getConfigLogger();
            configLogger.info("Checking init constraints plugins");
            Iterator<ServerPluginDescription> iterator = descriptions.values().iterator();
            while (iterator.hasNext()) {
                ServerPluginDescription desc = iterator.next();
                Collection<String> preInitIds = desc.getPreInitIds();
                for (String id : preInitIds) {
                    if (!descriptions.containsKey(id)) {
                        configLogger.warn("Plugin requires to init '" + id + "' first, but the referenced plugin is not registered.");
                    }
                }
            }
            configLogger.info("Checking init constraints finished");
        }
    }

    /**
     * Returns the temporary directory, that can be used by the plugins.
     *
     * @return the temp file
     */
    public File getTempDir() {
        if (tempDir == null) {
            tempDir = createTempDir(LogManager.getConfigLogger());
        }
        return tempDir;
    }

    /**
     * Create a directory in the system temp directory for jar extracts for a plugins.
     *
     * @param configLogger to log issues
     * @return the temp directory, or null if no temp directory is available
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "No user input is used")
    private File createTempDir(@Nonnull Logger configLogger) {
        File tempDirectory = null;

        try {
            String tmpDir1 = System.getProperty("java.io.tmpdir");
            String username = null;
            try {
                // use the user of the process instead of the user.name java property, without a domain prefix
                username = ProcessHandle.current().info().user().get();
                // Removes a domain prefix, so for example "DOMAIN\\alice" becomes "alice"; a name
                // without a backslash is unchanged because indexOf returns -1.
                username = username.substring(username.indexOf('\\') + 1);
            } catch (Exception e) {
                // process user not available
            }
            if (username == null) {
                username = System.getProperty("user.name");
            }
            // user.name can contain spaces
            tempDirectory = new File(new File(tmpDir1), "com.inet.plugin-" + username.replace(" ", ""));
        } catch (SecurityException e) {
            // no access to the properties
        }
        if (tempDirectory != null) {
            tempDirectory = prepareTempDir(tempDirectory, configLogger, false);
        }
        if (tempDirectory != null) {
            tempDirWritable = true;
        } else {
            tempDirWritable = false; // no java temp dir, try other options
            // use java temp folder
            tempDirectory = prepareTempDir(new File(System.getProperty("java.io.tmpdir")), configLogger, true);
            if (tempDirectory == null) {
                // use user home folder
                tempDirectory = prepareTempDir(new File(new File(System.getProperty("user.home")), "com.inet.plugin"), configLogger, true);
            }
            if (tempDirectory == null) {
                // use start folder?
                tempDirectory = prepareTempDir(new File(new File("."), "com.inet.plugin"), configLogger, true);
            }
            if (tempDirectory == null) { // We have no place for plugin temp files, so no plugins can be installed
                configLogger.fatal("No temp directory for extracting jar cache was found.");
                LogManager.stopSpooler();
                System.exit(2);
                return null;
            }
        }
        configLogger.info("Using temp directory for extracting jar cache: " + tempDirectory.getAbsolutePath());
        return tempDirectory;
    }

    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "No user input is used")
    private static File prepareTempDir(File pluginTempDirPrefix, Logger configLogger, boolean clearOldJarCache) {
        File tmp;
        try {
            pluginTempDirPrefix.mkdirs();

            // Writing a probe file is the way write access is checked; the probe is deleted right
            // away.
            tmp = File.createTempFile("inetjarcache", ".txt", pluginTempDirPrefix);
            File tempDirectory = tmp.getParentFile();
            tmp.delete();
            if (tempDirectory != null) {
                configLogger.info("Using temp directory for extracting jar cache: " + tempDirectory.getAbsolutePath());

                if (clearOldJarCache) {
                    clearOldJarCache(tempDirectory, true, configLogger);
                }
                return tempDirectory; // used to check tempDirWritable
            }
            // We have no place for plugin temp files, so no plugins can be installed
            configLogger.fatal("Temp directory for extracting jar cache not found.");
        } catch (IOException e) {
            configLogger.fatal("There are no write permissions to the directory: " + pluginTempDirPrefix);
            configLogger.fatal(e);
        }
        return null;
    }

    /**
     * Read all plugins from an directory and return a map of plugin ID to plugin.
     *
     * @param files files to load as plugins
     * @return map of plugin ID to plugin.
     */
    protected Map<String, ServerPluginDescription> readPluginsFromDirectory(ResourceFile[] files) {
        Map<String, ServerPluginDescription> newDescriptions = new HashMap<>();
        File tempDirectory = getTempDir();
        // sort files to get always the same result, no matter what environment or filesystem
        Arrays.sort(files, new Comparator<ResourceFile>() {

            public int compareByName(ResourceFile one, ResourceFile two) {
                return one.getName().compareToIgnoreCase(two.getName());
            }

            @Override
            public int compare(ResourceFile one, ResourceFile two) {
                return compareByName(one, two);
            }

        });
        Logger configLogger = LogManager.getConfigLogger();
        for (ResourceFile file : files) {
            if (!file.getName().toLowerCase().endsWith(".zip")) {
                continue;
            }
            ServerPluginDescription description = ServerPluginDescription.create(file, tempDirectory, configLogger);
            if (description != null) {
                ServerPluginDescription old = newDescriptions.put(description.getId(), description);
                if (old != null) {
                    ClassLoader oldLoader = old.getClassLoader();
                    ClassLoader newLoader = description.getClassLoader();
                    configLogger.error("Duplicate plugin ID: " + description.getId() + " [" + old.getVersionString() + "," + description.getVersionString() + "]");
                    if (oldLoader instanceof URLClassLoader && newLoader instanceof URLClassLoader) {
                        configLogger.error("\t" + ((URLClassLoader)oldLoader).getURLs()[0]);
                        configLogger.error("\t" + ((URLClassLoader)newLoader).getURLs()[0]);
                    }
                    // For duplicate IDs within one directory, the higher version wins; when the
                    // versions are equal, the later file by name is kept.
                    if (old.getVersion().isHigherThan(description.getVersion())) {
                        newDescriptions.put(description.getId(), old);
                    }
                }
            }
        }
        return newDescriptions;
    }

    /**
     * Remove unused jar files from the jar cache directory.
     *
     * @param folder the directory
     * @param onlyOld if true delete only old jars, if false all unused jars
     * @param configLogger to log issues
     */
    private static void clearOldJarCache(File folder, boolean onlyOld, @Nonnull Logger configLogger) {
        if (folder == null || !folder.canRead()) {
            return;
        }

        File[] files = folder.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                if (pathname == null) {
                    return false;
                }
                if (pathname.isDirectory()) {
                    return false;
                }
                if (pathname.getName().toLowerCase().endsWith(".jar")) {
                    return true;
                }
                return false;
            }
        });
        // Seven days in milliseconds, 7*24*3600*1000 = 604,800,000, which still fits in an int.
        long oldestAllowedTimemillis = System.currentTimeMillis() - 7 * 24 * 3600 * 1000;

        if (files == null || files.length <= 0) {
            return;
        }

        configLogger.info("Clearing old jar cache.");

        for (File file : files) {
            try {
                if (onlyOld) {
                    long modified = file.lastModified();
                    if (modified >= oldestAllowedTimemillis) {
                        continue;
                    }
                }
                // Only a jar that can be locked exclusively, meaning no other process holds it,
                // gets deleted; the lock is released before the delete. Failures for a single file
                // are ignored.
                FileChannel channel = new RandomAccessFile(file, "rw").getChannel();
                FileLock lock = null;
                try {
                    // if in use by another process, the lock will be null
                    lock = channel.tryLock();
                } catch (OverlappingFileLockException e) { // lock is null, then file is locked
                }
                channel.close(); // release the lock immediately

                if (lock != null) {
                    file.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Load plugins from given directory
     *
     * @param pluginsDir directory containing plugins
     * @return map
     */
    protected Map<String, ServerPluginDescription> loadDirectory(ResourceFile pluginsDir) {
        Logger configLogger = LogManager.getConfigLogger();
        configLogger.info("Searching for plugins in folder '" + pluginsDir.getPath() + "'");
        if (!pluginsDir.isDirectory()) {
            configLogger.debug("plugin directory not found! " + pluginsDir.getAbsolutePath());
            return new HashMap<>();
        }
        ResourceFile[] files = pluginsDir.listFiles();
        return readPluginsFromDirectory(files);
    }

    /**
     * Remove the plugins that are rejected by the plugin filter or that are deactivated.
     */
    void filterPlugins() {
        Logger configLogger = LogManager.getConfigLogger();
        if (pluginFilter != null) {
            Iterator<String> it = pluginIds.iterator();
            while (it.hasNext()) {
                String id = it.next();
                // The core plugin is never filtered or deactivated.
                if (!Objects.equals(id, corePluginId) && !pluginFilter.accept(descriptions.get(id))) {
                    it.remove();
                    configLogger.info("Plugin '" + id + "' can not be used due to being filtered.");
                    loadErrors.put(id, PluginLoadFailCause.FILTER);
                }
            }
        }
        // Remove inactive plugins from the list.
        try {
            configLogger.info("Checking activated plugins");
            // An override applies to one start only; it is cleared once used, and the
            // configuration is read on later starts.
            Map<String, Boolean> activated = activatedOverride;
            if (activated != null) {
                activatedOverride = null;
            } else {
                try {
                    // An unreadable configuration value leaves the map empty, so every plugin
                    // falls back to its default flags.
                    String value = ConfigurationManager.getInstance().getCurrent().get(ConfigKey.PLUGINS_ACTIVATED.getKey(), ConfigKey.PLUGINS_ACTIVATED.getDefault());
                    activated = new Json().fromJson(value, Map.class);
                } catch (RuntimeException e) {
                    activated = new HashMap<>();
                    LogManager.getConfigLogger().error(e);
                }
            }

            Iterator<String> it = pluginIds.iterator();
            while (it.hasNext()) {
                String id = it.next();
                List<String> flags = descriptions.get(id).getFlags();
                Boolean activate = Objects.equals(id, corePluginId) ? Boolean.TRUE : activated.get(id);
                if (activate == null) {
                    // core plugins and plugins that are not optional are active by default
                    activate = flags.contains("core") || !flags.contains("optional");
                }
                if (!activate.booleanValue()) {
                    configLogger.info("Plugin '" + id + "' can not be used due to being deactivated.");
                    it.remove();
                    loadErrors.put(id, PluginLoadFailCause.DISABLED);
                }
            }
            configLogger.info("Activated check finished");
        } catch (Throwable t) {
            configLogger.error(t);
        }
    }

    void checkDependencies(boolean failOnCore) {
        Logger configLogger = LogManager.getConfigLogger();
        boolean removed = false;

        // check if all dependencies are available
        configLogger.info("Checking plugin dependencies");
        // Removing one plugin can strand others that depend on it, so the scan repeats until a
        // full pass removes nothing; each removal breaks out of the dependency loop and moves on
        // to the next plugin.
        do {
            removed = false;
            for (Iterator<String> iterator = pluginIds.iterator(); iterator.hasNext();) {
                String id = iterator.next();
                // In designer or recovery mode the core plugin's own dependencies are not checked,
                // so it stays even when one is missing.
                if (Objects.equals(id, corePluginId) && ((Objects.equals(id, "designer") || ConfigurationManager.isRecoveryMode())
                        // on designer, and recovery the dependencies of the core plugin are not checked
                )) {
                    continue;
                }
                ServerPluginDescription desc = descriptions.get(id);
                Collection<String> dependencies = desc.getDependencyIds();
                for (String dep : dependencies) {
                    if (!pluginIds.contains(dep)) {
                        String msg = "Plugin '" + desc.getId() + "' can not be used due to missing dependency: '" + dep + "'!";
                        configLogger.info(msg);
                        iterator.remove();
                        removed = true;
                        loadErrors.put(id, PluginLoadFailCause.DEPENDENCY);
                        // Only a missing dependency of the core plugin is fatal, and only when
                        // failOnCore is set; a version mismatch of the core plugin just removes
                        // it.
                        if (failOnCore && Objects.equals(id, corePluginId)) {
                            throw new IllegalStateException(msg);
                        }
                        break;
                    } else {
                        String requiredVersion = desc.getDependencyVersion(dep);
                        if (!StringFunctions.isEmpty(requiredVersion)
                                && !descriptions.get(dep).getVersionString().startsWith(requiredVersion)) {
                            configLogger.info("Plugin '" + desc.getId() + "' can not be used because the needed dependency version: '" + dep + "' " + requiredVersion + "!");
                            iterator.remove();
                            removed = true;
                            loadErrors.put(id, PluginLoadFailCause.VERSION);
                            break;
                        }
                    }
                }
            }
        } while (removed);
        configLogger.info("Dependencies check finished");
    }

    private Set<String> getActivePluginIds() {
        // In help center mode every found plugin counts as active, including filtered or
        // deactivated ones.
        return ConfigurationManager.isHelpCenterMode() ? descriptions.keySet() : pluginIds;
    }

    void resolveDependencies() {
        for (String id : getActivePluginIds()) {
            ServerPluginDescription desc = descriptions.get(id);
            addDependencies(desc, desc.getDependencyIds(), false);
            addDependencies(desc, desc.getOptionalDependencyIds(), true);
        }
    }

    private void addDependencies(ServerPluginDescription desc, Collection<String> ids, boolean optional) {
        for (String id : ids) {
            // Dependencies link class loaders through the packages they declare; a dependency that
            // declares no packages only warns, except inetcore.
            ServerPluginDescription depPlugin = pluginIds.contains(id) || ConfigurationManager.isHelpCenterMode() ? descriptions.get(id) : null;
            if (depPlugin != null) {
                String[] packages = depPlugin.getPackages();
                if (packages != null && packages.length != 0) {
                    for (String name : packages) {
                        if (name.trim().length() > 0) {
                            desc.addDependency(name, depPlugin.getClassLoader());
                        }
                    }
                } else if (!"inetcore".equals(id)) {
                    LogManager.getConfigLogger().warn("Plugin '" + desc.getId() + "' depends on '" + id + "' which provides no packages");
                }
            } else if (!optional) {
                LogManager.getConfigLogger().warn("Plugin '" + desc.getId() + "' required dependency is missing: " + id);
            }
        }
    }

    void loadServerPlugins() {
        AtomicBoolean loadFailed = new AtomicBoolean();
        // preload all plugins in parallel
        Logger configLogger = LogManager.getConfigLogger();
        Set<String> ids = getActivePluginIds();
        // Plugins are loaded in parallel on a snapshot copy, so removing a failed ID from
        // pluginIds does not disturb the iteration; loadErrors is a concurrent map for the same
        // reason. After any failure, dependencies are checked again because dependent plugins may
        // now be missing one.
        new HashSet<>(ids).parallelStream().forEach(id -> {
            ServerPluginDescription desc = descriptions.get(id);
            configLogger.info("Load plugin '" + desc.getId() + "' (" + desc.getVersionString() + ")");
            try {
                desc.loadServerPlugin();
            } catch (Throwable t) {
                configLogger.info("Plugin '" + desc.getId() + "' (" + desc.getVersionString() + ") loading failed.");
                configLogger.error(t);
                pluginIds.remove(id);
                loadFailed.set(true);
                loadErrors.put(id, t);
            }
        });
        if (loadFailed.get()) {
            checkDependencies(true);
        }
    }

    private void registerHelp() {
        if (!isPluginLoaded("help")) {
            return; // nothing to do now
        }
        LogManager.getConfigLogger().info("Registering help of plugins");
        Set<String> ids = getActivePluginIds();
        HelpProviderContainer helpProvider = new HelpProviderContainer(ids, (List<HelpProvider>)extensions.get(HelpProvider.class));
        Iterator<String> iterator = ids.iterator();
        while (iterator.hasNext()) {
            String id = iterator.next();
            ServerPluginDescription desc = descriptions.get(id);
            try {
                ServerPlugin plugin = desc.getServerPlugin();
                if (plugin != null) {
                    plugin.registerHelp(helpProvider);
                }
            } catch (Throwable t) {
                logPluginFailure(desc, t);
                iterator.remove();
            }
        }
        if (LogManager.getLogger("Help").isDebug()) {
            List<HelpProvider> providers = new ArrayList<>(helpProvider.getHelpProviders());
            providers.sort(Comparator.comparingInt(HelpProvider::getPriority));
            for (HelpProvider provider : providers) {
                LogManager.getLogger("Help").debug("helpProvider = " + provider.getHelpSet() + "\tPrio => " + provider.getPriority());
            }
        }

        // Replaces any HelpProvider entries, which register() refuses to take, with the ones
        // collected in the help phase.
        extensions.put(HelpProvider.class, helpProvider.getHelpProviders());
    }

    /**
     * Get a file from a plugin JAR.
     *
     * @param id plugin id as specified in properties key id
     * @param path relative file path within the plugin
     * @return file object
     * @throws IOException If reading the plugin archive failed
     */
    public ResourceFile getPluginFile(String id, String path) throws IOException {
        ServerPluginDescription desc = descriptions.get(id);
        if (desc == null) {
            return null;
        }
        ResourceFile pluginSource = desc.getLocation();
        if (pluginSource == null) {
            return null;
        }
        ArchiveFile archive = pluginSource.createArchiveFile();
        ZipEntry entry = null;
        try {
            entry = archive.getEntry(path);
            if (entry == null) {
                // Class files are never served through the class loader fallback.
                if (path.toUpperCase().endsWith(".CLASS")) {
                    return null;
                }
                InputStream resourceAsStream = desc.getClassLoader().getResourceAsStream(path);
                if (resourceAsStream == null) {
                    return null;
                }
                return new VirtualFile(path, pluginSource.lastModified(), resourceAsStream, resourceAsStream.available());
            }
            InputStream source = archive.getInputStream(entry);
            // The wrapper closes the archive together with the stream; the finally block only
            // closes the archive when no entry was found, because otherwise the caller's stream
            // still needs it.
            InputStream in = new InputStream() {

                @Override
                public int read() throws IOException {
                    return source.read();
                }

                @Override
                public int read(byte[] buffer) throws IOException {
                    return source.read(buffer);
                }

                @Override
                public int read(byte[] buffer, int offset, int length) throws IOException {
                    return source.read(buffer, offset, length);
                }

                @Override
                public void reset() throws IOException {
                    source.reset();
                }

                @Override
                public void mark(int arg0) {
                    source.mark(arg0);
                }

                @Override
                public boolean markSupported() {
                    return source.markSupported();
                }

                @Override
                public long skip(long count) throws IOException {
                    return source.skip(count);
                }

                @Override
                public int available() throws IOException {
                    return source.available();
                }

                @Override
                public void close() throws IOException {
                    source.close();
                    archive.close();
                }
            };
            return new VirtualFile(path, entry.getTime(), in, entry.getSize());
        } finally {
            if (entry == null) {
                archive.close();
            }
        }

    }

    /**
     * Returns true if the plugin with given id is loaded.
     *
     * @param id the id of the plugin
     * @return true if the plugin with given id is loaded.
     */
    public boolean isPluginLoaded(String id) {
        return pluginIds.contains(id);
    }

    /**
     * Execute the {@link Executable} from the supplier if the plugin with the given id is loaded.
     * 
     * @param id the id of the plugin to check
     * @param pluginRegisterSupplier the supplier of the {@link Executable} to run
     */
    public void runIfPluginLoaded(String id, Supplier<Executable> pluginRegisterSupplier) {
        if (isPluginLoaded(id)) {
            pluginRegisterSupplier.get().execute();
        }
    }

    /**
     * Execute the {@link Executable} if the plugin with the given id is loaded.
     *
     * @param id the id of the plugin to check
     * @param executable the task to run
     */
    public void runIfPluginLoaded(String id, Executable executable) {
        if (isPluginLoaded(id)) {
            executable.execute();
        }
    }

    /**
     * Returns {@link Throwable} or {@link PluginLoadFailCause} which occurs during load of any plugin.
     *
     * @param id of plugin
     * @return reason of plugin fail during load
     */
    public Object getPluginLoadError(String id) {
        return loadErrors.get(id);
    }

    /**
     * Helper to set a error for a plugin.
     * 
     * @param id of plugin
     * @param th error to set
     */
    public void setPluginLoadError(String id, Throwable th) {
        loadErrors.put(id, th);
    }

    /**
     * Returns all loaded plugin ids.
     *
     * @return the loaded plugin ids
     */
    public String[] getLoadedPlugins() {
        return pluginIds.toArray(new String[pluginIds.size()]);
    }

    /**
     * Returns all available plugin ids.
     *
     * @return the available plugin ids
     */
    public String[] getAvailablePlugins() {
        return descriptions.keySet().toArray(new String[descriptions.size()]);
    }

    /**
     * Set the plugin directory that is loaded at server start. The default value is the base directory of the server
     * with folder "plugins".
     * @param pluginDir a native path for the plugins
     */
    public void setPluginDir(String pluginDir) {
        setPluginDir(new FileResourceFile(pluginDir));
    }

    /**
     * Set the plugin directory that is loaded at server start. The default value is the base directory of the server
     * with folder "plugins". A directory that is already set is not overwritten.
     * 
     * @param pluginDir a resource for the plugins
     */
    public void setPluginDir(ResourceFile pluginDir) {
        if (state == ServerPluginManagerState.INIT) {
            throw new IllegalStateException("setPluginDir is only allowed before INIT state");
        }
        // Once a directory is set, only null can replace it; a second non-null value is ignored
        // without notice.
        if (this.pluginDir != null && pluginDir != null) {
            return;
        }
        this.pluginDir = pluginDir;
    }

    /**
     * Get the plugin directory from {@link #setPluginDir(ResourceFile)}, or the default value (base directory and the
     * folder plugins).
     * 
     * @return the plugin directory
     */
    public ResourceFile getPluginDir() {
        ResourceFile dir = pluginDir;
        if (dir == null) {
            dir = BaseLocator.getBaseDirectory().createChild(PLUGINS);
        }
        return dir;
    }

    /**
     * Get all plugin directories that contain plugins.
     * <ul>
     * <li>1. the official plugin folder
     * <li>2. a eventual exchange folder in the persistence (only if the core plugin is set)
     * </ul>
     * 
     * @return the list of directories, unmodifiable if the core plugin is set
     * @see #getPluginDir()
     * @see #getTranslationsDir()
     */
    @Nonnull
    public List<ResourceFile> getPluginDirs() {
        // The list is cached only once the core plugin ID is known, because the persistence
        // exchange directory depends on it.
        List<ResourceFile> result = pluginDirs;
        if (result != null) {
            return result;
        }
        result = new ArrayList<>();
        Persistence persistence = null;
        if (corePluginId != null) {
            persistence = Persistence.getInstance();
        }
        result.add(getPluginDir());
        if (persistence != null) {
            ResourceFile exchangeDir;
            if (persistence instanceof FilePersistence) {
                exchangeDir = new FileResourceFile(((FilePersistence)Persistence.getRecoveryEnabledInstance()).getPersistenceFolder().resolve(PLUGINS).toFile());
            } else {
                exchangeDir = new PersistenceResourceFile(persistence.resolve(PLUGINS));
            }
            result.add(exchangeDir);
        }
        if (corePluginId != null) { // cache the list only if the core plugin is set
            pluginDirs = result = Collections.unmodifiableList(result);
        }
        return result;
    }

    /**
     * Get the directory for translation files. This is the folder "translation" of the last directory from
     * {@link #getPluginDirs()}. The returned directory may not exist.
     * 
     * @return the translation directory to list and write
     * @see #getPluginDir()
     */
    @Nonnull
    public ResourceFile getTranslationsDir() {
        if (translationsDir != null) {
            return translationsDir;
        }
        List<ResourceFile> pluginDirs = getPluginDirs();
        // The last directory is the exchange directory when one exists, otherwise the base plugin
        // directory.
        return translationsDir = pluginDirs.get(pluginDirs.size() - 1).createChild("translation");
    }

    /**
     * Set the plugin filter. The default filter is null.
     *
     * @param filter the new filter
     */
    public void setPluginFilter(PluginFilter filter) {
        pluginFilter = filter;
    }

    /**
     * Get the current plugin filter.
     *
     * @return the current plugin filter
     */
    public @Nullable PluginFilter getPluginFilter() {
        return pluginFilter;
    }

    /**
     * Overwrite the plugin status from the configuration.
     *
     * @param activated the new status of the plugin
     */
    public void setActived(Map<String, Boolean> activated) {
        this.activatedOverride = activated;
    }

    /**
     * Returns the ServerPluginManagerState of the ServerPluginManager.
     *
     * @return the ServerPluginManagerState
     */
    public ServerPluginManagerState getState() {
        return state;
    }

    /**
     * Returns true if the init finished.
     *
     * @return true if the init finished.
     */
    public boolean isInitFinish() {
        return initFinished;
    }

    /**
     * Wait on the init to finish.
     *
     * @param timeout time in seconds to wait for the init
     */
    public void waitOnInitState(int timeout) {
        // Polls about once a second for up to timeout seconds and returns even if INIT was never
        // reached.
        for (int i = 0; i < timeout; i++) {
            if (state == ServerPluginManagerState.INIT) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                ErrorCode.throwAny(e);
            }
        }
    }

    /**
     * Returns the Throwable that stopped the initialization of the ServerPluginManager.
     *
     * @return the Throwable that stopped the initialization of the ServerPluginManager.
     */
    public Throwable getThrowable() {
        return initFailure;
    }

    /**
     * Get the server plugin description of a plugin. If the state is PRE_INIT the description does not exist yet.
     *
     * @param id the id of the plugin
     * @return the server plugin description, or null if the state is PRE_INIT or the plugin was removed
     */
    public ServerPluginDescription getPluginDescription(String id) {
        return descriptions.get(id);
    }

    /**
     * Get the start properties of the server that start the ServerPluginManager service.
     *
     * @return the start properties.
     */
    @Nonnull
    public Properties getStartProperties() {
        if (startProperties == null) {
            startProperties = new Properties();
        }
        return startProperties;
    }

    /**
     * Execute uninstall tasks of available plugins.
     *
     * @param inetcore the core plugin description
     * @param fullUninstall true if the uninstall is a full uninstall
     */
    public void uninstall(ServerPluginDescription inetcore, boolean fullUninstall) {
        if (state != ServerPluginManagerState.PRE_INIT) {
            throw new IllegalStateException("Uninstall tasks of available plugins can be executed only when ServerPluginManager's state is PRE_INIT.");
        }

        Logger configLogger = LogManager.getConfigLogger();
        ResourceFile directory = BaseLocator.getBaseDirectory().createChild(PLUGINS);
        // Uninstall reads only the base plugin directory and skips the exchange directory;
        // dependency failures never throw here.
        descriptions = loadDirectory(directory);
        try {
            ServerPluginDescription desc = ServerPluginDescription.create(new InetcoreServerPlugin(), getClass().getClassLoader());
            descriptions.put(desc.getId(), desc);
        } catch (Exception e) {
            throw (RuntimeException)ErrorCode.throwAny(e);
        }
        if (inetcore != null) {
            corePluginId = inetcore.getId();
            descriptions.put(inetcore.getId(), inetcore);
        }

        pluginIds = new TreeSet<>(descriptions.keySet());
        checkDependencies(false);
        resolveDependencies();

        configLogger.info("Starting execution of uninstall tasks of available plugins.");

        for (String id : pluginIds) {
            ServerPluginDescription desc = descriptions.get(id);
            try {
                desc.loadServerPlugin();
            } catch (Throwable t) {
                configLogger.error("Error occurred during loading plugin " + id + ". Execution of uninstall tasks for that plugin will be skipped.");
                configLogger.error(t);
                continue;
            }

            try {
                configLogger.info("Executing uninstall task of '" + desc.getId() + "' (" + desc.getVersionString() + ").");
                desc.getServerPlugin().uninstall(fullUninstall);
            } catch (RuntimeException e) {
                configLogger.error("Error occurred during uninstall of plugin " + id);
                configLogger.error(e);
            }
        }

        configLogger.info("Finished execution of uninstall tasks of available plugins.");
    }

    /**
     * Find the file of the core plugin in the plugin directory. Without a matching core ID "pdfc" and "helpdesk" have
     * priority, then "reporting" and "cowork".
     * 
     * @param core can be null
     * @param configLogger to log issues
     * @return the plugin file, or null if none was found
     */
    @Nullable
    private ResourceFile findCorePluginFile(@Nullable String core, @Nonnull Logger configLogger) {
        if (pluginDir == null) {
            pluginDir = BaseLocator.getBaseDirectoryWithoutInitConfig().createChild(PLUGINS);
        }
        ResourceFile[] plugins = pluginDir.listFiles();
        if (plugins == null) {
            return null;
        }
        if (core != null) {
            // Matches for example "reporting-23.10.zip"; the characters after the ID may only be
            // digits, dots and dashes.
            String pluginPattern = core.toLowerCase() + "[-.0-9]*.zip";
            for (ResourceFile plugin : plugins) {
                if (plugin.getName().toLowerCase().matches(pluginPattern)) {
                    return resolveUpdatedPlugin(plugin, configLogger);
                }
            }
        }
        ResourceFile reporting = null;
        ResourceFile cowork = null;
        for (ResourceFile plugin : plugins) {
            String pluginName = plugin.getName().toLowerCase();
            if (pluginName.matches("pdfc[-.0-9]*.zip")) {
                return resolveUpdatedPlugin(plugin, configLogger);
            }
            if (pluginName.matches("helpdesk[-.0-9]*.zip")) {
                return resolveUpdatedPlugin(plugin, configLogger);
            }
            if (pluginName.matches("reporting[-.0-9]*.zip")) {
                reporting = plugin;
            } else if (pluginName.matches("cowork[-.0-9]*.zip")) {
                cowork = plugin;
            }
        }
        // Without pdfc or helpdesk, reporting is preferred over cowork.
        if (reporting == null && cowork != null) {
            reporting = cowork;
        }
        return resolveUpdatedPlugin(reporting, configLogger);
    }

    /**
     * Search for the plugin file in the plugin exchange directory and return it, if it is not older than the given
     * file.
     *
     * @param file the formal plugin file
     * @param configLogger to log issues
     * @return the suitable plugin, if it is not older than the formal plugin file
     */
    private ResourceFile resolveUpdatedPlugin(ResourceFile file, @Nonnull Logger configLogger) {
        if (file == null) {
            return null;
        }
        ResourceFile altFile;
        if (Persistence.isFilePersistence()) {
            String appDataPath = System.getProperty("AppDataPath");
            if (appDataPath == null) {
                return file;
            }
            altFile = new FileResourceFile(appDataPath).createChild(PLUGINS).createChild(file.getName());
        } else {
            if (System.getProperty("restart.exitcode") == null) {
                return file; // no exchange directory without restart exit code
            }
            altFile = new PersistenceResourceFile(Persistence.getInstance().resolve(PLUGINS).resolve(file.getName()));
        }
        if (!altFile.exists()) {
            return file;
        }
        File cacheDir = createTempDir(configLogger);
        ServerPluginDescription fd = ServerPluginDescription.create(file, cacheDir, configLogger);
        ServerPluginDescription ad = ServerPluginDescription.create(altFile, cacheDir, configLogger);
        if (ad == null) {
            return file;
        }
        // On equal versions the exchange copy wins.
        if (fd.getVersion().isHigherThan(ad.getVersion())) {
            return file;
        }
        return altFile;
    }

    /**
     * Find the description of the core server plugin without loading the plugin.
     *
     * @param core can be null
     * @param configLogger to log issues
     * @return plugin description
     * @throws Exception on some failure
     */
    @Nullable
    protected ServerPluginDescription findCoreServerPluginDescriptionWithoutLoadingForServerStart(@Nullable String core, @Nonnull Logger configLogger)
            throws Exception {
        if ("inetcore".equals(core)) {
            return ServerPluginDescription.create(new InetcoreServerPlugin(), null, null, getClass().getClassLoader(), configLogger);
        }
        File cacheDir = createTempDir(configLogger);
        ResourceFile pluginFile = findCorePluginFile(core, configLogger);
        if (pluginFile != null) {
            ArchiveFile jar = pluginFile.createArchiveFile();
            Properties pluginProperties = new Properties();
            ZipEntry plugin = jar.getEntry("plugin.properties");
            if (plugin != null) {
                pluginProperties.load(jar.getInputStream(plugin));
            }
            return new ServerPluginDescription(pluginProperties, pluginFile, cacheDir, configLogger);
        }
        return null;
    }

    /**
     * Find and load the core server plugin for the server start.
     *
     * @param coreID the ID of the core plugin; if null, a core plugin is searched in the plugin directory
     * @return the plugin description, or null if no core plugin was found
     * @throws Exception on some failure
     */
    @Nullable
    public ServerPluginDescription loadCoreServerPluginDescriptionForServerStart(@Nullable String coreID) throws Exception {
        if (state != ServerPluginManagerState.PRE_INIT) {
            throw new IllegalStateException();
        }
        StaticLogger configLogger = new StaticLogger("Config") {

            @Override
            protected void log(LogLevel level, Object msg) {
                if (msg instanceof Throwable) {
                    ((Throwable)msg).printStackTrace(System.err);
                    return;
                }
                // Before logging is set up, only level values up to Logger.ERROR are printed to
                // stderr, and throwables always are.
                if (level.getValue() <= Logger.ERROR) {
                    System.err.println(msg);
                }
            }
        };
        ServerPluginDescription resource = findCoreServerPluginDescriptionWithoutLoadingForServerStart(coreID, configLogger);
        if (resource != null) {
            resource.setLogger(configLogger);
            resource.loadServerPlugin();
            return resource;
        }
        return null;
    }

    static {
        boolean servletApi;
        try {
            Class.forName("javax.servlet.http.HttpSessionListener");
            Class.forName("javax.websocket.DeploymentException");
            servletApi = true;
        } catch (ClassNotFoundException e) {
            servletApi = false;
        }
        // Both classes must be present; missing either one marks the servlet API as absent.
        IS_SERVLET_API = servletApi;
        ThreadUtils.getCpuTime(); // initialize the CPU time measurement
    }

    /**
     * is true if servlet API is on class path
     */
    public static final boolean IS_SERVLET_API;

    /**
     * Writes a thread dump and the system information into the log.
     *
     * @return a human readable diagnostics details that can be provided on errors to fix the plugin state.
     */
    @Nonnull
    public static String getDiagnostic() {
        try {
            try {
                ThreadUtils.threadDump(LogManager.getLogStream());
            } catch (IOException e) {
                e.printStackTrace(System.err); // now the log full thread stack is missing
            }
            Logger configLogger = LogManager.getConfigLogger();
            // Raises the log level so that the system info below is written regardless of the
            // configured level.
            configLogger.setLogLevel(Logger.DEBUG);
            logSystemInfo(configLogger);
            Thread.sleep(1);
            StringBuilder msg = new StringBuilder("\n\tDiagnostic details for support:");
            msg.append("\n\t\tPlease send the completely log output as text. Enable the debug log level via recovery tool to receive more details.");
            msg.append("\n\t\tCore version: 23.10.289");
            msg.append("\n\t\tCommand line: ");
            msg.append(ManagementFactory.getRuntimeMXBean().getInputArguments());
            return msg.toString();
        } catch (Throwable t) {
            return "\n\tDiagnostic details: " + t;
        }
    }
}
