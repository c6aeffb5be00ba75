/*
 * Supplies the "system" part of the configuration structure: its category group, categories,
 * property groups, properties, conditions, validation and the turning of edited values back into
 * stored settings. A caller walks from groups to categories to property groups to properties, asks
 * for conditions and validation per category, and calls save once per changed key. All logger
 * levels are stored as one JSON map under the log levels key; getLogLevelDefaults reads it,
 * commonLogLevel condenses it into the single level select, and save rewrites it one logger at a
 * time. Static helpers request trial license keys over HTTP, score whether the process runs in a
 * container, and look up the public host name, keeping their results in static fields.
 */
package com.inet.config.structure.core;

import com.inet.annotations.InternalApi;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigKeyParser;
import com.inet.config.ConfigurationManager;
import com.inet.config.LicenseInfo;
import com.inet.config.TempConfiguration;
import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.core.license.LicenseConfigProperty;
import com.inet.config.structure.core.license.LicenseEntry;
import com.inet.config.structure.model.ConfigAction;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigCondition;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.config.structure.model.SelectConfigProperty;
import com.inet.config.structure.model.UnitConfigProperty;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.config.structure.provider.ConditionGenerator;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.config.structure.provider.ConfigValidator;
import com.inet.http.ClientMessageException;
import com.inet.http.servlet.ClientLocale;
import com.inet.lib.core.OS;
import com.inet.lib.json.Json;
import com.inet.lib.util.EncodingFunctions;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.NetworkFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.CoreLoggers;
import com.inet.logging.LogLevelsDefaults;
import com.inet.logging.LogManager;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.ServerPluginManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.SuppressFBWarnings;

/**
 * This provider creates config options for the category "system" like license, logging or company info
 */
@InternalApi
public class CoreSystemStructureProvider extends AbstractStructureProvider {

    /**
     * Only instance for {@link CoreSystemStructureProvider}.
     */
    public static final CoreSystemStructureProvider INSTANCE = new CoreSystemStructureProvider();

    /**
     * <code>category.license</code>
     */
    public static final String CATEGORY_LICENSE = "category.license";

    /**
     * <code>group.license.key</code>
     */
    public static final String GROUP_LICENSE_KEY = "group.license.key";

    // category: Company information

    /**
     * <code>category.companyinfo</code>
     */
    private static final String CATEGORY_COMPANY_INFO = "category.companyinfo";

    // property group ids for company info / support, display
    private static final String PROPERTY_GROUP_COMPANY_INFO = "propertygroup.companyinfo";

    // category: Logging

    // category ids
    private static final String CATEGORY_LOGGING = "category.logging";

    // property group ids for logging
    private static final String GROUP_LOGGING_LEVEL = "group.logging.level";

    /**
     * Property groups holding one level select per logger; addPropertiesTo splits the created
     * loggers between the two columns, and addConditionsTo shows both only when the common level
     * select is the custom value "5".
     */
    private static final String GROUP_LOGGING_USERDEINFED_LEVEL_COLUMN1 = "group.logging.userdefinedlevel.column1";

    private static final String GROUP_LOGGING_USERDEINFED_LEVEL_COLUMN2 = "group.logging.userdefinedlevel.column2";

    /**
     * Holds the log driver, log file, and in advanced mode the maximum size, maximum file count
     * and date format.
     */
    private static final String GROUP_LOGGING_FORMAT = "group.logging.format";

    /**
     * Holds LOG_DATA and CORE_FILE; addConditionsTo enables CORE_FILE only while LOG_DATA is true.
     */
    private static final String GROUP_LOGGING_DEBUG = "group.logging.debug";

    // category: Execution engine

    // category ids
    private static final String CATEGORY_EXECUTION = "category.execution";

    // property group ids for execution engine
    private static final String PROPERTY_GROUP_EXECUTION = "propertygroup.execution";

    // category: Other

    // category ids
    private static final String CATEGORY_OTHER_OPTION = "category.other";

    // level for logging:
    private static final Integer levelStatus = Integer.valueOf(0);

    private static final Integer levelError = Integer.valueOf(1);

    private static final Integer levelWarn = Integer.valueOf(2);

    private static final Integer levelInfo = Integer.valueOf(3);

    private static final Integer levelDebug = Integer.valueOf(4);

    /**
     * These values match the select values "0" to "5" used in the level list and conditions;
     * levelCustom is what commonLogLevel returns when the loggers do not share one level, which
     * selects "custom" and reveals the per-logger columns.
     */
    private static final Integer levelCustom = Integer.valueOf(5);

    /**
     * Service to request the public host name
     */
    public static final List<String> HOST_SERVICES =
            Arrays.asList("https://licensing.example/hostname", "https://ipinfo.io/hostname");

    /**
     * Cached by getPublicDomain; stays null while no service has answered, so a later call tries
     * all services again.
     */
    private static String publicDomain;

    /**
     * -1 means isDocker has not run yet; after the first call it holds the summed indicator score,
     * and a score of 2 or more counts as a container.
     */
    private static int dockerScore = -1;

    /**
     * Reason text of the last indicator that isDocker detected; empty before isDocker runs or when
     * nothing was detected.
     */
    private static String dockerMessage = "";

    /**
     * Consulted only in addPropertiesTo: if it contains the core plugin id, the license property
     * is left out. Being a set, repeated ids are stored once.
     */
    private static Set<String> licenseFilterPluginIds = new HashSet<>();

    /**
     * Add a plugin id to the license filter set
     *
     * @param pluginID the plugin id; if it is the id of the core plugin, no license config is shown
     */
    public static void addFilterPropertyLicense(String pluginID) {
        // Only the core plugin id has an effect; any other id is stored but never matches the
        // check in addPropertiesTo.
        licenseFilterPluginIds.add(pluginID);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addGroupsTo(@Nonnull Set<ConfigGroup> groups, boolean advanced, @Nonnull ConfigStructureSettings settings) {
        // A single group with order 100 whose title is the translation of its id; the categories
        // for it come from addCategoriesTo.
        groups.add(new ConfigGroup(100, "categorygroup.system", translate(settings, "categorygroup.system")));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addCategoriesTo(@Nonnull Set<ConfigCategory> categories, @Nonnull String group, boolean advanced, @Nonnull ConfigStructureSettings settings) {
        // Only "categorygroup.system" yields categories here; any other group id adds nothing.
        switch (group) {
            case "categorygroup.system":
                // company info and license
                if (!isDesigner()) {
                    // Company info is left out whenever isDesigner() is true, which also removes
                    // its property group and properties since those are reached through this
                    // category.
                    categories.add(new ConfigCategory(99, CATEGORY_COMPANY_INFO, translate(settings, CATEGORY_COMPANY_INFO), "system-companyinfo"));
                }
                // License and logging categories are always added for this group, in every mode.
                categories.add(new ConfigCategory(100, CATEGORY_LICENSE, translate(settings, CATEGORY_LICENSE), "system-license"));
                // logging
                categories.add(new ConfigCategory(500, CATEGORY_LOGGING, translate(settings, CATEGORY_LOGGING), "system-logging"));
                // execution and other options
                if (advanced) {
                    // Execution and other options appear only in advanced mode; execution is
                    // further skipped when isDesigner() is true, while other options are not.
                    if (!isDesigner()) {
                        categories.add(new ConfigCategory(600, CATEGORY_EXECUTION, translate(settings, CATEGORY_EXECUTION), "performance-execution"));
                    }
                    categories.add(new ConfigCategory(1000, CATEGORY_OTHER_OPTION, translate(settings, CATEGORY_OTHER_OPTION), "system-other-options"));
                }
                break;
            default:
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getCategoryIcon(@Nonnull String category) {
        // Icons are looked up relative to this class's package; an unknown category returns null,
        // and Class.getResource also yields null for a missing image.
        switch (category) {
            case CATEGORY_LICENSE:
                return getClass().getResource("licensekey_48.png");
            case CATEGORY_LOGGING:
                return getClass().getResource("logging_48.png");
            case CATEGORY_COMPANY_INFO:
                return getClass().getResource("company_info_48.png");
            case CATEGORY_EXECUTION:
                return getClass().getResource("execution_48.png");
            case CATEGORY_OTHER_OPTION:
                return getClass().getResource("other_48.png");
            default:
                return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPropertyGroupsTo(@Nonnull Set<ConfigPropertyGroup> propertyGroups, @Nonnull String category, boolean advanced, @Nonnull ConfigStructureSettings settings) {
        // The first constructor argument is the sort order inside the category; groups built
        // without a translated title here display without a heading text.
        switch (category) {
            case CATEGORY_COMPANY_INFO:
                propertyGroups.add(new ConfigPropertyGroup(100, PROPERTY_GROUP_COMPANY_INFO));
                break;

            case CATEGORY_LICENSE:
                propertyGroups.add(new ConfigPropertyGroup(200, GROUP_LICENSE_KEY, translate(settings, GROUP_LICENSE_KEY)));
                break;

            case CATEGORY_LOGGING:
                propertyGroups.add(new ConfigPropertyGroup(100, GROUP_LOGGING_LEVEL));

                ConfigPropertyGroup groupLoggingUserdefinedlevelColumn1 =
                        new ConfigPropertyGroup(200, GROUP_LOGGING_USERDEINFED_LEVEL_COLUMN1);
                // Both column groups get the same column layout; orders 200 and 250 place them
                // between the level select (100) and the format group (300).
                groupLoggingUserdefinedlevelColumn1.setColumnSet(ConfigPropertyGroup.COLUMN_SET.twoColumnsIntended);
                propertyGroups.add(groupLoggingUserdefinedlevelColumn1);

                ConfigPropertyGroup groupLoggingUserdefinedlevelColumn2 =
                        new ConfigPropertyGroup(250, GROUP_LOGGING_USERDEINFED_LEVEL_COLUMN2);
                groupLoggingUserdefinedlevelColumn2.setColumnSet(ConfigPropertyGroup.COLUMN_SET.twoColumnsIntended);
                propertyGroups.add(groupLoggingUserdefinedlevelColumn2);

                propertyGroups.add(new ConfigPropertyGroup(300, GROUP_LOGGING_FORMAT));

                // Among the logging groups only the debug group is given a translated title.
                propertyGroups.add(new ConfigPropertyGroup(500, GROUP_LOGGING_DEBUG, translate(settings, GROUP_LOGGING_DEBUG)));
                break;
            case CATEGORY_EXECUTION:
                propertyGroups.add(new ConfigPropertyGroup(100, PROPERTY_GROUP_EXECUTION));
                break;

            case CATEGORY_OTHER_OPTION:
                // The category id doubles as the property group id, which is why addPropertiesTo
                // matches CATEGORY_OTHER_OPTION in its switch.
                propertyGroups.add(new ConfigPropertyGroup(100, CATEGORY_OTHER_OPTION));
                break;

            default:
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addConditionsTo(@Nonnull List<ConfigConditionAction> conditions, @Nonnull String category, boolean advanced, @Nonnull ConfigStructureSettings settings) {
        // A fresh generator per call; every condition below is built from it and handed to the
        // caller through the conditions list.
        ConditionGenerator generator = new ConditionGenerator();
        switch (category) {
            case CATEGORY_COMPANY_INFO:
                // The link text field is enabled only while the imprint content URL is not empty.
                conditions.add(generator.enableActionFor(
                        generator.createCondition().not(generator.createCondition().property(ConfigKey.IMPRINT_CONTENT_URL).equals().value("")),
                        ConfigKey.IMPRINT_CONTENT_LINKTEXT));
                break;
            case CATEGORY_LOGGING:
                // logging enabled/disabled condition
                ConfigCondition logLevelsEnabled = //
                        generator.createCondition().property(ConfigKey.LOG_DRIVER).equals().value(true);
                // logLevelsEnabled is true when LOG_DRIVER is true; logLevelsDisableCondition is
                // true whenever the level select is anything other than "-1", that is, whenever
                // logging is not switched off.
                ConfigCondition logLevelsDisableCondition = //
                        generator.createCondition().not( //
                                generator.createCondition().property(ConfigKey.LOG_LEVELS).equals().value("-1"));

                // condition sets for the log levels
                ConfigCondition statusCondition = generator.createCondition().property(ConfigKey.LOG_LEVELS).equals().value("0");
                // One condition per select value; each later drives set-value actions for the
                // individual logger keys.
                ConfigCondition errorCondition = generator.createCondition().property(ConfigKey.LOG_LEVELS).equals().value("1");
                ConfigCondition warnCondition = generator.createCondition().property(ConfigKey.LOG_LEVELS).equals().value("2");
                ConfigCondition infoCondition = generator.createCondition().property(ConfigKey.LOG_LEVELS).equals().value("3");
                ConfigCondition debugCondition = generator.createCondition().property(ConfigKey.LOG_LEVELS).equals().value("4");
                ConfigCondition customCondition = generator.createCondition().property(ConfigKey.LOG_LEVELS).equals().value("5");
                // Matches select values above "0" and below "5", so error, warn, info and debug;
                // the single-digit values give the same result whether the comparison is textual
                // or numeric.
                ConfigCondition noCoreCondition = generator.createCondition().property(ConfigKey.LOG_LEVELS).gt().value("0");
                noCoreCondition = generator.createCondition().and(noCoreCondition, generator.createCondition().property(ConfigKey.LOG_LEVELS).lt().value("5"));

                // hide specific loglevels
                LogLevelsDefaults logLevelsDefaults = getLogLevelDefaults(settings);
                // Union of loggers created in this runtime, the core loggers and every logger in
                // the stored map; the LinkedHashSet drops duplicates while keeping first-seen
                // order.
                List<String> createdLoggerNames = LogManager.getCreatedLoggerNames();
                LinkedHashSet<String> set = new LinkedHashSet<>(createdLoggerNames);
                set.addAll(CoreLoggers.CORE_LOGGERS);
                set.addAll(logLevelsDefaults.keySet());
                for (String logger : set) {
                    String key = ConfigKey.LOG_LEVELS.getKey() + '.' + logger;
                    // Core loggers take over the common select for values 0 to 4; for "custom" and
                    // "none" no value is set, so their individual values stay as they are.
                    if (CoreLoggers.CORE_LOGGERS.contains(logger)) {
                        // core loggers follow the selected common level
                        conditions.add(generator.setValueActionFor(statusCondition, key, "0"));
                        conditions.add(generator.setValueActionFor(errorCondition, key, "1"));
                        conditions.add(generator.setValueActionFor(warnCondition, key, "2"));
                        conditions.add(generator.setValueActionFor(infoCondition, key, "3"));
                        conditions.add(generator.setValueActionFor(debugCondition, key, "4"));
                    } else {
                        // Non-core loggers get status when the common level is status and error
                        // for any of error through debug, the same rule commonLogLevel checks when
                        // it decides whether the stored map still fits one common level.
                        conditions.add(generator.setValueActionFor(statusCondition, key, "0"));
                        conditions.add(generator.setValueActionFor(noCoreCondition, key, "1"));
                    }
                    // Only loggers created in this runtime get visibility and enable actions; the
                    // others are emitted as hidden properties by addPropertiesTo and need neither.
                    if (createdLoggerNames.contains(logger)) {
                        // visible only if custom is set
                        conditions.add(generator.visibleActionFor(customCondition, key));
                        // set enable condition, if log.engine is enabled
                        conditions.add(generator.enableActionFor(logLevelsDisableCondition, key));
                    }
                }

                // enable other logging properties
                ConfigCondition logLevelsConfigCondition =
                        generator.createCondition().or(logLevelsDisableCondition, logLevelsEnabled);
                // logLevelsConfigCondition holds when logging is not off or LOG_DRIVER is true;
                // the advanced-only fields follow it, and max size and max number also need a
                // non-empty log file.
                if (advanced) {
                    conditions.add(generator.enableActionFor(logLevelsConfigCondition, ConfigKey.LOG_DATEFORMAT));
                    ConfigCondition logLevelFileEnabled =
                            generator.createCondition().and(logLevelsConfigCondition,
                                                            generator.createCondition().not(generator.createCondition().property(ConfigKey.LOG_FILE).equals().value("")));
                    conditions.add(generator.enableActionFor(logLevelFileEnabled, ConfigKey.LOG_MAXSIZE));
                    conditions.add(generator.enableActionFor(logLevelFileEnabled, ConfigKey.LOG_MAXNUMBER));
                }
                // The log file field is enabled by the same condition in normal and advanced mode.
                conditions.add(generator.enableActionFor(logLevelsConfigCondition, ConfigKey.LOG_FILE));

                // user defined levels and debug log properties
                conditions.add(generator.visibleActionFor(customCondition, GROUP_LOGGING_USERDEINFED_LEVEL_COLUMN1));
                conditions.add(generator.visibleActionFor(customCondition, GROUP_LOGGING_USERDEINFED_LEVEL_COLUMN2));
                // The core file directory is enabled only while LOG_DATA is true; the two column
                // groups above become visible only for the "custom" level.
                conditions.add(generator.enableActionFor(
                        generator.createCondition().property(ConfigKey.LOG_DATA).equals().value(true), ConfigKey.CORE_FILE));
                break;
            default:
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPropertiesTo(@Nonnull Set<ConfigProperty> configProperties, @Nonnull String group, boolean advanced, @Nonnull ConfigStructureSettings settings) {
        // Reused by both logging select cases below, each filling a fresh list.
        List<LocalizedKey> selectList;
        switch (group) {
            case PROPERTY_GROUP_COMPANY_INFO:
                // Shown only when the mail plugin is loaded; the value passes through
                // getSupportEmail, so an empty setting on an invalid or expired license displays
                // the application's default support address, which save later turns back into an
                // empty value.
                if (ServerPluginManager.getInstance().isPluginLoaded("mail")) {
                    String value =
                            getSupportEmail(settings.getValue(ConfigKey.SUPPORT_EMAIL), settings.getLicense());
                    addTo(configProperties, ConfigKey.SUPPORT_EMAIL.getKey(), "SimpleText", value, settings);
                }
                if (!isDesigner()) {
                    addTo(configProperties, ConfigKey.PRODUCT_NAME, settings, ApplicationDescription.get().getApplicationName());
                    addTo(configProperties, ConfigKey.IMPRINT_LOGO_URL, "File", settings);
                    addTo(configProperties, ConfigKey.IMPRINT_LOGO_WITH_TEXT, settings);
                    addTo(configProperties, "imprint.logo.preview", "logopreview", settings);
                    addTo(configProperties, ConfigKey.IMPRINT_CONTENT_URL, settings);
                    addTo(configProperties, ConfigKey.IMPRINT_CONTENT_LINKTEXT, settings, translate(settings, "imprint.linktitle"));
                }
                break;
            case GROUP_LICENSE_KEY:
                // If the core plugin id was registered through addFilterPropertyLicense, the
                // method returns without adding the license property.
                for (String id : licenseFilterPluginIds) {
                    if (id.equals(ServerPluginManager.getInstance().getCorePluginId())) {
                        return;
                    }
                }
                // A single property carries the whole license list, built from the settings.
                configProperties.add(new LicenseConfigProperty(settings));
                break;

            case GROUP_LOGGING_LEVEL:

                // "-1" stands for no logging; "0" to "5" are the same values the conditions in
                // addConditionsTo test against.
                selectList = new ArrayList<>();
                selectList.add(new LocalizedKey("-1", translate(settings, "log.levels.NONE")));
                selectList.add(new LocalizedKey("0", translate(settings, "log.levels.STATUS")));
                selectList.add(new LocalizedKey("1", translate(settings, "log.levels.ERROR")));
                selectList.add(new LocalizedKey("2", translate(settings, "log.levels.WARN")));
                selectList.add(new LocalizedKey("3", translate(settings, "log.levels.INFO")));
                selectList.add(new LocalizedKey("4", translate(settings, "log.levels.DEBUG")));
                selectList.add(new LocalizedKey("5", translate(settings, "log.levels.CUSTOM")));
                // the readable names are linked with the key "log.levels.[name]"

                String initialValue;
                LogLevelsDefaults logLevelsDefaults = getLogLevelDefaults(settings);
                // With the engine on, the select starts at the level derived from the stored map:
                // core loggers all at 3 and non-core loggers all at 1 give "3", but one non-core
                // logger at 4 gives "5" (custom). With the engine off it starts at "-1".
                if (Boolean.parseBoolean(settings.getValue(ConfigKey.LOG_ENGINE))) {
                    Integer commonLogLevel = commonLogLevel(logLevelsDefaults);
                    initialValue = commonLogLevel.toString();
                } else {
                    initialValue = "-1";
                }
                addSelectTo(configProperties, ConfigKey.LOG_LEVELS.getKey(), initialValue,
                            "SimpleText", settings, selectList);
                break;

            case GROUP_LOGGING_USERDEINFED_LEVEL_COLUMN1:
            case GROUP_LOGGING_USERDEINFED_LEVEL_COLUMN2:
                // everything which is visible for all loglevels could be set here
                selectList = new ArrayList<>();
                selectList.add(new LocalizedKey("0", translate(settings, "log.levels.STATUS")));
                selectList.add(new LocalizedKey("1", translate(settings, "log.levels.ERROR")));
                selectList.add(new LocalizedKey("2", translate(settings, "log.levels.WARN")));
                selectList.add(new LocalizedKey("3", translate(settings, "log.levels.INFO")));
                selectList.add(new LocalizedKey("4", translate(settings, "log.levels.DEBUG")));
                logLevelsDefaults = getLogLevelDefaults(settings);

                // Get all created loggers
                List<String> createdLoggers = LogManager.getCreatedLoggerNames();

                // Insert all loggers in an order
                Set<String> addableNames = new HashSet<>();
                // Names from all three sources, deduplicated and sorted case-insensitively, so the
                // separate calls for column 1 and column 2 walk the same order and split it at the
                // same point.
                addableNames.addAll(CoreLoggers.CORE_LOGGERS);
                addableNames.addAll(createdLoggers);
                addableNames.addAll(logLevelsDefaults.keySet());
                List<String> levelNames = new ArrayList<>(addableNames);
                Collections.sort(levelNames, String.CASE_INSENSITIVE_ORDER);

                // i counts only created loggers, and the split is at half their number: with 5
                // created loggers, 5 / 2 = 2, so indices 0 and 1 go to column 1 and indices 2 to 4
                // to column 2.
                int i = 0;
                int maxIndices = createdLoggers.size();
                for (String name : levelNames) {
                    String key = ConfigKey.LOG_LEVELS.getKey() + "." + name;
                    String initialLoggerValue = logLevelsDefaults.get(name).toString();
                    if (createdLoggers.contains(name)) {
                        if (GROUP_LOGGING_USERDEINFED_LEVEL_COLUMN1.equals(group) && i < maxIndices / 2) {
                            // column 1 list: from 0 to maxIndices/2
                            configProperties.add(new SelectConfigProperty((configProperties.size() * 100), key,
                                                                          "SimpleText", name, initialLoggerValue, null, selectList));
                        } else if (GROUP_LOGGING_USERDEINFED_LEVEL_COLUMN2.equals(group) && i >= maxIndices / 2) {
                            // column 2 list: from maxIndices/2
                            configProperties.add(new SelectConfigProperty((configProperties.size() * 100), key,
                                                                          "SimpleText", name, initialLoggerValue, null, selectList));
                        }
                        i++;
                    } else if (GROUP_LOGGING_USERDEINFED_LEVEL_COLUMN1.equals(group)) {
                        // hide loggers which are not created
                        configProperties.add(new ConfigProperty((configProperties.size() * 100),
                                                                key, "Hidden", name, initialLoggerValue, null, null));
                    }
                }
                break;

            case GROUP_LOGGING_FORMAT:
                // The log file chooser starts in the working directory and filters for *.log
                // files.
                addTo(configProperties, ConfigKey.LOG_DRIVER, settings);
                addFileTo(configProperties, ConfigKey.LOG_FILE, settings, System.getProperty("user.dir"), System.getProperty("user.dir"), new String[]{"*.log"});
                if (advanced) {
                    addTo(configProperties, ConfigKey.LOG_MAXSIZE, settings);
                    addTo(configProperties, ConfigKey.LOG_MAXNUMBER, settings);
                    addTo(configProperties, ConfigKey.LOG_DATEFORMAT, settings);
                }
                break;

            case GROUP_LOGGING_DEBUG:
                addTo(configProperties, ConfigKey.LOG_DATA, settings);
                // The core file is picked as a directory, also starting in the working directory.
                addTo(configProperties, ConfigKey.CORE_FILE, "Directory", settings, System.getProperty("user.dir"));
                break;

            case PROPERTY_GROUP_EXECUTION:
                // The application's default job count is passed as the value shown as default for
                // concurrent tasks.
                int maxThreads = ApplicationDescription.get().getDefaultNumberOfJobs();
                addTo(configProperties, ConfigKey.JOB_CONCURRENT_TASKS, getDefaultType(ConfigKey.JOB_CONCURRENT_TASKS), settings, String.valueOf(maxThreads));

                List<UnitConfigProperty.Unit> unitList = new ArrayList<UnitConfigProperty.Unit>() {{
                    add(new UnitConfigProperty.Unit(1D, translate(settings, "Seconds")));
                    add(new UnitConfigProperty.Unit(1 / 60D, translate(settings, "Minutes")));
                }};
                // The setting is stored in milliseconds and shown in seconds by integer division,
                // e.g. 90500 becomes "90"; save multiplies by 1000 again, so any sub-second
                // remainder is dropped. The default text is built the same way.
                long jobTimeUntilNexJobPaused = Long.parseLong(settings.getValue(ConfigKey.JOB_TIME_UNTIL_NEXT_JOB_PAUSED));
                addUnitTo(configProperties, ConfigKey.JOB_TIME_UNTIL_NEXT_JOB_PAUSED.getKey(), String.valueOf(jobTimeUntilNexJobPaused / 1000), "FixNumber",
                          settings, unitList, (Long.parseLong(ConfigKey.JOB_TIME_UNTIL_NEXT_JOB_PAUSED.getDefault()) / 1000) + " " + translate(settings, "Seconds"));

                unitList = new ArrayList<UnitConfigProperty.Unit>() {{
                    add(new UnitConfigProperty.Unit(1D, translate(settings, "Minutes")));
                    add(new UnitConfigProperty.Unit(1 / 60D, translate(settings, "Hours")));
                }};
                // The timeout is stored in seconds and shown in minutes, e.g. 3600 becomes "60";
                // save multiplies by 60 on the way back.
                long jobTimeout = Long.parseLong(settings.getValue(ConfigKey.JOB_TIMEOUT));
                addUnitTo(configProperties, ConfigKey.JOB_TIMEOUT.getKey(), String.valueOf(jobTimeout / 60), "FixNumber",
                          settings, unitList, (Long.parseLong(ConfigKey.JOB_TIMEOUT.getDefault()) / 60) + " " + translate(settings, "Minutes"));

                // The hard kill timeout uses the same seconds-to-minutes conversion and reuses the
                // minutes/hours unit list.
                long jobTimeoutHard = Long.parseLong(settings.getValue(ConfigKey.JOB_TIMEOUT_HARDKILL));
                addUnitTo(configProperties, ConfigKey.JOB_TIMEOUT_HARDKILL.getKey(), String.valueOf(jobTimeoutHard / 60), "FixNumber",
                          settings, unitList, (Long.parseLong(ConfigKey.JOB_TIMEOUT_HARDKILL.getDefault()) / 60) + " " + translate(settings, "Minutes"));
                break;

            case CATEGORY_OTHER_OPTION:
                addTo(configProperties, "Other.hint", "Label", settings);
                // traverse through all keys and get the values to sort them, but do not save
                List<String[]> allSettings = new ArrayList<>();
                // Only keys that are not a known ConfigKey are listed, as key/value rows; nothing
                // is saved while building this table.
                for (String key : settings.keySet()) {
                    if (ConfigKey.valueOf(key) == null) { // is not a ConfigKey
                        allSettings.add(new String[]{key, settings.getValue(key)});
                    }
                }
                // Rows are sorted by key name, with a null key placed after all others.
                Collections.sort(allSettings, new Comparator<String[]>() {

                    @Override
                    public int compare(String[] o1, String[] o2) {
                        return compareEntries(o1, o2);
                    }

                    protected int compareEntries(String[] o1, String[] o2) {
                        String s1 = o1[0];
                        String s2 = o2[0];
                        if (s1 == null) {
                            return s2 == null ? 0 : 1;
                        }
                        if (s2 == null) {
                            return -1;
                        }
                        return s1.compareTo(s2);
                    }
                });
                // Header cells for the two table columns; they have empty keys because they only
                // supply the translated titles.
                ConfigProperty columnKey = new ConfigProperty(0, "", "SimpleText", translate(settings, "variablename"), null, null, null);
                ConfigProperty columnValue = new ConfigProperty(0, "", "SimpleText", translate(settings, "variablevalue"), null, null, null);
                // The table stores under "Other", offers one add action and gives the columns
                // relative widths 33 and 67; save and validate read its rows back under the same
                // "Other" key.
                addTableTo(configProperties, "Other", "", settings, allSettings,
                           new ConfigAction[]{new ConfigAction(translate(settings, "Other.add"))},
                           new int[]{33, 67}, columnKey, columnValue);
                break;

            default:
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate(@Nullable String category, @Nonnull ArrayList<ConfigValidationMsg> validationMsgs,
                         @Nonnull ArrayList<ConfigConditionAction> states,
                         @Nonnull ConfigStructureSettings settings) {
        // Messages from the validator go into the same validationMsgs list as those added directly
        // below; a null category validates every section.
        ConfigValidator validator = new ConfigValidator(validationMsgs, settings);
        if (category == null || category.equals(CATEGORY_LOGGING)) {
            String dateformat = settings.getValue(ConfigKey.LOG_DATEFORMAT);
            // The date format is checked only when set and validatable under the current states; a
            // blank value is accepted, while a pattern SimpleDateFormat rejects with
            // IllegalArgumentException becomes an Invalid message.
            if (dateformat != null && settings.isValidatable(ConfigKey.LOG_DATEFORMAT, states)) {
                String formatValue = dateformat.trim();
                if (formatValue.length() > 0) {
                    try {
                        new SimpleDateFormat(formatValue);
                    } catch (IllegalArgumentException ex) {
                        validationMsgs.add(new ConfigValidationMsg(ConfigValidationMsg.Type.Invalid, StringFunctions.getUserFriendlyErrorMessage(ex), ConfigKey.LOG_DATEFORMAT));
                    }
                }
            }
            if (settings.isValidatable(ConfigKey.LOG_FILE, states)) {
                validator.checkWritableFilePossible(ConfigKey.LOG_FILE);
            }
            if (settings.isValidatable(ConfigKey.CORE_FILE, states)) {
                validator.checkDirectoryExists(ConfigKey.CORE_FILE);
            }
            if (settings.isValidatable(ConfigKey.LOG_MAXSIZE, states)) {
                // Log size is limited to 0 to 1024 and the number of log files to 0 to 500.
                validator.validateNumberRange(ConfigKey.LOG_MAXSIZE, 0, 1024);
            }
            if (settings.isValidatable(ConfigKey.LOG_MAXNUMBER, states)) {
                validator.validateNumberRange(ConfigKey.LOG_MAXNUMBER, 0, 500);
            }
        }

        if (category == null || category.equals(CATEGORY_COMPANY_INFO)) {
            if (ServerPluginManager.getInstance().isPluginLoaded("mail")) {
                // Support addresses are checked only when the mail plugin is loaded, matching when
                // the field is shown; the logo may be a file or HTTP URL, the content link only
                // HTTP.
                validator.validateEmails(ConfigKey.SUPPORT_EMAIL);
            }
            validator.validateFileOrHttpURL(ConfigKey.IMPRINT_LOGO_URL);
            validator.validateHttpURL(ConfigKey.IMPRINT_CONTENT_URL);
        }

        if (category == null || category.equals(CATEGORY_EXECUTION)) {
            // Concurrent tasks may be any value from 0 upwards.
            validator.validateNumberRange(ConfigKey.JOB_CONCURRENT_TASKS, 0, Integer.MAX_VALUE);

            // The range check works on seconds as entered: an unchanged value is converted from
            // the stored milliseconds, e.g. 30000 to "30"; a blank entry is checked as the default
            // in seconds, matching save, which stores null for blank input.
            String jobTimeUntilNextJobPausedInSec = settings.getChangedValue(ConfigKey.JOB_TIME_UNTIL_NEXT_JOB_PAUSED.getKey());
            if (jobTimeUntilNextJobPausedInSec == null) {
                jobTimeUntilNextJobPausedInSec = String.valueOf(Integer.parseInt(settings.getOriginalValue(ConfigKey.JOB_TIME_UNTIL_NEXT_JOB_PAUSED)) / 1000);
            } else if (jobTimeUntilNextJobPausedInSec.trim().isEmpty()) {
                jobTimeUntilNextJobPausedInSec = String.valueOf(Integer.parseInt(ConfigKey.JOB_TIME_UNTIL_NEXT_JOB_PAUSED.getDefault()) / 1000);
            }
            validator.validateNumberRange(ConfigKey.JOB_TIME_UNTIL_NEXT_JOB_PAUSED.getKey(),
                    jobTimeUntilNextJobPausedInSec, 1L, Integer.parseInt("2147483"));

            // Same fallback for the timeout, converting stored seconds to minutes, e.g. 7200 to
            // "120"; zero is allowed here, unlike the pause time, which must be at least 1.
            String jobTimeoutInMin = settings.getChangedValue(ConfigKey.JOB_TIMEOUT.getKey());
            if (jobTimeoutInMin == null) {
                jobTimeoutInMin = String.valueOf(Integer.parseInt(settings.getOriginalValue(ConfigKey.JOB_TIMEOUT)) / 60);
            } else if (jobTimeoutInMin.trim().isEmpty()) {
                jobTimeoutInMin = String.valueOf(Integer.parseInt(ConfigKey.JOB_TIMEOUT.getDefault()) / 60);
            }
            validator.validateNumberRange(ConfigKey.JOB_TIMEOUT.getKey(), jobTimeoutInMin, 0L, Integer.parseInt("35791394"));

            String jobTimeoutHardInMin = settings.getChangedValue(ConfigKey.JOB_TIMEOUT_HARDKILL.getKey());
            if (jobTimeoutHardInMin == null) {
                jobTimeoutHardInMin = String.valueOf(Integer.parseInt(settings.getOriginalValue(ConfigKey.JOB_TIMEOUT_HARDKILL)) / 60);
            } else if (jobTimeoutHardInMin.trim().isEmpty()) {
                jobTimeoutHardInMin = String.valueOf(Integer.parseInt(ConfigKey.JOB_TIMEOUT_HARDKILL.getDefault()) / 60);
            }
            validator.validateNumberRange(ConfigKey.JOB_TIMEOUT_HARDKILL.getKey(), jobTimeoutHardInMin, 0L, Integer.parseInt("35791394"));
        }

        if (category == null || category.equals(CATEGORY_OTHER_OPTION)) {
            // Rows of the "Other" table as submitted; when the table was not changed, nothing is
            // checked.
            String[][] changedEntries = settings.getChangedValue("Other", String[][].class);
            if (changedEntries != null) {
                Set<String> checkedNames = new HashSet<>();
                for (String[] entry : changedEntries) {
                    // Name rules: an empty name, the name of a known ConfigKey or a name already
                    // seen in this submission, and names longer than 80 characters; because of the
                    // else-if chain at most one of these is reported per row.
                    String fname = entry[0].trim();
                    if (fname.isEmpty()) {
                        validationMsgs.add(new ConfigValidationMsg(ConfigValidationMsg.Type.Invalid,
                                                                   translate(settings, "config.otheroption.add.emptyname"), "Other"));

                    } else if (ConfigKey.valueOf(fname) != null || checkedNames.contains(fname)) {
                        validationMsgs.add(new ConfigValidationMsg(ConfigValidationMsg.Type.Invalid,
                                                                   translate(settings, "config.otheroption.add.already_exists", fname), "Other"));
                    } else if (fname.length() > 80) {
                        validationMsgs.add(new ConfigValidationMsg(ConfigValidationMsg.Type.Invalid,
                                                                   translate(settings, "config.otheroption.add.toolong", fname), "Other"));
                    }
                    // check the name characters
                    StringBuilder illegalChars = new StringBuilder();
                    // The first character must be able to start a Java identifier and the rest
                    // must be identifier parts or dots, e.g. "1abc" reports "1" and "a-b" reports
                    // "-"; this runs for every row, independently of the checks above.
                    for (int i = 0; i < fname.length(); i++) {
                        char l = fname.charAt(i);
                        if ((i == 0 && !Character.isJavaIdentifierStart(l))
                            || (i != 0 && !(Character.isJavaIdentifierPart(l) || l == '.'))) {
                            illegalChars.append(l);
                        }
                    }
                    if (illegalChars.length() > 0) {
                        validationMsgs.add(new ConfigValidationMsg(ConfigValidationMsg.Type.Invalid,
                                                                   translate(settings, "config.otheroption.add.illegal_chars", fname, illegalChars.toString()), "Other"));
                    }
                    // Names are remembered even when invalid, so a later row with the same name is
                    // reported as already existing.
                    checkedNames.add(fname);
                }
            }
        }
    }

    /**
     * Saves the modified value of the given key in the settings.
     *
     * @param key the config key
     * @param value the value modified
     * @param settings modified settings
     * @return {@link ConfigStructure.SaveState} the state of the saving
     */
    @Override
    public ConfigStructure.SaveState save(String key, String value, @Nonnull ConfigStructureSettings settings) {
        String newValue;

        switch (key) {
            case "log.levels":
                // The common select itself is not stored; it only switches LOG_ENGINE, off for
                // "-1" and on for any other value. Individual levels reach storage through the
                // log.levels.<name> keys handled in the default branch.
                settings.save(ConfigKey.LOG_ENGINE, Boolean.toString(!"-1".equals(value)));
                return ConfigStructure.SaveState.SAVE;
            case "support.email":
                // If the submitted address equals the fallback getSupportEmail gives for an empty
                // setting, an empty value is stored, so the displayed default is not written into
                // the configuration.
                if (value.equals(getSupportEmail("", settings.getLicense()))) {
                    value = "";
                }
                settings.save(key, value);
                return ConfigStructure.SaveState.SAVE;
            case "licensekey":
                // The submitted value is not used; the key list comes from
                // settings.getLicenseKey(), which requestTrialLicense also sets. The parser is
                // refreshed on the common pool and RELOAD is returned.
                newValue = settings.getLicenseKey();
                settings.save(ConfigKey.LICENSEKEY, newValue);
                ForkJoinPool.commonPool().execute(() -> ConfigKeyParser.getCurrent());
                return ConfigStructure.SaveState.RELOAD;
            case "MaxActiveRequests":
                // Empty input is stored as null, the same value the job keys below save to reset
                // to default.
                if (value.isEmpty()) {
                    value = null;
                }
                settings.save(key, value);
                return ConfigStructure.SaveState.SAVE;
            case "job_time_until_next_paused":
                if (value.isEmpty()) {
                    settings.save(key, null); // reset to default
                } else {
                    // Seconds shown in the form are stored as milliseconds, e.g. "30" becomes
                    // "30000".
                    settings.save(key, String.valueOf(Integer.parseInt(value) * 1000));
                }
                return ConfigStructure.SaveState.SAVE;
            case "job_timeout":
                if (value.isEmpty()) {
                    settings.save(key, null); // reset to default
                } else {
                    // Minutes shown in the form are stored as seconds, e.g. "5" becomes "300"; the
                    // hard kill case below does the same.
                    settings.save(key, String.valueOf(Integer.parseInt(value) * 60));
                }
                return ConfigStructure.SaveState.SAVE;
            case "job_timeout_hard":
                if (value.isEmpty()) {
                    settings.save(key, null); // reset to default
                } else {
                    settings.save(key, String.valueOf(Integer.parseInt(value) * 60));
                }
                return ConfigStructure.SaveState.SAVE;
            case "Other":
                // The submitted table replaces all non-ConfigKey settings: for existing keys {a,
                // b} and rows [a, c], a is updated, c added and b saved as null.
                String[][] data = new Json().fromJson(value, String[][].class);
                Set<String> removeKeys = new HashSet<>();
                for (String setting : settings.keySet()) {
                    String trimSetting = setting.trim();
                    // collect all which are not ConfigKey keys, as these will be added/updated in the loop
                    if (ConfigKey.valueOf(trimSetting) == null) {
                        removeKeys.add(trimSetting);
                    }
                }
                for (String[] d : data) {
                    String studioKey = d[0];
                    settings.save(studioKey, d[1]);
                    removeKeys.remove(studioKey);
                }
                // now remove all not available keys
                for (String studioKey : removeKeys) {
                    settings.save(studioKey, null);
                }
                return ConfigStructure.SaveState.SAVE;
            // These keys change the logo or title, so their save asks for a reload instead of a
            // plain save.
            case "imprint.logo.url":
            case "imprint.logo.withtext":
            case "frameTitle":
                settings.save(key, value);
                return ConfigStructure.SaveState.RELOAD;
            default:
                // the level of a single logger
                if (key.startsWith("log.levels.")) {
                    LogLevelsDefaults logLevelsDefault = getLogLevelDefaults(settings);
                    logLevelsDefault.put(key.substring(11), Integer.valueOf(value));
                    settings.save(ConfigKey.LOG_LEVELS, new Json().toJson(logLevelsDefault));
                    return ConfigStructure.SaveState.SAVE;
                }
        }
        // Keys not handled above are reported as not saved by this provider.
        return ConfigStructure.SaveState.NONE;
    }

    /**
     * Returns the common log level of the core loggers, or 5 if different levels are set.
     *
     * @param logLevelsDefaults the log levels of the loggers by logger name
     * @return the common log level
     */
    @Nonnull
    private static Integer commonLogLevel(HashMap<String, Integer> logLevelsDefaults) {
        // First pass: every core logger that has an entry must share one level, otherwise 5; core
        // loggers without an entry are skipped.
        Integer commonLevel = null;
        for (String logger : CoreLoggers.CORE_LOGGERS) {
            Integer level = logLevelsDefaults.get(logger);
            if (level == null) {
                continue;
            }
            if (commonLevel == null) {
                commonLevel = level;
            } else if (commonLevel.intValue() != level.intValue()) {
                return levelCustom;
            }
        }

        Integer inferredLevel;
        // Second pass: non-core loggers must sit at status when the common level is status and at
        // error otherwise, mirroring the set-value actions in addConditionsTo; any other value
        // yields 5.
        if (commonLevel.intValue() == levelStatus.intValue()) { // status for a core logger
            inferredLevel = levelStatus;
        } else {
            inferredLevel = levelError;
        }
        for (Map.Entry<String, Integer> entry : logLevelsDefaults.entrySet()) {
            if (!CoreLoggers.CORE_LOGGERS.contains(entry.getKey())) {
                if (logLevelsDefaults.get(entry.getKey()).intValue() != inferredLevel.intValue()) {
                    return levelCustom;
                }
            }
        }
        return commonLevel;
    }

    private static LogLevelsDefaults getLogLevelDefaults(@Nonnull ConfigStructureSettings settings) {
        // Reads the stored original value, not the edited one, and parses it into a map from
        // logger name to level; callers that change it write it back through save.
        return new Json().fromJson(settings.getOriginalValue(ConfigKey.LOG_LEVELS), LogLevelsDefaults.class);
    }

    /**
     * Returns the E-Mail to support. If not set in {@code configuredValue} and the license is valid and not expired,
     * the configured value is returned; otherwise the default support address of the application.
     *
     * @param configuredValue value from configuration
     * @param licenseInfo the {@link LicenseInfo} object
     * @return the support E-Mail
     */
    @Nonnull
    public static String getSupportEmail(@Nullable String configuredValue, LicenseInfo licenseInfo) {
        // With a null or empty setting, a valid unexpired license returns that configured value
        // unchanged; otherwise the application's default support address is returned. A non-empty
        // setting is always returned as is.
        if (configuredValue == null || configuredValue.isEmpty()) {
            if (licenseInfo.isValid() && !licenseInfo.hasExpiredDate()) {
                return configuredValue;
            } else {
                return ApplicationDescription.get().getDefaultSupportAddress();
            }
        }
        return configuredValue;
    }

    /**
     * Request a new Trial License from the owner license server
     *
     * @param settings the settings where the values are stored, must include the license ip
     * @throws ClientMessageException if an IOException occurs during the request
     */
    public static final void requestTrialLicense(ConfigStructureSettings settings) {
        // Loads the current license list, fetches a key, rejects it if already in the list,
        // appends it with addLicensesTo and stores the list as JSON via setLicenseKey; saving the
        // "licensekey" key later persists it.
        List<LicenseEntry> entries = LicenseConfigProperty.getLicenseList(settings);
        try {
            String value = fetchTrialLicense(settings, null).trim();

            for (LicenseEntry entry : entries) {
                if (Objects.equals(entry.getLicenseKey(), value)) {
                    throw new ClientMessageException(INSTANCE.translate(settings, "error.duplicate.trial.license",
                            ApplicationDescription.get().getDefaultSupportAddress()));
                }
            }
            LicenseConfigProperty.addLicensesTo(entries, value, settings);
            settings.setLicenseKey(new Json().toJson(entries));
        } catch (IOException e) {
            LogManager.getConfigLogger().error(e);
            String errorMessage = StringFunctions.getUserFriendlyErrorMessage(e);
            // When a browser URL for trial licenses exists, an HTML link is appended whose text is
            // the URL's scheme and host; if that URL cannot be parsed, the full URL is used as
            // text and the error is logged.
            String trialLicenseBrowserURL = ApplicationDescription.get().getTrialLicenseBrowserURL();
            if (trialLicenseBrowserURL != null) {
                String host = trialLicenseBrowserURL;
                try {
                    URL url = new URL(trialLicenseBrowserURL);
                    host = url.getProtocol() + "://" + url.getHost();
                } catch (MalformedURLException ex) {
                    LogManager.getConfigLogger().error(ex);
                }
                errorMessage += "<br><br>Please try the following URL: <a href=\"" + trialLicenseBrowserURL + "\" target=\"_blank\">" + host + "</a>";
            }
            // For an unknown host the translated no-connection text, naming the default support
            // address, is put before the message; the result is thrown as ClientMessageException
            // with its second argument set to true.
            if (e instanceof UnknownHostException) {
                String defaultSupportAddress = ApplicationDescription.get().getDefaultSupportAddress();
                errorMessage = INSTANCE.translate(settings, "license.trial.noConnectionToServer", defaultSupportAddress) + errorMessage;
            }
            throw new ClientMessageException(errorMessage, true);
        }
    }

    @SuppressFBWarnings(value = "URLCONNECTION_SSRF_FD", justification = "fix URL used")
    private static String fetchTrialLicense(@Nonnull ConfigStructureSettings settings, @Nullable String productName) throws IOException {
        ApplicationDescription applicationDescription = ApplicationDescription.get();
        // A product name, when given, replaces the application name in the request and in the log
        // lines.
        String app = productName != null ? productName : applicationDescription.getApplicationName();
        LogManager.getConfigLogger().debug("Requesting Trial License: " + app);
        // The address comes from the "license.generateTrial.ip" setting, else the first available
        // local address, else an empty string.
        String ip = settings.getValue("license.generateTrial.ip");
        if (ip == null) {
            InetAddress[] availableIPAddresses = ConfigurationManager.getInstance().getAvailableIPAddresses();
            ip = availableIPAddresses.length == 0 ? "" : availableIPAddresses[0].getHostAddress();
        }
        StringBuilder urlBuilder = new StringBuilder("https://licensing.example?ip=");
        // Each free-text parameter is URL-encoded; the application description may append further
        // parameters before the URL is built.
        urlBuilder.append(EncodingFunctions.encodeUrlParameter(ip));
        urlBuilder.append("&version=").append(applicationDescription.getVersion().getMajor());
        urlBuilder.append("&host=").append(EncodingFunctions.encodeUrlParameter(NetworkFunctions.getLocalHostName()));
        urlBuilder.append("&app=").append(EncodingFunctions.encodeUrlParameter(app));
        applicationDescription.appendTrialLicenseParameters(urlBuilder, settings);
        URL url = new URL(urlBuilder.toString());

        URLConnection urlConnection = url.openConnection();
        // Five-second connect and read timeouts; the whole response body, read as ASCII, is
        // returned as the license key and trimmed by requestTrialLicense.
        urlConnection.setConnectTimeout(5000);
        urlConnection.setReadTimeout(5000);
        urlConnection.setRequestProperty("Connection", "close");
        try (InputStream inputStream = urlConnection.getInputStream()) {
            return IOFunctions.readAsciiString(inputStream);
        } catch (IOException e) {
            // The request URL is logged only on failure, and the exception is rethrown unchanged.
            LogManager.getConfigLogger().debug(url);
            throw e;
        } finally {
            LogManager.getConfigLogger().debug("Trial License was requested: " + app);
        }
    }

    /**
     * Request a new Trial License and return the license key
     *
     * @return the license key
     * @throws IOException if the key is not available
     */
    public static String requestTrialLicenseKey() throws IOException {
        // Passes null, so the request uses the application name.
        return requestTrialLicenseKey((String)null);
    }

    /**
     * Request a new Trial License for the specific feature.
     *
     * @param feature the feature name to request a trial license for
     * @return the license key
     * @throws IOException if the key is not available
     */
    public static String requestTrialLicenseKey(@Nullable String feature) throws IOException {
        // Builds throwaway settings from an empty temporary configuration and the thread's client
        // locale; the feature is passed as the product name, so it replaces the app parameter.
        TempConfiguration configuration = new TempConfiguration("");
        Locale locale = ClientLocale.getThreadLocale();
        Properties properties = new Properties();
        ConfigStructureSettings settings = new ConfigStructureSettings(configuration, locale, properties);
        return fetchTrialLicense(settings, feature);
    }

    /**
     * returns the reason why the method {@link #isDocker()} returns <code>true</code> or an empty string if this factor
     * is not reached.
     * <p>
     * This method requires the {@link #isDocker()} method to be called, otherwise the reason cannot be provided.
     *
     * @return the reason or an empty string.
     */
    @Nonnull
    public static String getMessageFromIsDockerMethod() {
        // Reads the field set by isDocker, so it stays empty until isDocker has run once.
        return dockerMessage;
    }

    /**
     * Returns true, if the server is running in a docker image.
     *
     * @return true, if the server is running in a docker image
     */
    public static boolean isDocker() {
        // The detection runs once under doPrivileged and caches its score; each check adds to the
        // score, and the message keeps the text of the last indicator found.
        if (dockerScore < 0) {
            AccessController.doPrivileged((PrivilegedAction<Void>)() -> {
                int score = 0;
                String message = ""; // default message used to debug docker detection
                try {
                    boolean isAws = false;
                    if (OS.isLinux()) {
                        // The marker file counts 1; the platform marker files in the else branch
                        // count 2 on their own, which already passes the threshold.
                        if (new File("/.dockerenv").exists()) {
                            message = "Docker environment detected";
                            score++;
                        } else if (new File("/etc/heroku").exists() || new File("/app/.heroku").exists() || new File("/dev/herokudev").exists()) {
                            message = "Heroku detected.";
                            score += 2;
                        }
                        // Each environment variable found adds 1, and the master variables add
                        // another 1 on top of the exposed port variable.
                        if (System.getenv("DYNO") != null) {
                            message = "Dyno environment detected";
                            score++;
                        }
                        if (System.getenv("DOCKER_EXPOSED_PORT") != null) {
                            message = "Jelastic environment detected";
                            score++;
                            if (System.getenv("MASTER_IP") != null || System.getenv("MASTER_HOST") != null) {
                                message += ".";
                                score++;
                            }
                        }
                        // check inode number
                        try {
                            // A root directory inode number above 1000 adds 1; any failure reading
                            // the attribute is logged and the remaining checks go on.
                            Object inodeNumber = Files.getAttribute(Path.of("/"), "unix:ino");
                            if (inodeNumber instanceof Number && ((Number)inodeNumber).longValue() > 1000) {
                                score++;
                            }
                        } catch (Throwable t) {
                            // must not fail
                            LogManager.getConfigLogger().error(t);
                        }
                        // check the group information
                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/1/cgroup")))) {
                            String line;
                            // The first control group line naming a docker or lxc path that does
                            // not end with "/" adds 1 and ends the scan.
                            while ((line = reader.readLine()) != null) {
                                // Docker or LXC control group
                                if ((line.contains("/docker/") || line.contains("/lxc/")) && !line.endsWith("/")) {
                                    message = "Docker environment detected";
                                    score++;
                                    break;
                                }
                            }
                        } catch (Throwable t) {
                            LogManager.getConfigLogger().error(t);
                        }
                        // The network probe runs only when the local checks scored below 2; see
                        // isAwsEnvironment.
                        isAws = isAwsEnvironment(score);
                    } else if (OS.isWindows()) {
                        // check some Windows specific details

                        // check folder C:\Users\ContainerAdministrator
                        if (new File("C:/Users/ContainerAdministrator").exists()) {
                            message = "ContainerAdministrator detected";
                            score++;
                        }
                        // check adapter name
                        try {
                            // The first adapter display name matching either text adds 1 and stops
                            // the loop.
                            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                            while (networkInterfaces.hasMoreElements()) {
                                String name = networkInterfaces.nextElement().getDisplayName();
                                if (name.contains("Hyper-V Virtual Ethernet Adapter")) {
                                    message = "Hyper-V Virtual Ethernet Adapter detected";
                                    score++;
                                    break;
                                }
                                if (name.contains("Hyper-V Virtual Ethernet Container Adapter")) {
                                    message = "Hyper-V Virtual Ethernet Container Adapter detected";
                                    score++;
                                    break;
                                }
                            }
                        } catch (Throwable t) {
                            LogManager.getConfigLogger().error(t);
                        }
                        // check service cexecsvc
                        try {
                            // Adds 1 when the service query piped through find prints anything.
                            if (!StringFunctions.isEmpty(IOFunctions.readAsciiString(Runtime.getRuntime().exec("cmd /c sc query | find \"cexecsvc\"").getInputStream()))) {
                                message = "Service cexecsvc detected";
                                score++;
                            }
                        } catch (Throwable t) {
                            LogManager.getConfigLogger().error(t);
                        }
                        isAws = isAwsEnvironment(score);
                    }
                    if (isAws) {
                        message = "AWS environment detected";
                        // A metadata response adds 2, enough by itself to pass the threshold.
                        score += 2;
                    }
                } catch (SecurityException e) {
                    // A SecurityException stops the remaining checks, but the score gathered so
                    // far is still stored.
                    LogManager.getConfigLogger().debug(e);
                }
                dockerScore = score;
                if (!message.isEmpty()) {
                    LogManager.getConfigLogger().debug(message);
                }
                dockerMessage = message;
                return null;
            });
        }
        // At least two points are needed, e.g. the marker file (1) plus a root inode above 1000
        // (1) give 2 and return true without the network probe.
        return dockerScore >= 2;
    }

    /**
     * Check if the product is running in a AWS environment by querying the instance metadata service.
     *
     * @param score the current score
     * @return true if the product is running in an AWS environment
     */
    private static boolean isAwsEnvironment(int score) {
        // Skips the network request when the score already reaches 2, since the result could not
        // change the outcome.
        if (score < 2) {
            // check, if AWS can be accessed
            URL url;
            try {
                url = new URL("http://169.254.169.254/latest/dynamic/instance-identity/");
                URLConnection urlConnection = url.openConnection();
                // One-second timeouts keep the probe short; any non-empty response means true, and
                // any IOException, including a timeout, means false.
                urlConnection.setConnectTimeout(1000);
                urlConnection.setReadTimeout(1000);

                try (InputStream inputStream = urlConnection.getInputStream()) {
                    String text = IOFunctions.readAsciiString(inputStream);
                    LogManager.getConfigLogger().debug(text);
                    return text.length() > 0;
                }
            } catch (IOException e) {
                // not a AWS environment
            }

        }
        return false;
    }

    /**
     * Return the public domain name of the server
     *
     * @return the public domain name
     */
    @SuppressFBWarnings(value = "URLCONNECTION_SSRF_FD", justification = "Only fix URLs are used")
    public static String getPublicDomain() {
        // Services are tried in list order; the first one that answers is cached, trimmed, and
        // ends the loop, even when its answer is empty. If all fail, null is returned and the next
        // call tries again.
        if (publicDomain == null) {
            for (String service : HOST_SERVICES) {
                try {
                    URL url = new URL(service);
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    try (InputStream inputStream = urlConnection.getInputStream()) {
                        publicDomain = IOFunctions.readAsciiString(inputStream).trim();
                    }
                    break;
                } catch (IOException ex) {
                    // try next service
                }
            }
        }
        return publicDomain;
    }

}
