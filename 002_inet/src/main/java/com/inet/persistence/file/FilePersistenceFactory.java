package com.inet.persistence.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.config.ConfigurationManager;
import com.inet.lib.util.PreferencesUtils;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.plugin.ServerPluginManager;

/**
 * Finds the folder of the file persistence and creates the persistence. The folder is the one set
 * with the system property "AppDataPath", else the "AppDataPath" of the configuration; without it, a
 * folder below the home folder of the user that is named after the core plugin and the configuration.
 */
public class FilePersistenceFactory
{
    /**
     * The system property that sets the folder of the file persistence.
     */
    public static final String APP_DATA_PATH = "AppDataPath";

    private final Path folder;

    private final Logger logger;

    /**
     * Creates the factory.
     *
     * @param corePluginId the id of the core plugin, may be null
     * @param userRoot the scope of the configuration, like "System" or "User"
     * @param userName the name of the configuration
     * @param appDataPath the folder that was set, null or empty for the default folder
     * @param logger for the messages of the persistence
     */
    public FilePersistenceFactory( @Nullable String corePluginId, @Nonnull String userRoot, @Nonnull String userName, @Nullable String appDataPath,
                                   @Nonnull Logger logger )
    {
        this.logger = logger;
        if( !StringFunctions.isEmpty( appDataPath ) )
        {
            // A relative path is made absolute against the working folder at the time of creation.
            folder = Paths.get( appDataPath ).toAbsolutePath();
        }
        else
        {
            // Without a core plugin id, the folder is named ".server". For example, plugin
            // "reporting" with "System" and "Default" gives
            // "<user.home>/.reporting/System/Default".
            String plugin = StringFunctions.isEmpty( corePluginId ) ? "server" : corePluginId;
            folder = Paths.get( System.getProperty( "user.home" ), "." + plugin, userRoot, userName ).toAbsolutePath();
        }
    }

    /**
     * Creates the factory for a configuration.
     *
     * @param config the configuration as "scope/name", null for the one set with the system property
     *            "clearreports.config" or else "System/Default"; while a recovery configuration is set, null is
     *            the temporary copy of it in its default folder, so that the own data of the recovery tool stays
     *            apart from the repaired data
     * @return the factory
     * @throws IOException if the preferences of the configuration can not be read
     */
    @Nonnull
    public static FilePersistenceFactory createFilePersistenceFactory( @Nullable String config ) throws IOException
    {
        String appDataPath = System.getProperty( APP_DATA_PATH );
        String recoveryConfig = ConfigurationManager.getRecoveryConfiguration();
        // While recovering, a null config becomes the Temporary scope with the recovery name, so
        // "System/Default" gives "Temporary/Default". The empty appDataPath skips both the system
        // property and the preferences, so the default folder is used.
        if( config == null && recoveryConfig != null )
        {
            config = "Temporary/" + recoveryConfig.substring( recoveryConfig.indexOf( '/' ) + 1 );
            appDataPath = "";
        }
        if( config == null )
        {
            config = System.getProperty( "clearreports.config", "System/Default" );
        }
        // Without a slash, the whole text is the name and the scope is System, so "Default" means
        // "System/Default".
        int i = config.indexOf( '/' );
        String userRoot = i < 0 ? "System" : config.substring( 0, i ).trim();
        String userName = config.substring( i + 1 ).trim();
        // The system property wins over the stored preference, which is read only when no property
        // is set.
        if( appDataPath == null )
        {
            try
            {
                // "System" in any letter case reads the system preferences; every other scope
                // reads the user preferences.
                Preferences prefs = (userRoot.equalsIgnoreCase( "System" ) ? PreferencesUtils.systemRoot() : PreferencesUtils.userRoot()).node( "/com/inet/report/config/cc" );
                // Preferences.node creates missing nodes, so the check keeps an unknown
                // configuration from being created.
                if( prefs.nodeExists( userName ) )
                {
                    appDataPath = prefs.node( userName ).get( APP_DATA_PATH, null );
                }
            }
            catch( BackingStoreException e )
            {
                throw new IOException( "Can not read the configuration " + config, e );
            }
        }
        return new FilePersistenceFactory( ServerPluginManager.getInstance().getCorePluginId(), userRoot, userName, appDataPath,
                                           LogManager.getConfigLogger() );
    }

    /**
     * Returns the folder of the persistence.
     *
     * @return the folder
     */
    @Nonnull
    public Path getPersistenceFolder()
    {
        return folder;
    }

    /**
     * Creates the persistence; its folder is created if missing.
     *
     * @return the persistence
     */
    @Nonnull
    public FilePersistence createInstance()
    {
        File dir = folder.toFile();
        // A folder that cannot be created is only logged, and the persistence is still returned.
        if( !dir.isDirectory() && !dir.mkdirs() )
        {
            logger.error( "Can not create the persistence folder " + dir );
        }
        return new FilePersistence( dir );
    }
}
