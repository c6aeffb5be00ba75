package com.inet.config;

import com.inet.lib.json.Json;
import com.inet.logging.LogLevelsDefaults;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * A key for a property in a configuration source.
 * The default for a setting is handled here. This means no additional default check during the code is needed.
 *
 */
public class ConfigKey implements Serializable
{

    /**
     * The registry must be declared before the first static ConfigKey field. Static fields
     * initialize in textual order, and each constructor calls register(), which would hit a null
     * map if this came later. All access is synchronized on the map itself.
     */
    private static final HashMap<String, ConfigKey> REGISTRY = new HashMap<>();

    /**
     * The type is not written during serialization, so a deserialized key holds null here.
     */
    private transient Class<?> type;

    /**
     * Maximum size a key can have
     */
    public final static int MAX_KEY_LENGTH = 80;

    /**
     * Information about the proxy
     */
    public static final ConfigKey SETUP_PROXY_METADATA = new ConfigKey("setupProxyMetaData", null, String.class);

    /**
     * Last migrated plugin versions
     *
     */
    public static final ConfigKey SETUP_LAST_MIGRATED_PLUGIN_VERSIONS = new ConfigKey("lastMigratedPluginVersion", "{}", Map.class);

    /**
     * The license key.
     */
    public static final ConfigKey LICENSEKEY = new ConfigKey("licensekey", "", String.class);

    /**
     * Identification of an application.
     */
    public static final ConfigKey APPLICATION = new ConfigKey("application", "", String.class);

    /**
     * License information of an application.
     *
     */
    public static final ConfigKey LICENSETOKEN = new ConfigKey("licensetoken", "{}", Map.class);

    /**
     * If the remote interface is enabled.
     */
    @Deprecated
    public static final ConfigKey REMOTEINTERFACE_ENABLED = new ConfigKey("remoteInterface.enabled", "false", Boolean.class);

    /**
     * Define the start page location.
     */
    @Deprecated
    public static final ConfigKey STARTPAGE_LOCATION = new ConfigKey("startpage.location", "", String.class);

    /**
     * An URL to a logo to show in the imprint
     */
    public static final ConfigKey IMPRINT_LOGO_URL = new ConfigKey("imprint.logo.url", "", String.class);

    /**
     * If the logo should be shown with the product name
     *
     */
    public static final ConfigKey IMPRINT_LOGO_WITH_TEXT = new ConfigKey("imprint.logo.withtext", "true", Boolean.class);

    /**
     * An URL to a content to show in the imprint
     */
    public static final ConfigKey IMPRINT_CONTENT_URL = new ConfigKey("imprint.content.url", "", String.class);

    /**
     * @see #IMPRINT_CONTENT_URL
     */
    public static final ConfigKey IMPRINT_CONTENT_LINKTEXT = new ConfigKey("imprint.content.linktext", "", String.class);

    /**
     * Filter for the PWA prompt.
     */
    public static final ConfigKey PWA_PROMPT_FILTER = new ConfigKey("pwa.prompt.filter", "", String.class);

    /**
     * If the info banner for the cookies should be shown
     *
     */
    public static final ConfigKey COOKIEBANNER_ACTIVE = new ConfigKey("cookiebanner.active", "true", Boolean.class);

    /**
     * The text shown in the info banner for the cookies
     *
     */
    public static final ConfigKey COOKIEBANNER_MESSAGE = new ConfigKey("cookiebanner.message", "", String.class);

    /**
     * An URL to a content shown at the end of the message in info banner for the cookies
     *
     * @see #COOKIEBANNER_MESSAGE
     */
    public static final ConfigKey COOKIEBANNER_LINK = new ConfigKey("cookiebanner.link", "", String.class);

    /**
     * Using a ssl connection or not.
     */
    public static final ConfigKey LISTENER_CONNECTION_TYPE = new ConfigKey("listener.connectiontype", "plain", String.class);

    /**
     * Port used by a non ssl connection.
     *
     */
    public static final ConfigKey LISTENER_PORT = new ConfigKey("listener.port", "", Integer.class);

    /**
     * The address used by a non ssl connection.
     *
     */
    public static final ConfigKey LISTENER_BIND_ADDRESS = new ConfigKey("listener.bindaddress", "", String.class);

    /**
     * Port used by a ssl connection.
     *
     */
    public static final ConfigKey LISTENER_SSL_PORT = new ConfigKey("listener.ssl.port", "", Integer.class);

    /**
     * If only https connections or also http connections should be supported
     *
     */
    public static final ConfigKey LISTENER_SSL_REDIRECT = new ConfigKey("listener.ssl.redirect", "false", Boolean.class);

    /**
     * Path to the X509 certificate file for a ssl connection.
     *
     */
    public static final ConfigKey LISTENER_SSL_CERTIFICATE = new ConfigKey("listener.ssl.certificate", "", String.class);

    /**
     * Path to the private key file for a ssl connection.
     *
     */
    public static final ConfigKey LISTENER_SSL_PRIVATEKEY = new ConfigKey("listener.ssl.privatekey", "", String.class);

    /**
     * The URL of the server.
     *
     */
    public static final ConfigKey SERVER_URL = new ConfigKey("serverURL", "", String.class);

    /**
     * The SameSite attribute for cookies.
     */
    @Nonnull
    public static final ConfigKey COOKIE_SAME_SITE = new ConfigKey("cookie.sameSite", "Lax", String.class);

    /**
     * Defines which domains may embed the pages in an iframe. Default is 'None'
     */
    @Nonnull
    public static final ConfigKey ALLOW_FRAME_EMBEDDING = new ConfigKey("listener.frameembedding", "None", String.class);

    /**
     * public ConfigurationKey with a default value defined by a file named 'crossdomain.xml' inside the webfolder
     *
     */
    public static final ConfigKey CROSSDOMAIN_XML = new ConfigKey("crossdomain.xml", "", String.class);

    /**
     * public ConfigurationKey with a default value defined by a file named 'robots.txt' inside the webfolder
     *
     */
    public static final ConfigKey ROBOTS_TXT = new ConfigKey("robots.txt", "", String.class);

    /** public ConfigurationKey with a default value defined by a file inside the webfolder */
    public static final ConfigKey SECURITY_TXT = new ConfigKey("security.txt", "", String.class);

    /** Number of requests which are handled concurrently. */
    public static final ConfigKey MAX_CONCURRENT_REQUESTS = new ConfigKey("MaxConcurrentRequests", "500", Integer.class);

    /**
     * Maximum number of HTTP requests.
     */
    public static final ConfigKey MAX_HTTP_REQUESTS = new ConfigKey("MaxHttpRequests", "250", Integer.class);

    /**
     * Limit for open connections
     *
     */
    public static final ConfigKey MAX_CONNECTIONS = new ConfigKey("MaxConnections", "5", Integer.class);

    /**
     * Time out for a connection in the internal connection pool
     *
     */
    public static final ConfigKey CONNECTION_POOL_TIMEOUT = new ConfigKey("ConnectionPoolTimeout", "10", Double.class);

    /**
     * The time for a login into a database until a exception is thrown.
     *
     */
    public static final ConfigKey LOGIN_TIMEOUT = new ConfigKey("LoginTimeout", "30", Integer.class);

    /**
     * The time allowed to execute a query in a database until an exception is thrown.
     *
     */
    public static final ConfigKey QUERY_TIMEOUT = new ConfigKey("QueryTimeout", "300", Integer.class);

    /**
     * If the internal metadata cache is active.
     *
     */
    public static final ConfigKey METADATACACHE_ENABLED = new ConfigKey("metaDataCache.enabled", "false", Boolean.class);

    /**
     * The timeout for elements in the internal metadata cache
     *
     */
    public static final ConfigKey METADATACACHE_TIMEOUT = new ConfigKey("metaDataCache.timeout", "10", Double.class);

    /**
     * Abort the report run when exceeding a certain number of pages
     *
     */
    public static final ConfigKey STOP_AFTER_PAGE = new ConfigKey("stopAfterPage", "100000", Integer.class);

    /**
     * If no "Stop After Records" option is specified, this value controls the maximum number of records processed
     *
     * <b>Default:</b> 100000
     */
    public static final ConfigKey ROW_LIMIT = new ConfigKey("rowLimit", "100000", Integer.class);

    /**
     * Limits the maximum number of allowed data cells of a crosstab.
     *
     * <b>Default:</b> 10000
     */
    public static final ConfigKey CROSSTAB_CELL_LIMIT = new ConfigKey("crosstabCellLimit", "10000", Integer.class);

    /**
     * Number of concurrent job threads
     *
     */
    public static final ConfigKey JOB_CONCURRENT_TASKS = new ConfigKey("MaxActiveRequests", "0", Integer.class);

    /**
     * The time in ms until the next job is started
     *
     */
    public static final ConfigKey JOB_TIME_UNTIL_NEXT_JOB_PAUSED = new ConfigKey("job_time_until_next_paused", "30000",
                                                                                 Integer.class);

    /**
     * The time in seconds until a job is canceled.
     *
     */
    public static final ConfigKey JOB_TIMEOUT = new ConfigKey("job_timeout", "3600", Integer.class);

    /**
     * The time in seconds until a job is canceled with kill() even if its running.
     *
     */
    public static final ConfigKey JOB_TIMEOUT_HARDKILL = new ConfigKey("job_timeout_hard", "300", Integer.class);

    /**
     * The path to the lib directory
     *
     */
    public static final ConfigKey LIB_DIRECTORY = new ConfigKey("libDirectory", "", String.class);

    /**
     * The class name of the formula expander.
     */
    public static final ConfigKey FORMULA_EXPANDER_CLASS = new ConfigKey("formulaExpanderClass", "", String.class);

    /**
     * The class name of the property checker.
     */
    public static final ConfigKey PROPERTY_CHECKER = new ConfigKey("PropertyChecker", "", String.class);

    /**
     * The request handler.
     */
    @Deprecated
    public static final ConfigKey REQUEST_HANDLER = new ConfigKey("requesthandler", "", String.class);

    /**
     * Defines a servlet filter which is used for handling the requests
     */
    public static final ConfigKey SERVLET_FILTER = new ConfigKey("servlet.filter", "", String.class);

    /** The language resource. */
    public static final ConfigKey LANGUAGE_RESOURCE = new ConfigKey("LanguageResource", "", String.class);

    /**
     * If the default java collation should be used.
     *
     */
    public static final ConfigKey COLLATION_DEFAULTCOLLATION = new ConfigKey("collation.defaultCollation", "true", Boolean.class);

    /**
     * The locale which is used by the custom collation.
     *
     */
    public static final ConfigKey COLLATION_LOCALE = new ConfigKey("collation.locale", "en_US", String.class);

    /**
     * Strength of the custom collation.
     *
     */
    public static final ConfigKey COLLATION_STRENGTH = new ConfigKey("collation.strength", "PRIMARY", String.class);

    /**
     * Used on startup of the configuration: logs the driver information
     *
     */
    public static final ConfigKey LOG_DRIVER = new ConfigKey("log.driver", "false", Boolean.class);

    /**
     * Used on startup of the configuration: logs the engines information
     *
     */
    public static final ConfigKey LOG_ENGINE = new ConfigKey("log.engine", "true", Boolean.class);

    /**
     * Used on startup of the configuration: logs the server information
     */
    @Deprecated
    public static final ConfigKey LOG_SERVER = new ConfigKey("log.server", "false", Boolean.class);

    /**
     * The level of the logs which are written into the file.
     */
    @Deprecated
    public static final ConfigKey LOG_LEVEL = new ConfigKey("log.level", "1", Integer.class);

    /**
     * Detail level of the server logging.
     *
     * <b>Default:</b> "{"Reporting":1}"
     */
    public static final ConfigKey LOG_LEVELS = new ConfigKey("log.levels", "{\"Reporting\":1}", LogLevelsDefaults.class);

    /**
     * The path and name of the log file
     *
     */
    public static final ConfigKey LOG_FILE = new ConfigKey("log.file", "", String.class) {

        @SuppressWarnings("unchecked")
        @Override
        public <T> T convert(String strValue) throws IllegalArgumentException
        {
            // an empty value stays empty instead of falling back to the default
            if (strValue != null && strValue.isEmpty()) {
                // This returns "" before super.convert runs. Otherwise the String branch would
                // replace an empty value with the default. Null still goes to super.convert.
                return (T)"";
            }
            return super.convert(strValue);
        }
    };

    /**
     * The format of the date which is used inside the log file
     *
     */
    public static final ConfigKey LOG_DATEFORMAT = new ConfigKey("log.dateformat", "M/d H:mm:ss", String.class);

    /**
     * The max file size of the log file
     *
     */
    public static final ConfigKey LOG_MAXSIZE = new ConfigKey("log.maxsize", "100", Integer.class);

    /**
     * The maxnumber of the log file
     *
     */
    public static final ConfigKey LOG_MAXNUMBER = new ConfigKey("log.maxnumber", "10", Integer.class);

    /**
     * If logs of the data which passed into servlets are logged.
     */
    public static final ConfigKey LOG_DATA = new ConfigKey("logData", "false", Boolean.class);

    /**
     * Path to the folder where executables will write a core file in case of an crash.
     *
     */
    public static final ConfigKey CORE_FILE = new ConfigKey("coreFile", "", String.class);

    /**
     * Cache implementation.
     *
     */
    public static final ConfigKey CACHE_TYPE = new ConfigKey("cache.type", "2", Integer.class);

    /**
     * Timeout for each engine cache entry.
     *
     */
    public static final ConfigKey ENGINE_CACHE_TIMEOUT = new ConfigKey("EngineCacheTimeout", "15", Double.class);

    /**
     * If the caches should restart before each new request.
     *
     */
    public static final ConfigKey RELOAD_ON_NEW_REQUEST = new ConfigKey("ReloadOnNewRequest", "false", Boolean.class);

    /**
     * If the caches should restart before each new request.
     */
    @Deprecated
    public static final ConfigKey CACHE_CLEAR_ON_REQUEST = new ConfigKey("cache.clearOnRequest", "false", Boolean.class);

    /**
     * dbcache: connection string for the database connection which is used to store the cache data
     *
     */
    public static final ConfigKey CACHE_DB_URL = new ConfigKey("cache.db.url", "", String.class);

    /**
     * dbcache: username for the database connection which is used to store the cache data
     *
     */
    public static final ConfigKey CACHE_DB_USERNAME = new ConfigKey("cache.db.username", "", String.class);

    /**
     * dbcache: password for the database connection which is used to store the cache data
     *
     */
    public static final ConfigKey CACHE_DB_PASSWORD = new ConfigKey("cache.db.password", "", String.class);

    /**
     * dbcache: driver for the database connection which is used to store the cache data
     *
     */
    public static final ConfigKey CACHE_DB_DRIVERCLASS = new ConfigKey("cache.db.driverclass", "", String.class);

    /**
     * hdcache: defines the path to the root folder of the hdcache.
     * <p>
     * {@link ConfigKey#CACHE_TYPE}
     *
     */
    public static final ConfigKey CACHE_HD_ROOT_DIRECTORY = new ConfigKey("cache.hd.root_directory", "", String.class);

    /**
     * hdcache: number of sub folders created in the root folder.
     */
    @Deprecated
    public static final ConfigKey CACHE_HD_SUB_DIRECTORY = new ConfigKey("cache.hd.sub_directory", "0", Integer.class);

    /**
     * Enable the caching of row sources.
     *
     */
    public static final ConfigKey ROWSOURCE_CACHE_ENABLED = new ConfigKey("rowSourceCache.enabled", "true", Boolean.class);

    /**
     * The max heap size in MB, which is used by the row source cache.
     */
    @Deprecated
    public static final ConfigKey ROWSOURCE_CACHE_HEAP_SIZE = new ConfigKey("rowSourceCache.heapsize", "20", Integer.class);

    /**
     * The max size in MB of the disk space which is used by the cache.
     */
    @Deprecated
    public static final ConfigKey ROWSOURCE_CACHE_DISK_SIZE = new ConfigKey("rowSourceCache.disksize", "200", Integer.class);

    /**
     * The time until a entry in the cache is deleted.
     *
     */
    public static final ConfigKey ROWSOURCE_CACHE_TIME_TO_LIVE = new ConfigKey("rowSourceCache.timetolive", "1800",
                                                                               Integer.class);

    /**
     * The time until an idle entry in the cache is deleted.
     */
    @Deprecated
    public static final ConfigKey ROWSOURCE_CACHE_TIME_TO_IDLE = new ConfigKey("rowSourceCache.timetoidle", "600",
                                                                               Integer.class);

    /**
     * The path to additional font files.
     */
    public static final ConfigKey FONT_PATH = new ConfigKey("FontPath", "", String.class);

    /**
     * If the native fonts should be used.
     *
     */
    public static final ConfigKey USE_NATIVE_FONTS = new ConfigKey("UseNativeFonts", "true", Boolean.class);

    /**
     * If fonts should be scaled automatically.
     *
     */
    public static final ConfigKey FONT_AUTO_SCALING = new ConfigKey("FontAutoScaling", "true", Boolean.class);

    /**
     * If the fonts of the viewer should be compressed.
     */
    public static final ConfigKey COMPRESS_FONT_VIEWER = new ConfigKey("compress.font.viewer", "false", Boolean.class);

    /**
     * The default orientation of new reports.
     *
     */
    public static final ConfigKey DEFAULT_ORIENTATION = new ConfigKey("default_Orientation", "1",
                                                                       Integer.class);

    /**
     * The default paper size of new reports.
     *
     * Default setting is 1 if the default region is US/CA. Else it is 9.
     *
     */
    public static final ConfigKey DEFAULT_PAPERSIZE = new ConfigKey("default_PaperSize",
                                                                    defaultPaperSize(), Integer.class);

    /**
     * This is evaluated once, while the class initializes, from the JVM default locale. A later
     * Locale.setDefault does not change it. A default country of "US" gives "1", "DE" gives "9",
     * and an empty country also gives "9".
     */
    private static String defaultPaperSize()
    {
        String country = Locale.getDefault().getCountry();
        return "US".equals(country) || "CA".equals(country) ? "1" : "9";
    }

    /**
     * Only for custom user calls in onError. Defines if the executesql command is allowed without SF.
     *
     * <b>Default:</b> true
     */
    public static final ConfigKey ONERROR_EXECUTESQL_WITHOUTSF = new ConfigKey("OnError_ExecuteSQL_WithoutSF", "true",
                                                                               Boolean.class);

    /**
     * If the reports should use the locale of the client browser or with false uses the locale of the server process.
     *
     * <b>Default:</b> true
     */
    public static final ConfigKey USE_CLIENT_LOCALE = new ConfigKey("useClientLocale", "true", Boolean.class);

    /**
     * Enable to use the time zone setting of the client.
     *
     */
    public static final ConfigKey USE_CLIENT_TIMEZONE = new ConfigKey("useClientTimezone", "false", Boolean.class);

    /**
     * Specify if we should first show a tree of categories where the list of reports is displayed
     *
     */
    public static final ConfigKey HAS_GROUP_TREE = new ConfigKey("hasGroupTree", "true", Boolean.class);

    /**
     * If unknown data sources are allowed.
     *
     * <b>Default:</b> false
     */
    public static final ConfigKey PERMISSION_ALLOW_UNKNOWN_DATASOURCE = new ConfigKey("permission.allowunknowndatasource",
                                                                                      "false", Boolean.class);

    /**
     * The default prompt behavior.
     *
     * <b>Default:</b> VALUES_MUST_BE_EXPLICITLY_SET
     */
    public static final ConfigKey PROMPT_BEHAVIOR = new ConfigKey("PromptBehavior", "VALUES_MUST_BE_EXPLICITLY_SET",
                                                                  String.class);

    /**
     * The version which is used to support defaults from previous releases.
     *
     */
    public static final ConfigKey COMPATIBILITY_LEVEL = new ConfigKey("compatibilityLevel", "2147483647", Integer.class);

    /**
     * If errors of the report generating process should be tolerated.
     *
     */
    public static final ConfigKey TOLERATE_ERRORS = new ConfigKey("TolerateErrors", "true", Boolean.class);

    /**
     * The maximum number of errors.
     *
     */
    public static final ConfigKey MAXIMUM_ERRORS = new ConfigKey("MaximumErrors", "0", Integer.class);

    /**
     * The default rendering format selected for a report.
     *
     * <b>Default:</b> htm
     */
    public static final ConfigKey DEFAULT_RENDERING_FORMAT = new ConfigKey("default.rendering.format", "htm",
                                                                           String.class);

    /**
     * The email adress used for error informations.
     *
     */
    public static final ConfigKey SUPPORT_EMAIL = new ConfigKey("support.email", "", String.class);

    /**
     * The encoding for asian glyphs.
     *
     * <b>Default:</b> 932
     */
    public static final ConfigKey PDF_ASIAN_FONT_ENCODING = new ConfigKey("PdfAsianFontEncoding", "932", Integer.class);

    /**
     * Map true type font like "Arial" to Adobe font "Helvetica".
     *
     */
    public static final ConfigKey MAP_TO_ADOBE_FONTS = new ConfigKey("mapToAdobeFonts", "true", Boolean.class);

    /**
     * If missing characters in a PDF file should be replaced.
     *
     */
    public static final ConfigKey PDF_REPLACE_MISSING_CHAR = new ConfigKey("pdf.replacemissingchar", "true", Boolean.class);

    /**
     * If the pdf should be compressed.
     *
     */
    public static final ConfigKey COMPRESSED_PDF = new ConfigKey("CompressedPDF", "true", Boolean.class);

    /**
     * If the pdf should be tagged.
     *
     */
    public static final ConfigKey TAGGED_PDF = new ConfigKey("pdf.tagged", "false", Boolean.class);

    /**
     * If fonts that have not been marked as embedded should be replaced.
     *
     */
    public static final ConfigKey PDF_REPLACE_NOT_EMBEDDED_FONTS = new ConfigKey("fontmapping.pdf.replaceNotEmbeddedFonts",
                                                                                  "true",
                                                                                  Boolean.class);

    /**
     * Replaces all embedded Sans Serif fonts with a new font by family-name. The value is an JSON array.
     */
    public static final ConfigKey PDF_SANSSERIF_FONT_LIST = new ConfigKey("fontmapping.pdf.sansserifFontList", "[]",
                                                                          List.class);

    /**
     * Replaces all embedded Serif fonts with a new font by family-name. The value is an JSON array.
     */
    public static final ConfigKey PDF_SERIF_FONT_LIST = new ConfigKey("fontmapping.pdf.serifFontList", "[]",
                                                                      List.class);

    /**
     * Replaces all embedded monospaced fonts with a new font by family-name. The value is an JSON array.
     */
    public static final ConfigKey PDF_MONOSPACED_FONT_LIST = new ConfigKey("fontmapping.pdf.monospacedFontList", "[]",
                                                                           List.class);

    /**
     * Enable or disable signing a PDF at all.
     *
     */
    public static final ConfigKey SIGN_PDF_ENABLED = new ConfigKey("sign.pdf.enabled", "false", Boolean.class);

    /**
     * The type of the keystore file.
     *
     * <b>Default:</b> JKS
     */
    public static final ConfigKey SIGN_KEYSTORE_TYPE = new ConfigKey("sign.keystore.type", "JKS", String.class);

    /**
     * Path to the keystore file.
     *
     */
    public static final ConfigKey SIGN_KEYSTORE_FILE = new ConfigKey("sign.keystore.file", "", String.class);

    /**
     * Password for the keystore
     *
     */
    public static final ConfigKey SIGN_KEYSTORE_PASSWORD = new ConfigKey("sign.keystore.password", "", String.class);

    /**
     * Name of the key in the keystore to use for signing.
     *
     */
    public static final ConfigKey SIGN_KEY_NAME = new ConfigKey("sign.key.name", "", String.class);

    /**
     * Password for the key itself.
     *
     */
    public static final ConfigKey SIGN_KEY_PASSWORD = new ConfigKey("sign.key.password", "", String.class);

    /**
     * Use setPageDevice directive when generating Postscript or not.
     * <p>
     * <b>Default:</b> false
     *
     */
    public static final ConfigKey USE_SET_PAGE_DEVICE = new ConfigKey("UseSetPageDevice", "false", Boolean.class);

    /**
     * Use image compression for compressable images when generating Postscript or not.
     * <p>
     * <b>Default:</b> false
     * <p>
     *
     */
    public static final ConfigKey USE_IMAGE_COMPRESSION = new ConfigKey("UseImageCompression", "false", Boolean.class);

    /**
     * defines which java font will be mapped to the default serif font. TrueType font family name required.
     *
     * <b>Default:</b> "Times New Roman"
     */
    public static final ConfigKey FONTMAPPING_PS_SERIF = new ConfigKey("fontmapping.ps.serif", "Times New Roman",
                                                                   String.class);

    /**
     * defines which java font will be mapped to the default sans serif font. TrueType font family name required.
     *
     * <b>Default:</b> "Arial"
     */
    public static final ConfigKey FONTMAPPING_PS_SANSSERIF = new ConfigKey("fontmapping.ps.sansserif", "Arial", String.class);

    /**
     * defines which java font will be mapped to the default monospaced font. TrueType font family name required.
     *
     * <b>Default:</b> "Courier New"
     */
    public static final ConfigKey FONTMAPPING_PS_MONOSPACED = new ConfigKey("fontmapping.ps.monospaced", "Courier New",
                                                                     String.class);

    /**
     * defines which java font will be mapped to the default serif font. TrueType font family name required.
     *
     * <b>Default:</b> "Times New Roman"
     */
    public static final ConfigKey FONTMAPPING_DOCUMENT_SERIF = new ConfigKey("fontmapping.rtf.serif", "Times New Roman",
                                                                   String.class);

    /**
     * defines which java font will be mapped to the default sans serif font. TrueType font family name required.
     *
     * <b>Default:</b> "Arial"
     */
    public static final ConfigKey FONTMAPPING_DOCUMENT_SANSSERIF = new ConfigKey("fontmapping.rtf.sansserif", "Arial", String.class);

    /**
     * defines which java font will be mapped to the default monospaced font. TrueType font family name required.
     *
     * <b>Default:</b> "Courier New"
     */
    public static final ConfigKey FONTMAPPING_DOCUMENT_MONOSPACED = new ConfigKey("fontmapping.rtf.monospaced", "Courier New",
                                                                     String.class);

    /**
     * defines which java font will be mapped to the default serif font. TrueType font family name required.
     *
     * <b>Default:</b> "Times New Roman"
     */
    public static final ConfigKey FONTMAPPING_XLS_SERIF = new ConfigKey("fontmapping.xls.serif", "Times New Roman",
                                                                   String.class);

    /**
     * defines which java font will be mapped to the default sans serif font. TrueType font family name required.
     *
     * <b>Default:</b> "Arial"
     */
    public static final ConfigKey FONTMAPPING_XLS_SANSSERIF = new ConfigKey("fontmapping.xls.sansserif", "Arial", String.class);

    /**
     * defines which java font will be mapped to the default monospaced font. TrueType font family name required.
     *
     * <b>Default:</b> "Courier New"
     */
    public static final ConfigKey FONTMAPPING_XLS_MONOSPACED = new ConfigKey("fontmapping.xls.monospaced", "Courier New",
                                                                     String.class);

    /**
     * The cell distribution mode to use.
     *
     * <b>Default:</b> "staticlayout"
     */
    public static final ConfigKey XLS_CELLDISTRIBUTION = new ConfigKey("xls.celldistribution", "staticlayout", String.class);

    /**
     * Should the content of an Excel file be cut to the current page.
     *
     * <b>Default:</b> true
     */
    public static final ConfigKey XLS_CELLTRUNCATE = new ConfigKey("xls.celltruncate", "true", Boolean.class);

    /**
     * The name of the font which is used in text files.
     *
     * <b>Default:</b> "Monospaced"
     */
    public static final ConfigKey TXT_FONTNAME = new ConfigKey("txt.fontname", "Monospaced", String.class);

    /**
     * The size of the font which is used in text files.
     *
     * <b>Default:</b> 13.33
     */
    public static final ConfigKey TXT_FONTSIZE = new ConfigKey("txt.fontsize", "13.33", Double.class);

    /**
     * The authentication plugins which are enabled.
     */
    public static final ConfigKey AUTHENTICATION_SETTINGS = new ConfigKey("authentication.settings",
                                                                          "[{'provider':'system'},{'provider':'product','userCanRegister':'true'}]",
                                                                          HashMap[].class);

    /**
     * Defines whether new users are enabled if they log in successfully for a provider that has 'userCanRegister' set to
     * true.
     */
    @Nonnull
    public static final ConfigKey AUTHENTICATION_ALLOW_NEW_USER = new ConfigKey("authentication.allowNewUser", "true", Boolean.class);

    /**
     * If users can stay logged in.
     */
    @Nonnull
    public static final ConfigKey AUTHENTICATION_STAY_LOGGED_IN = new ConfigKey("authentication.stayLoggedIn", "true", Boolean.class);

    /**
     * The master password.
     */
    public static final ConfigKey MASTER_PASSWORD = new ConfigKey("master.password", null, String.class);

    /**
     * Information about the type of authentication which a user must use to connect to the server.
     *
     * <b>Default:</b> "automatic"
     */
    @Deprecated
    public static final ConfigKey PERMISSION_LOGINTYPE = new ConfigKey("permission.logintype", "automatic", String.class);

    /**
     * Enables the use of an external user administration.
     */
    @Deprecated
    public static final ConfigKey PERMISSION_LOGINURL = new ConfigKey("permission.loginurl", "", String.class);

    /**
     * If all certificates of the login URL are trusted.
     */
    @Deprecated
    public static final ConfigKey PERMISSION_LOGINURL_TRUSTALL = new ConfigKey("permission.loginurl.trustall", "false",
                                                                               Boolean.class);

    /**
     * If the guest account is activated.
     */
    @Deprecated
    public static final ConfigKey PERMISSION_GUEST_ACTIVATED = new ConfigKey("permission.guest.activated", "false",
                                                                             Boolean.class);

    /**
     * The name of the guest user.
     */
    @Deprecated
    public static final ConfigKey PERMISSION_GUEST_USERNAME = new ConfigKey("permission.guest.username", "guest", String.class);

    /**
     * A list of IP adresses which can access the remote interface.
     */
    @Deprecated
    public static final ConfigKey REMOTE_INTERFACE_IPFILTER = new ConfigKey("remoteInterface.ipfilter", "", String.class);

    /**
     * System permissions are check for several actions like report exports if activated.
     *
     */
    @Nonnull
    public static final ConfigKey SYSTEMPERMISSION_ENABLED = new ConfigKey("systempermission.enabled", "false", Boolean.class);

    /**
     * If guest users have all permissions.
     */
    @Nonnull
    public static final ConfigKey GUEST_FULL_PERMISSIONS = new ConfigKey("guest.full.permissions", "false", Boolean.class);

    /**
     * Information about the permissions of a user to access several areas.
     */
    @Deprecated
    public static final ConfigKey SYSTEMPERMISSIONS = new ConfigKey("systempermissions", "", String.class);

    /**
     * If the report permission should be used.
     */
    @Deprecated
    public static final ConfigKey PERMISSION_ENABLED = new ConfigKey("permission.enabled", "false", Boolean.class);

    /**
     * Information about the permissions of a user or a group for a report or folder.
     */
    @Deprecated
    public static final ConfigKey PERMISSION = new ConfigKey("permission", "", String.class);

    /**
     * Enables the default file location.
     *
     */
    public static final ConfigKey REPOSITORY_ENABLED = new ConfigKey("repository.enabled", "true", Boolean.class);

    /**
     * Path of the repository.
     *
     */
    public static final ConfigKey REPOSITORY = new ConfigKey("repository", "", String.class);

    /**
     * Enables the file location configuration.
     *
     */
    public static final ConfigKey FILELOCATION_ENABLED = new ConfigKey("filelocation.enabled", "true", Boolean.class);

    /**
     * Enables the jndi location configuration.
     *
     */
    public static final ConfigKey JNDILOCATION_ENABLED = new ConfigKey("jndilocation.enabled", "true", Boolean.class);

    /**
     * Enables the repository location configuration.
     *
     */
    public static final ConfigKey REPOLOCATION_ENABLED = new ConfigKey("repolocation.enabled", "true", Boolean.class);

    /**
     * Enables the access to the file system of the server.
     *
     */
    public static final ConfigKey LOCALHOST_ENABLED = new ConfigKey("localhost.enabled", "true", Boolean.class);

    /**
     * Allow passing database connection details as parameters when fetching or generating reports.
     *
     */
    public static final ConfigKey ALLOW_PARAM_DATASOURCE = new ConfigKey("allow.param.datasource", "false", Boolean.class);

    /**
     * Allow passing authentication password as a parameter when fetching or generating reports.
     *
     */
    public static final ConfigKey ALLOW_PARAM_PASSWORD = new ConfigKey("allow.param.password", "false", Boolean.class);

    /**
     * Allow reports to show the prompting dialog to request missing parameters.
     *
     */
    public static final ConfigKey ALLOW_PARAM_PROMPT = new ConfigKey("allow.param.prompt", "true", Boolean.class);

    /**
     * Allow passing init commands as parameters when fetching or generating reports.
     *
     */
    public static final ConfigKey ALLOW_PARAM_INIT = new ConfigKey("allow.param.init", "true", Boolean.class);

    /**
     * Allow passing the 'sproc' parameter.
     */
    @Deprecated
    public static final ConfigKey ALLOW_PARAM_SPROC = new ConfigKey("allow.param.sproc", "true", Boolean.class);

    /**
     * Allow passing the 'sf' parameter.
     *
     */
    public static final ConfigKey ALLOW_PARAM_SF = new ConfigKey("allow.param.sf", "false", Boolean.class);

    /**
     * Allow passing the 'gf' parameter.
     *
     */
    public static final ConfigKey ALLOW_PARAM_GF = new ConfigKey("allow.param.gf", "false", Boolean.class);

    /**
     * If getfile can be used with query files.
     */
    @Deprecated
    public static final ConfigKey ALLOW_PARAM_QUERYFILE = new ConfigKey("allow.param.queryfile", "false", Boolean.class);

    /**
     * Allow passing the 'stopAfterPage' parameter.
     *
     */
    public static final ConfigKey ALLOW_PARAM_STOPAFTERPAGE = new ConfigKey("allow.param.stopAfterPage", "true",
                                                                            Boolean.class);
    /**
     * Plugin ids which are activated.
     */
    public static final ConfigKey PLUGINS_ACTIVATED = new ConfigKey("plugins.activated", "{}", Map.class);

    /** Activate the Ad-Hoc function. */
    @Deprecated
    public static final ConfigKey ADHOC_ENABLED = new ConfigKey("adhoc.enabled", "true", Boolean.class);

    /**
     * Type where the ad-hoc reports will be stored.<br>
     * Defaults to 0.
     */
    public static final ConfigKey ADHOC_DATALOCATION_TYPE = new ConfigKey("adhoc.dataLocation.type", "0", Integer.class);

    /**
     * A directory in the file system for where the ad-hoc report files will be stored.
     *
     */
    public static final ConfigKey ADHOC_DATALOCATION_DIRECTORY = new ConfigKey("adhoc.dataLocation.directory", "", String.class);

    /**
     * A root directory for ad-hoc where the ad-hoc repository will be placed.
     *
     */
    public static final ConfigKey ADHOC_DATALOCATION_ROOT = new ConfigKey("adhoc.dataLocation.root", "adhoc_root", String.class);

    /**
     * Enables the administrator to store modified reports on the server (Adhoc save).
     *
     */
    public static final ConfigKey ADHOC_SAVE_ENABLED = new ConfigKey("adhoc.save.enabled", "false", String.class);

    /**
     * Path to the directory where modified reports will be stored.
     */
    public static final ConfigKey ADHOC_SAVE_DIRECTORY = new ConfigKey("adhoc.save.directory", "", String.class);

    /**
     * Enables the administrator to modify report data and upload these to the server.
     *
     */
    public static final ConfigKey ADHOC_UPLOAD_ENABLED = new ConfigKey("adhoc.upload.enabled", "true", Boolean.class);

    /**
     * Maximum size of a uploaded file via ADHOC (size in KB).
     *
     */
    public static final ConfigKey ADHOC_UPLOAD_SIZELIMIT = new ConfigKey("adhoc.upload.sizeLimit", "1024", Integer.class);

    /**
     * Maximum number of columns in a ADHOC uploaded file.
     *
     */
    public static final ConfigKey ADHOC_UPLOAD_COLUMNLIMIT = new ConfigKey("adhoc.upload.columnLimit", "100", Integer.class);

    /**
     * Default rendering format for ADHOC result views.
     *
     * <b>Default:</b> 1
     */
    public static final ConfigKey ADHOC_RENDERING_FORMAT = new ConfigKey("adhoc.rendering.format", "1", Integer.class);

    /**
     * Enables the administrator to download the ad-hoc state.
     */
    public static final ConfigKey ADHOC_DOWNLOAD_STATE_ENABLED = new ConfigKey("adhoc.download.state.enabled", "false",
                                                                               Boolean.class);

    /**
     * Enables the administrator to download an ad-hoc report.
     *
     */
    public static final ConfigKey ADHOC_DOWNLOAD_RPT_ENABLED = new ConfigKey("adhoc.download.rpt.enabled", "false",
                                                                             Boolean.class);

    /**
     * Path list for accessing the common repository.
     */
    public static final ConfigKey CCREPOSITORY_PATHLIST = new ConfigKey("ccrepository.pathlist", "", String.class);

    /**
     * If the user directories are enabled.
     */
    public static final ConfigKey USERDIRECTORIES_ENABLED = new ConfigKey("userdirectories.enabled", "true", Boolean.class);

    /**
     * If the guest account is enabled for the user directories.
     */
    public static final ConfigKey USERDIRECTORIES_GUEST_ACCOUNT_ENABLED = new ConfigKey("userdirectories.guestAccountEnabled",
                                                                                        "false", Boolean.class);

    /**
     * Default content if a folder has no permissions file.
     */
    @Deprecated
    public static final ConfigKey USERDIRECTORIES_PERMISSIONS = new ConfigKey("userdirectories.permissions",
                                                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><reportpermissions><reports pattern=\"*\"><entry type=\"user\" name=\"*\" permission=\"6\"/></reports></reportpermissions>",
                                                        String.class);

    /**
     * Path to the directory where to store application configurations.
     *
     */
    public static final ConfigKey APP_DATA_PATH = new ConfigKey("AppDataPath", "", String.class);

    /**
     * Path to the directory where to store the data and definition backups.
     */
    public static final ConfigKey BACKUP_LOCATION = new ConfigKey("BackupLocation", "", String.class);

    /**
     *  Definition of the backups
     */
    public static final ConfigKey BACKUP_DEFINITIONS = new ConfigKey("BackupDefinitions", "", String.class);
    
    /**
     * The default actions enabled.
     *
     */
    public static final String SCHEDULER_ENABLED_ACTIONS_DEFAULT =
                                                                 "com.inet.report.schedule.FileAction,com.inet.report.schedule.EmailAction,com.inet.report.schedule.PrintAction,com.inet.report.schedule.FtpAction";

    /**
     * The actions which are enabled in the scheduler.
     */
    @Deprecated
    public static final ConfigKey SCHEDULER_ENABLED_ACTIONS = new ConfigKey("scheduler_enabledActions", SCHEDULER_ENABLED_ACTIONS_DEFAULT, String.class);

    /**
     * Custom actions which are added to the default one.
     */
    @Deprecated
    public static final ConfigKey SCHEDULER_CUSTOM_ACTION_DEFINITIONS = new ConfigKey("scheduler_customactiondefinitions",
                                                                                      "", String.class);

    /**
     * The actions which are handled via scheduler.
     */
    public static final ConfigKey SCHEDULER_ACTIONS = new ConfigKey("scheduler_Actions", "", String.class);

    /** Indicated the status of the scheduler. */
    @Deprecated
    public static final ConfigKey SCHEDULER_ACTIVATED = new ConfigKey("scheduler_activated", "false", Boolean.class);

    /**
     * The runtime options of the scheduler.
     */
    @Deprecated
    public static final ConfigKey SCHEDULER_RUNTIME_OPTIONS = new ConfigKey("scheduler_runtimeOptions", "", String.class);

    /** The maximum number of Threads the scheduler can occupy */
    public static final ConfigKey SCHEDULER_MAX_WORKER = new ConfigKey("scheduler.maxworker", "5", Integer.class);

    /** The class name of the properties checker of the scheduler. */
    public static final ConfigKey SCHEDULER_PROPERTIES_CHECKER = new ConfigKey("scheduler.propertieschecker", "",
                                                                               String.class);

    /**
     * The key for the settings of the smtphost.
     */
    public static final ConfigKey MAIL_SMTPHOST = new ConfigKey("mail.smtphost", "", String.class);

    /**
     * The key for the settings of the smtpport.
     */
    public static final ConfigKey MAIL_SMTPPORT = new ConfigKey("mail.smtpport", "25", Integer.class);

    /**
     * The key for the settings of the pop3host.
     */
    public static final ConfigKey MAIL_POP3HOST = new ConfigKey("mail.pop3host", "", String.class);

    /**
     * The key for the settings of the pop3port.
     */
    public static final ConfigKey MAIL_POP3PORT = new ConfigKey("mail.pop3port", "110", Integer.class);

    /**
     * The key for the settings of the user.
     */
    public static final ConfigKey MAIL_USER = new ConfigKey("mail.user", "", String.class);

    /**
     * The key for the settings of the password.
     */
    public static final ConfigKey MAIL_PASSWORD = new ConfigKey("mail.password", "", String.class);

    /**
     * The key for the settings of the sender.
     */
    public static final ConfigKey MAIL_SENDER = new ConfigKey("mail.sender", "", String.class);

    /**
     * Defines the method for email authentification.
     */
    public static final ConfigKey MAIL_AUTHENTICATION = new ConfigKey("mail.authentication", "0", Integer.class);

    /**
     * Kind of encryption for SMTP communication.
     */
    public static final ConfigKey MAIL_ENCRYPTION = new ConfigKey("mail.encryption", "NONE", String.class);

    /**
     * The key for the mail.publicehlo setting.
     */
    public static final ConfigKey MAIL_PUBLIC_EHLO = new ConfigKey("mail.publicehlo", "false", Boolean.class);

    /**
     * If the cache filter of the scheduler is enabled.
     */
    @Deprecated
    public static final ConfigKey SCHEDULER_CACHEFILTER_ENABLED = new ConfigKey("scheduler_cachefilter.enabled", "false",
                                                                                Boolean.class);

    /**
     * The password for the scheduler access.
     */
    @Deprecated
    public static final ConfigKey SCHEDULER_PASSWORD = new ConfigKey("scheduler_password", "", String.class);

    @Deprecated
    public static final ConfigKey CACHE_CLEARONREQUESTCOPY = new ConfigKey("cache.clearOnRequestCopy", "", String.class);

    /**
     * If the cluster is enabled.
     */
    @Deprecated
    public static final ConfigKey CLUSTER_ENABLED = new ConfigKey("cluster.enabled", "", String.class);

    /**
     * The port which is used for the cluster communication.
     */
    @Deprecated
    public static final ConfigKey CLUSTER_PORT = new ConfigKey("cluster.port", "", String.class);

    /**
     * If load balancing of the cluster is enabled.
     */
    @Deprecated
    public static final ConfigKey CLUSTER_LOAD_BALANCING_ENABLED = new ConfigKey("cluster.load_balancing_enabled", "",
                                                                                 String.class);

    /**
     * The load reduction of the cluster.
     */
    @Deprecated
    public static final ConfigKey CLUSTER_LOAD_REDUCTION = new ConfigKey("cluster.load_reduction", "", String.class);

    /**
     * If statistics of the cluster are shown.
     */
    @Deprecated
    public static final ConfigKey CLUSTER_SHOWSTATISTIC = new ConfigKey("cluster.showStatistic", "", String.class);

    /**
     * Ip address filter.
     */
    @Deprecated
    public static final ConfigKey IPADRESSES = new ConfigKey("ipadresses", "", String.class);

    /**
     * If the scheduler config servlet is enabled.
     */
    @Deprecated
    public static final ConfigKey SCHEDULER_CONFIG_ENABLED = new ConfigKey("scheduler_config.enabled", "", String.class);

    /**
     * Restricts access to scheduler config servlet for an IP.
     */
    @Deprecated
    public static final ConfigKey SCHEDULER_CONFIG_ADDRESSFILTER = new ConfigKey("scheduler_config.addressfilter", "",
                                                                                 String.class);

    /**
     * Allow to use a different host.
     */
    @Deprecated
    public static final ConfigKey ALLOW_PARAM_HOST = new ConfigKey("allow.param.host", "", String.class);

    /**
     * Allow to use a different catalog.
     */
    @Deprecated
    public static final ConfigKey ALLOW_PARAM_CATALOG = new ConfigKey("allow.param.catalog", "", String.class);

    /**
     * Allow to use a different connection string.
     */
    @Deprecated
    public static final ConfigKey ALLOW_PARAM_URL = new ConfigKey("allow.param.url", "", String.class);

    /**
     * Allow to use a different database.
     */
    @Deprecated
    public static final ConfigKey ALLOW_PARAM_DATABASE = new ConfigKey("allow.param.database", "", String.class);

    /**
     * Allow to use a different Schema name.
     */
    @Deprecated
    public static final ConfigKey ALLOW_PARAM_SCHEMA = new ConfigKey("allow.param.schema", "", String.class);

    /**
     * Allow to use a different user.
     */
    @Deprecated
    public static final ConfigKey ALLOW_PARAM_USER = new ConfigKey("allow.param.user", "", String.class);

    /**
     * Allow to use a different dll name.
     */
    @Deprecated
    public static final ConfigKey ALLOW_PARAM_DLL = new ConfigKey("allow.param.dll", "", String.class);

    /**
     * Allow to use a different SQL.
     */
    @Deprecated
    public static final ConfigKey ALLOW_PARAM_SQL = new ConfigKey("allow.param.sql", "", String.class);

    /**
     * Header fields of returned HTTP data.
     */
    public static final ConfigKey HTTP_HEADER_FIELDS = new ConfigKey("listener.header.http", "{}", Map.class);

    /**
     * Header fields of returned HTTPS data.
     */
    public static final ConfigKey HTTPS_HEADER_FIELDS = new ConfigKey("listener.header.https", "{}", Map.class);

    /** The name of the product which is shown in various places */
    public static final ConfigKey PRODUCT_NAME = new ConfigKey("frameTitle", "", String.class);

    private String key;

    /**
     * This is mutable through setDefault and may be null. A null default makes getCurrent return
     * null for unset properties.
     */
    private String defaultValue;

    /**
     * Create a new ConfigKey
     *
     * @param key key to set
     * @param def value to set
     * @param type type of the key
     */
    public ConfigKey(String key, String def, Class<?> type)
    {
        this.key = key;
        this.defaultValue = def;
        this.type = type;
        // Registration runs last so the registry only ever sees a key whose name, default and type
        // are already set.
        register();
    }

    /**
     * Create a temporary key
     *
     * @param key key to set
     */
    public ConfigKey(String key)
    {
        // Temporary keys are deliberately not registered. valueOf never returns them, and several
        // may share a key name with each other or with a registered key.
        this.key = key;
        this.defaultValue = "";
        this.type = String.class;
    }

    /**
     * Add this key with the given type to the registry.
     */
    private void register()
    {
        synchronized (REGISTRY) {
            // Key names must be unique across all registered keys. A duplicate among the static
            // fields throws during class initialization, which makes the whole class unusable
            // (ExceptionInInitializerError).
            if (REGISTRY.containsKey(key)) {
                throw new IllegalStateException("A property with the same key '" + key + "' already exists.");
            }
            REGISTRY.put(key, this);
        }
    }

    /**
     * Get a config key from the given key.
     *
     * @param key the key to get the object representation for.
     * @return the config key or null if non with this key was registered
     */
    public static ConfigKey valueOf(String key)
    {
        synchronized (REGISTRY) {
            // This returns null for unknown names and for temporary keys.
            return REGISTRY.get(key);
        }
    }

    /**
     * Get the name of the key.
     *
     * @return the name of the key.
     */
    @Nonnull
    public String getKey()
    {
        return key;
    }

    /**
     * Get the default value for this property.
     *
     * @return the default of this property as an encoded String.
     */
    public String getDefault()
    {
        // The value is still encoded text; convert turns it into the key's type.
        return defaultValue;
    }

    /**
     * Set a new default. This triggers a reprocessing of the listeners.
     *
     * @param def the new default
     */
    public void setDefault(String def)
    {
        // An unchanged default returns early, so listeners are not notified without a real change.
        // Null compared with null counts as unchanged.
        if (Objects.equals(def, defaultValue)) {
            return;
        }
        defaultValue = def;
        // This assumes the manager instance is a ConfigurationManagerImplBase. Any other
        // implementation causes a ClassCastException after the default has already been changed.
        ConfigurationManagerImplBase config = (ConfigurationManagerImplBase)ConfigurationManager.getInstance();
        // Before a current configuration exists, the new default is only stored and no change
        // event is fired.
        if (config.currentConfig != null) {
            // Only this single key is reported as changed.
            config.fireConfigChanged(config.getCurrent(), Arrays.asList(key), false);
        }
    }

    /**
     * Get the type of this property.
     *
     * @return the type of this property
     */
    public Class<?> getType()
    {
        return type;
    }

    /**
     * Get the current value of this property or the default if this property is not set. If the property and the
     * default ae null, this will return null.
     *
     * @param <T> The type of the value
     * @return the current value for this property
     */
    @SuppressWarnings("unchecked")
    public <T> T getCurrent()
    {
        // The default is handed to the configuration lookup. Null comes back only when the
        // property is unset and the default is null, as with SETUP_PROXY_METADATA or
        // MASTER_PASSWORD. convert is never called with null from here.
        String s = ConfigurationManager.getInstance().getCurrent().get(getKey(), getDefault());
        if (s == null) {
            return null;
        }
        return (T)convert(s);
    }

    /**
     * Convert the given String to the type of this key.
     *
     * @param <T> the type of the String
     * @param strValue the String to convert
     *
     * @return the converted String into the correct format value.
     * @throws IllegalArgumentException if the key type is not supported.
     */
    public <T> T convert(@Nonnull String strValue) throws IllegalArgumentException
    {
        // A raw type is used so the reflective valueOf, constructor and JSON calls accept it
        // without generic casts.
        Class type = getType();
        // First try to fetch a static valueOf method to convert to the value
        try {
            // For String keys an empty value always means "use the default", so an empty string
            // cannot override a non-empty default. Keys that need an explicit empty value, such as
            // LOG_FILE, override convert.
            if (type == String.class) {
                if (strValue.isEmpty()) {
                    return (T)getDefault();
                }
                return (T)strValue;
            }
            if (type == Integer.class && !strValue.isEmpty()) {
                try {
                    // Integer values are parsed through Double so that decimal text is accepted
                    // and truncated toward zero: "12.7" gives 12, "-3.9" gives -3 and "1e3" gives
                    // 1000. The int cast clamps values that are too large, so "1e12" gives
                    // 2147483647 and does not overflow. Text that is not a number is ignored here
                    // and passed on to the generic valueOf step below. Empty text skips this block
                    // entirely.
                    return (T)Integer.valueOf((int)Double.parseDouble(strValue));
                } catch (Exception e) {// ignore try as below
                }
            }
            // Types without a public static valueOf(String), such as Map, List and HashMap[], make
            // getMethod throw. That jumps to the constructor step and then to the JSON step. The
            // order of the steps matters: a type that has valueOf never reaches the constructor or
            // JSON parsing.
            Method method = type.getMethod("valueOf", String.class);
            try {
                // The receiver is null because valueOf is static.
                return (T)method.invoke(null, strValue);
            } catch (Exception e) {
                logInvalidValue(strValue);
                // If the default is also not accepted by valueOf, this invoke throws. The outer
                // catch then retries the same type through the String constructor and then JSON,
                // both with the original text.
                return (T)method.invoke(null, getDefault());
            }
        } catch (Exception valueOf) {

            // second option is to fetch the contructor with a string argument
            try {
                // This is the second route: a public constructor taking a single String.
                Constructor constructor = type.getConstructor(String.class);
                try {
                    return (T)constructor.newInstance(strValue);
                } catch (Exception exception) {
                    logInvalidValue(strValue);
                    // If the default is also rejected, the exception falls through to the JSON
                    // route.
                    return (T)constructor.newInstance(getDefault());
                }
            } catch (Exception newInstance) {

                // third option is to use Json to deserialize the String
                try {
                    try {
                        // This is the last route, used for Map, List and array types, whose
                        // defaults are JSON text such as "{}" or "[]".
                        return (T)new Json().fromJson(strValue, type);
                    } catch (Exception json) {
                        logInvalidValue(strValue);
                        // The default is parsed with the same type. If it is not valid JSON
                        // either, the outer catch decides between returning null and throwing.
                        return (T)new Json().fromJson(getDefault(), type);
                    }
                } catch (Exception json) {

                    // With a null default, a type that cannot be parsed in any way yields null
                    // instead of an exception.
                    if (getDefault() == null) {
                        return null;
                    }
                    // we have no idea here how to parse or to handle this String in any way.
                    IllegalArgumentException e =
                                               new IllegalArgumentException("Not supported class: " + type
                                                                            + "' for key '" + getKey() + "'");
                    // All three failed attempts are attached, so the reason each conversion route
                    // failed remains visible.
                    e.addSuppressed(valueOf);
                    e.addSuppressed(newInstance);
                    e.addSuppressed(json);
                    throw e;
                }
            }
        }
    }

    private void logInvalidValue(@Nonnull String s)
    {
        // Empty input is not logged, so an empty value falling back to the default stays silent.
        if (s == null || s.isEmpty()) {
            return;
        }
        Logger config = LogManager.getConfigLogger();
        // The message is only built when error logging is enabled.
        if (config.isError()) {
            config.error("Invalid value '" + s + "' for key '" + getKey() + "'. Fallback to default '" + getDefault() + "'.");
        }
    }
}
