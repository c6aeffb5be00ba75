package com.inet.plugin;

import com.inet.annotations.InternalApi;
import com.inet.classloader.I18nMessages;
import com.inet.classloader.LoaderUtils;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.error.ErrorCode;
import com.inet.lib.io.FastBufferedOutputStream;
import com.inet.lib.util.DebugUtils;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.plugin.fs.ArchiveFile;
import com.inet.plugin.fs.ResourceFile;
import com.inet.shared.utils.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.SuppressFBWarnings;

/**
 * The description of a plugin
 * 
 */
@InternalApi
public class ServerPluginDescription {

    /**
     * Localized plugin category names
     */
    public static final I18nMessages PLUGIN_CATEGORIES_MSG = new I18nMessages("com.inet.plugin.i18n.PluginCategories", ServerPluginDescription.class);

    // this contains all locked jars by fileNames and map to the filelock, so the files can not deleted while the plugin runs
    private static final ConcurrentHashMap<String, FileLock> fileLocks = new ConcurrentHashMap<>(200);

    private final Properties properties;

    private final ResourceFile location;

    private final File tempDir;

    private final String pluginId;

    private final String versionString;

    private Version version;

    private ClassLoader classLoader;

    private Map<String, String> dependencies;

    private Map<String, String> optionalDependencies;

    private List<String> preInitIds;

    private final List<String> flags;

    private final String group;

    private final List<String> permissions;

    private String[] packages;

    private ServerPlugin serverPlugin;

    private URL icon;

    /**
     * The logger for the creation of the class loader, null for the config logger.
     */
    private Logger logger;

    /**
     * @param properties the version must be a single increment number or a version of the from 1.2.3.4
     * @param location the plug in file
     * @param tempDir global temp directory used for storage
     * @param logger Logger to protocol steps
     * @throws ClassNotFoundException if a ClassLoader can not be created for the location
     */
    public ServerPluginDescription(Properties properties, ResourceFile location, File tempDir, @Nonnull Logger logger) throws ClassNotFoundException {
        this(properties, location, tempDir, null, logger);
    }

    /**
     * @param properties the version must be a single increment number or a version of the from 1.2.3.4
     * @param location the plug in file
     * @param tempDir global temp directory used for storage
     * @param classLoader the classloader of the plugin, or null to create one on demand
     * @param logger Logger to protocol steps
     * @throws ClassNotFoundException if a ClassLoader can not be created for the location
     */
    private ServerPluginDescription(Properties properties, ResourceFile location, File tempDir, ClassLoader classLoader, @Nonnull Logger logger)
            throws ClassNotFoundException {
        this.properties = properties;
        this.location = location;
        this.tempDir = tempDir;

        // Checked before the id, so a file lacking both fails with ClassNotFoundException. The
        // file-based create() catches and logs either one.
        if (properties.getProperty("entrypoint") == null) {
            throw new ClassNotFoundException("no entry point class specified");
        }
        pluginId = properties.getProperty("id");
        if (pluginId == null) {
            throw new IllegalArgumentException("no id property!");
        }

        // Without a version property the plugin is treated as version "0".
        versionString = properties.getProperty("version", "0");
        // read the dependencies
        dependencies = parseMap(properties, "dependencies");
        optionalDependencies = parseMap(properties, "optionalDependencies");
        // Only the keys are kept, and they are copied into mutable lists.
        preInitIds = new ArrayList<>(parseMap(properties, "initAfter").keySet());
        flags = new ArrayList<>(parseMap(properties, "flags").keySet());
        group = properties.getProperty("group", "");
        this.permissions = new ArrayList<>(parseMap(properties, "permissions").keySet());

        String packages = properties.getProperty("packages", "");
        if (packages.trim().length() > 0) {
            // For example "com.a ; com.b" gives {"com.a","com.b"}. For a blank value packages
            // stays null.
            this.packages = packages.split("\\s*;\\s*");
        }
        if (classLoader != null) {
            // The core gets an empty DependencyClassLoader wrapped around the given loader,
            // because addDependency only acts on a DependencyClassLoader. Other plugins use the
            // given loader directly.
            this.classLoader = "inetcore".equals(pluginId) ? new DependencyClassLoader(new URL[0], classLoader, "inetcore", true) : classLoader;

            String internalPluginJar = properties.getProperty("internal");
            if (internalPluginJar != null && !internalPluginJar.isEmpty() && location != null) {
                // This builds a full plugin class loader only to get its URLs, which extracts the
                // jars to the temp directory. The jars are then added to the given loader, not to
                // this.classLoader.
                URL[] urls = createClassLoader(logger).getURLs();
                for (URL url : urls) {
                    if (!url.getPath().contains("/" + this.pluginId + "server")) {
                        try {
                            // URLClassLoader.addURL is protected, so it is called by reflection.
                            // Any failure, such as a loader that is not a URLClassLoader, is
                            // logged per URL and the rest continue.
                            Method addURL = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
                            addURL.setAccessible(true);
                            addURL.invoke(classLoader, url);
                            LogManager.getConfigLogger().debug("jar injected: " + url);
                        } catch (Throwable e) {
                            LogManager.getConfigLogger().error(e);
                        }
                    }
                }
            }
        }
    }

    @Nonnull
    private static Map<String, String> parseMap(Properties properties, String key) {
        String raw = properties.getProperty(key, "");
        if (raw.length() > 0) {
            String[] depandencies = raw.split("\\s*;\\s*");
            Map<String, String> map = new LinkedHashMap<>();
            for (int i = 0; i < depandencies.length; i++) {
                String[] keyVersion = depandencies[i].split("\\s*,\\s*");
                if (keyVersion.length == 1) {
                    map.put(keyVersion[0], null);
                } else {
                    map.put(keyVersion[0], keyVersion[1]);
                }
            }
            return map;
        } else {
            // A missing or empty property yields an immutable empty map, which getDependencyIds
            // and getDependencyVersion return views of.
            return Collections.emptyMap();
        }
    }

    /**
     * @param location the file
     * @param tempDir global temp directory used for storage
     * @param logger to log errors during load
     * @return the create description, null if the file is not a plugin.
     */
    @Nullable
    public static ServerPluginDescription create(ResourceFile location, File tempDir, @Nonnull Logger logger) {
        // Returns null both for archives without plugin.properties and for any failure while
        // reading or constructing. Failures are only logged.
        try {
            try (ArchiveFile pluginFile = location.createArchiveFile()) {
                ZipEntry propertiesEntry = pluginFile.getEntry("plugin.properties");
                if (propertiesEntry != null) {
                    Properties properties = new Properties();
                    try {
                        properties.load(pluginFile.getInputStream(propertiesEntry));
                        ServerPluginDescription spd = new ServerPluginDescription(properties, location, tempDir, logger);
                        logger.info("Found plugin file: " + pluginFile.getName() + " with version " + spd.getVersionString());
                        return spd;
                    } catch (Throwable ex) {
                        logger.error("Failed to load plugin file: " + pluginFile.getName()); // NOSONAR
                        logger.error(ex);
                    }
                }
            }
        } catch (IOException ex) {
            logger.error(ex);
        }
        return null;
    }

    /**
     * Fast initialize of a plugin, which is defined with {@link PluginInfo} annotation.
     *
     * @param plugin The instance of the plugin
     * @param classLoader the classLoader of that plugin, or null for using the classLoader from the instance
     * @return the ServerPluginDescription
     * @throws Exception if problems occur during initialization
     */
    public static ServerPluginDescription create(ServerPlugin plugin, ClassLoader classLoader) throws Exception {
        return create(plugin, null, null, classLoader, LogManager.getConfigLogger());
    }

    /**
     * Fast initialize of a plugin, which is defined with {@link PluginInfo} annotation.
     *
     * @param plugin The instance of the plugin
     * @param location the file, for tests this should be null
     * @param tempDir global temp directory used for storage, must be null for tests
     * @param classLoader the classloader for that plugin, or null to use the classloader from the plugin class
     * @param logger the logger to use for logging errors
     * @return the ServerPluginDescription
     * @throws Exception if problems occur during initialization
     */
    public static ServerPluginDescription create(ServerPlugin plugin, ResourceFile location, File tempDir, ClassLoader classLoader,
            @Nonnull Logger logger) throws Exception {
        Properties properties = new Properties();
        Class<? extends ServerPlugin> pluginClass = plugin.getClass();
        PluginInfo annotation = pluginClass.getAnnotation(PluginInfo.class);
        if (annotation == null) {
            throw new IllegalStateException("The Class '" + pluginClass + "' has no PluginInfo annoation!");
        }
        // Each annotation member is stored under its method name with its raw value.
        // Properties.getProperty only sees String values, so members of other types are invisible
        // to the constructor.
        for (Method method : PluginInfo.class.getDeclaredMethods()) {
            Object object = method.invoke(annotation);
            if (object != null) {
                properties.put(method.getName(), object);
            }
        }
        // Set after the loop so the plugin's actual class always wins as the entry point.
        properties.put("entrypoint", pluginClass.getName());
        if (classLoader == null) {
            classLoader = pluginClass.getClassLoader();
        }
        ServerPluginDescription spd = new ServerPluginDescription(properties, location, tempDir, classLoader, logger);
        spd.serverPlugin = plugin;
        return spd;
    }

    /**
     * Create a new plugin description with a different version than the original one.
     *
     * @param original the original ServerPluginDescription
     * @param version the new Version String
     * @return the new ServerPluginDescription
     */
    @Nonnull
    public static ServerPluginDescription create(@Nonnull ServerPluginDescription original, @Nonnull String version) {
        try {
            // The original properties serve as defaults, so lookups fall through to them and later
            // changes there stay visible. Only the version is overridden.
            Properties properties = new Properties(original.properties);
            properties.put("version", version);
            ServerPluginDescription spd = new ServerPluginDescription(properties, original.location, original.tempDir, null,
                                                                      LogManager.getConfigLogger());
            // The constructor gets null so no jars are injected. The copy then shares the original
            // class loader instead of creating its own.
            spd.classLoader = original.classLoader;
            return spd;
        } catch (ClassNotFoundException e) {
            // never happens since original never fails here
            throw (RuntimeException)ErrorCode.throwAny(e);
        }
    }

    /**
     * Build the classpath for the plugin
     *
     * @return the classpath
     * @param logger to log missing external jars and debug output
     * @throws IOException thrown if there is a problem opening an archive file (plugin)
     */
    @Nonnull
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "No user input is used")
    List<URL> buildClassPath(@Nonnull Logger logger) throws IOException {
        ArrayList<URL> classpathEntries = new ArrayList<>();
        ArrayList<String> requiredEntries = new ArrayList<>();
        ArrayList<String> additionalEntries = new ArrayList<>();
        // the jar must have the same name as the plugin
        String sysClasspath = System.getProperty(pluginId + ".classpath");
        if (sysClasspath != null) {
            sysClasspath = sysClasspath.replace('\\', '/');
            StringTokenizer st = new StringTokenizer(sysClasspath, ";");
            while (st.hasMoreElements()) {
                String location = (String)st.nextElement();
                if (!location.startsWith("file:")) {
                    location = "file:" + location;
                }
                // URLClassLoader treats only URLs ending in '/' as directories. For example
                // "C:\x\classes" becomes "file:C:/x/classes/".
                if (!location.endsWith("/") && !location.endsWith(".jar")) {
                    location += "/";
                }
                classpathEntries.add(new URL(location));
            }
            // This placeholder never matches an entry name, so the scan in collectJars ends
            // exactly when all internal jars are found. With no internal jars it does not open the
            // archive at all.
            requiredEntries.add("    "); // dummy, runtime dependencies can only be determined in webinf
        } else {
            // Only one of this jar and server.jar has to be present in the archive; the other
            // stays behind in requiredEntries.
            requiredEntries.add(pluginId + ".jar");
            // support the default name of a plugin used by the preinstalled plugins
            requiredEntries.add("server.jar");
        }
        // add the internal plugins jars
        String jars = properties.getProperty("internal");
        if (jars != null) {
            String[] files = jars.split(";");
            for (int i = 0; i < files.length; i++) {
                String entry = files[i].trim();
                if (!entry.isEmpty()) {
                    requiredEntries.add(entry);
                    additionalEntries.add(entry);
                }
            }
        }
        collectJars(requiredEntries, classpathEntries);

        // support needed external jars
        jars = properties.getProperty("external");
        if (jars != null) {
            String[] files = jars.split(";");
            for (int i = 0; i < files.length; i++) {
                String entry = files[i].trim();
                if (!entry.isEmpty()) {
                    File jarFile = new File(entry);
                    // A missing external jar is logged and skipped; it does not stop the class
                    // loader from being built.
                    if (!jarFile.exists()) {
                        logger.error("warning: external jar file could not be found: " + entry + " for plugin " + pluginId);
                        continue;
                    }

                    classpathEntries.add(jarFile.toURI().toURL());
                    additionalEntries.add(jarFile.getName());
                }
            }
        }

        if (logger.isDebug() && additionalEntries.size() > 0) {
            logger.debug("  Additional Jars for '" + pluginId + "': " + Arrays.toString(additionalEntries.toArray(new String[0])));
        }

        return classpathEntries;
    }

    private DependencyClassLoader createClassLoader(@Nonnull Logger logger) throws ClassNotFoundException {
        try {
            List<URL> entries = buildClassPath(logger);
            DependencyClassLoader dClassLoader = new DependencyClassLoader(entries.toArray(new URL[entries.size()]), pluginId, true);

            // All plugins need these libraries
            ClassLoader parent = getClass().getClassLoader();
            if (parent == null) {
                parent = ClassLoader.getSystemClassLoader();
            }
            dClassLoader.addClassLoader("com.inet.annotations", parent);
            dClassLoader.addClassLoader("com.inet.authentication", parent);
            dClassLoader.addClassLoader("com.inet.cache", parent);
            dClassLoader.addClassLoader("com.inet.classloader", parent);
            dClassLoader.addClassLoader("com.inet.config", parent);
            dClassLoader.addClassLoader("com.inet.error", parent);
            dClassLoader.addClassLoader("com.inet.field", parent);
            dClassLoader.addClassLoader("com.inet.file", parent);
            dClassLoader.addClassLoader("com.inet.font", parent);
            dClassLoader.addClassLoader("com.inet.graphics", parent);
            dClassLoader.addClassLoader("com.inet.http", parent);
            dClassLoader.addClassLoader("com.inet.id", parent);
            dClassLoader.addClassLoader("com.inet.lib", parent);
            dClassLoader.addClassLoader("com.inet.logging", parent);
            dClassLoader.addClassLoader("com.inet.mail", parent);
            dClassLoader.addClassLoader("com.inet.mdns", parent);
            dClassLoader.addClassLoader("com.inet.notification", parent);
            dClassLoader.addClassLoader("com.inet.permissions", parent);
            dClassLoader.addClassLoader("com.inet.persistence", parent);
            dClassLoader.addClassLoader("com.inet.plugin", parent);
            dClassLoader.addClassLoader("com.inet.process", parent);
            dClassLoader.addClassLoader("com.inet.search", parent);
            dClassLoader.addClassLoader("com.inet.shared", parent);
            dClassLoader.addClassLoader("com.inet.theme", parent);
            dClassLoader.addClassLoader("com.inet.thread", parent);
            dClassLoader.addClassLoader("com.inet.usersandgroups", parent);
            // This debug switch delegates every "com" package to the parent.
            if (System.getProperty("DEBUG_LOCAL_CLASSPATH") != null) {
                dClassLoader.addClassLoader("com", parent);
            }
            dClassLoader.addClassLoader("com.inet.html", parent);
            dClassLoader.addClassLoader("com.inet.editor", parent);
            dClassLoader.addClassLoader("javax.servlet", parent);
            dClassLoader.addClassLoader("javax.websocket", parent);
            dClassLoader.addClassLoader("org.apache.commons.logging", parent);
            dClassLoader.addClassLoader("org.slf4j", parent);
            dClassLoader.addClassLoader("org.slf4j.spi", parent);

            // Emma and Coverage support classloading of a few namespaces directly from the system classloader
            dClassLoader.addClassLoader("net.sourceforge.cobertura", parent);
            dClassLoader.addClassLoader("com.vladium", parent);
            dClassLoader.addClassLoader("com.vladium.emma.rt", parent);
            dClassLoader.addClassLoader("com.vladium.emma", parent);

            if (flags.contains("rootAccess")) {
                // you can load all classes including the core, but the classes are not shared with other plugins
                dClassLoader.addClassLoader("", parent);
            }
            return dClassLoader;
        } catch (IOException e) {
            // An IOException while building the classpath, including jars missing from the
            // archive, is reported as ClassNotFoundException.
            throw new ClassNotFoundException("Classloader couldn't be created", e);
        }
    }

    private void collectJars(ArrayList<String> requiredEntries, ArrayList<URL> classpathEntries) throws IOException {
        try (ArchiveFile file = location.createArchiveFile()) {
            // search for jar
            while (requiredEntries.size() > 1) { // run while at least 2 jars are missing
                ZipEntry entry = file.getNextEntry();
                if (entry == null) {
                    throw new IOException("no " + requiredEntries + " in " + location.getPath());
                }
                if (requiredEntries.remove(entry.getName())) {
                    URL url = extractJar(file, entry);
                    classpathEntries.add(url);
                }
            }
        }
    }

    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "No user input is used")
    private URL extractJar(ArchiveFile file, ZipEntry entry) throws IOException {
        String name = entry.getName();
        String prefix = name;
        if (name.toLowerCase().endsWith(".jar")) {
            prefix = name.substring(0, name.length() - 4);
        }

        File target = tempDir != null ? tempDir : new File(System.getProperty("java.io.tmpdir"));
        // The entry time and size make the cache name unique per jar content. For example
        // server.jar with time 5000 and size 1200 becomes "server-5000-1200.jar" in the temp
        // directory.
        String cacheFileName = prefix + '-' + entry.getTime() + '-' + entry.getSize() + ".jar";
        File cacheFile = new File(target, cacheFileName);
        // A cached copy of matching length is reused and only touched, so a restart does not
        // extract it again. Any other case overwrites the file.
        if (cacheFile.exists() && cacheFile.length() == entry.getSize()) {
            cacheFile.setLastModified(System.currentTimeMillis());
        } else {
            InputStream in = file.getInputStream(entry);
            FastBufferedOutputStream out = new FastBufferedOutputStream(new FileOutputStream(cacheFile), 32768);
            IOFunctions.copyData(in, out);
            out.close();
        }
        // There is at most one lock per cache file name for the whole JVM. It is a shared lock and
        // is never released here. The lock is taken even when the cached copy was reused.
        fileLocks.computeIfAbsent(cacheFileName, key -> {
            try {
                return new RandomAccessFile(cacheFile, "rw").getChannel().lock(0, 0, true);
            } catch (IOException e) {
                // The IOException is rethrown unchecked out of the lambda and reaches the caller
                // of extractJar as is.
                throw (RuntimeException)ErrorCode.throwAny(e);
            }
        });
        return cacheFile.toURI().toURL();
    }

    /**
     * @return the unique id of the plugin
     */
    public String getId() {
        return pluginId;
    }

    /**
     * @return the version of the plugin
     */
    @Nonnull
    public Version getVersion() {
        // Parsed lazily on first use; the description from create(original, version) parses its
        // own new string.
        if (version == null) {
            version = new Version(versionString);
        }
        return version;
    }

    /**
     * Request and return a Instance of the ServerPlugin.
     *
     * @throws ClassNotFoundException on error
     * @throws InstantiationException on error
     * @throws IllegalAccessException on error
     * @throws IllegalStateException on error for internal plugins
     */
    protected void loadServerPlugin() throws ClassNotFoundException, InstantiationException, IllegalAccessException, IllegalStateException {
        if (serverPlugin == null) {
            String entryPoint = properties.getProperty("entrypoint");
            Object plugin = getClassLoader().loadClass(entryPoint).newInstance();
            PluginInfo info = plugin.getClass().getAnnotation(PluginInfo.class);
            // Only in debug mode, a PluginInfo version differing from the declared one in major or
            // minor part is rejected. Differences in later parts are accepted.
            if (DebugUtils.DEBUG && info != null) {
                Version pluginVersion = getVersion();
                Version implVersion = new Version(info.version());
                if (pluginVersion.getMajor() != implVersion.getMajor() || pluginVersion.getMinor() != implVersion.getMinor()) {
                    throw new IllegalStateException("Plugin declaration '" + info.id() + "' version (" + getVersionString()
                            + ") is different to its implemented version (" + info.version() + ")");
                }
            }
            serverPlugin = (ServerPlugin)plugin;
        }
    }

    /**
     * Returns the server plugin of this description.
     *
     * @return the plugin
     */
    public ServerPlugin getServerPlugin() {
        return serverPlugin;
    }

    /**
     * @return the ids of the plugins this plugin depends on.
     */
    @Nonnull
    public Set<String> getDependencyIds() {
        return dependencies.keySet();
    }

    /**
     * Requires version of a dependent plugin.
     *
     * @param id the id of the target plugin
     * @return the required version or <code>null</code> if any version is valid
     */
    @Nullable
    public String getDependencyVersion(String id) {
        return dependencies.get(id);
    }

    /**
     * The ids of optional dependencies. The optional dependencies are not resolved, there are just added to the
     * plugin classpath only if available.
     *
     * @return the optional dependencies:
     */
    @Nonnull
    public Set<String> getOptionalDependencyIds() {
        return optionalDependencies.keySet();
    }

    /**
     * The plugins after which this plugin should be initialized. It has no effect if the specified plugins are not included.
     *
     * @return the id's of plugins this plugin should be initialized after.
     */
    public List<String> getPreInitIds() {
        return preInitIds;
    }

    @Nonnull
    public List<String> getFlags() {
        return flags;
    }

    @Nonnull
    public String getGroup() {
        return group;
    }

    @Nonnull
    public List<String> getPermissions() {
        return permissions;
    }

    /**
     * Get any data of the plugin, that can be edited by the user.
     *
     * @param key .
     * @param locale the locale to return values depending on the user
     * @return the value, can be <code>null</code>
     */
    public String getDisplayName(String key, Locale locale) {
        ResourceBundle bundle = null;
        try {
            // get the key from the i18n file
            String entryPoint = properties.getProperty("entrypoint");
            // The bundle base comes from the entry point's package. For example "com.x.MyPlugin"
            // gives "com.x.structure.i18n.ConfigStructure". A key found there is returned
            // unchanged.
            bundle = LoaderUtils.getBundle(entryPoint.substring(0, entryPoint.lastIndexOf('.') + 1) + "structure.i18n.ConfigStructure", locale, getClassLoader());
            return bundle.getString("plugin." + key);
        } catch (MissingResourceException mre) {
            // key not found on i18n file
        }
        String s = null;
        switch (key) {
            case "id":
                s = pluginId;
                break;
            case "group":
                s = group;
                break;
            case "description":
                // A language-specific "description_<lang>" is tried first. Descriptions are
                // returned without capitalizing.
                s = properties.getProperty("description" + "_" + locale.getLanguage());
                if (s == null) {
                    s = properties.getProperty("description");
                }
                return s;
            case "permissions":
                StringBuilder permissions = new StringBuilder();
                for (String permission : this.permissions) {
                    try {
                        // If the bundle could not be loaded it is still null here. The exception
                        // is swallowed and the raw permission name is used.
                        permission = bundle.getString("Permissions." + permission);
                    } catch (Exception e) {
                        // ignore
                    }
                    if (permissions.length() > 0) {
                        permissions.append(", ");
                    }
                    permissions.append(permission);
                }
                return permissions.toString();
            default:
                s = null;
        }
        // Null or empty values are returned as they are; others get their first letter
        // upper-cased.
        if (StringFunctions.isEmpty(s)) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Load the icon configured for the plugin.
     * 
     * @return the icon, can be <code>null</code> if non is provided.
     */
    public URL getIcon() {
        // A found icon is cached, but a null result is looked up again on every call.
        if (icon != null) {
            return icon;
        }
        // The core uses built-in images. The SVG is skipped in designer mode, leaving the PNG.
        if ("inetcore".equals(pluginId)) {
            if (!AbstractStructureProvider.isDesigner()) {
                icon = LoaderUtils.getResource("com/inet/plugin/image/enterprise.svg", getClassLoader());
            }
            if (icon == null) {
                icon = LoaderUtils.getResource("com/inet/plugin/image/enterprise_48.png", getClassLoader());
            }
            if (icon != null) {
                return icon;
            }
        }
        try {
            // prefer the svg icon
            if (!AbstractStructureProvider.isDesigner()) {
                ResourceFile resourceFile = ServerPluginManager.getInstance().getPluginFile(pluginId, "plugin.properties.d/icon.svg");
                if (resourceFile != null) {
                    InputStream in = resourceFile.getInputStream();
                    // The SVG is embedded as a base64 data URL. Any error falls through to the
                    // icon property and then to "icon.png".
                    String svgBase64Data = Base64.getEncoder().encodeToString(IOFunctions.readBytes(in));
                    icon = new URL("data:image/svg+xml;base64," + svgBase64Data);
                    return icon;
                }
            }
        } catch (Throwable t) { // NOSONAR
            // use old method to load icon
        }

        String iconProp = properties.getProperty("icon");
        if (iconProp != null && iconProp.length() > 0) {
            icon = LoaderUtils.getResource(iconProp, getClassLoader());
        }
        if (icon == null) {
            icon = LoaderUtils.getResource("icon.png", getClassLoader());
        }
        return icon;
    }

    /**
     * @return the plugin classLoader
     */
    public ClassLoader getClassLoader() {
        if (classLoader == null) {
            initClassLoader(logger != null ? logger : LogManager.getConfigLogger());
        }
        return classLoader;
    }

    /**
     * Initialize classLoader and logs errors on the given logger.
     *
     * @param logger to log errors
     */
    void initClassLoader(@Nonnull Logger logger) {
        // The check is repeated under the lock so concurrent callers create only one loader.
        synchronized (this) {
            if (classLoader == null) {
                try {
                    classLoader = createClassLoader(logger);
                } catch (ClassNotFoundException ex) {
                    // If creation fails, the system class loader is used, so classLoader is never
                    // null afterwards.
                    classLoader = ClassLoader.getSystemClassLoader();
                    logger.error(ex);
                }
            }
        }
    }

    /**
     * Add the plugin class loader of a dependent plugin. This method should only called in
     * {@link ServerPlugin#initialize()}
     *
     * @param packages the package to load from the given plugin
     * @param classLoader the classloader to load the classes from
     * 
     * @category plugin description
     */
    public void addDependency(String packages, ClassLoader classLoader) {
        ClassLoader pluginClassLoader = getClassLoader();
        // Loaders other than DependencyClassLoader, such as the system fallback, silently ignore
        // added dependencies.
        if (pluginClassLoader instanceof DependencyClassLoader) {
            ((DependencyClassLoader)pluginClassLoader).addClassLoader(packages, classLoader);
        }
    }

    public String[] getPackages() {
        return packages;
    }

    public ResourceFile getLocation() {
        return location;
    }
    
    /**
     * Set the logger that reports the creation of the class loader, for example before the logging is set up.
     *
     * @param logger the logger
     */
    public void setLogger(@Nonnull Logger logger) {
        this.logger = logger;
    }

    /**
     * Set the class instance of the plugin.
     * @param serverPlugin Plugin class to set.
     */
    public void setServerPlugin(ServerPlugin serverPlugin) {
        this.serverPlugin = serverPlugin;
    }

    /**
     * @param language user language to get translated plugins
     * @return vendor defined description as stored in plugin file or null if not defined.
     */
    @Nonnull
    public String getDescription(Locale language) {
        return getDisplayName("description", language);
    }

    /**
     * This returns the value of the version attribute from the plugin.properties file. This has nothing to do with
     * {@link com.inet.shared.utils.Version}.
     *
     * @return the version used while creating this description.
     */
    @Nonnull
    public String getVersionString() {
        return versionString;
    }
}
