package com.inet.config;

import com.inet.config.migrator.ConfigurationMigrator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Manages the configurations of the server and the designer. A configuration is stored in a scope: the system scope
 * and the user scope are stored in the {@link Preferences}, the temporary scope in memory only. One configuration is
 * the current configuration, from which all settings are read.
 */
public abstract class ConfigurationManager
{
    /**
     * The scope of the configurations of all users of the computer.
     */
    public static final int    SCOPE_SYSTEM     = 1;

    /**
     * The scope of the configurations of the current user.
     */
    public static final int    SCOPE_USER       = 2;

    /**
     * The scope of the configurations that are kept in memory only.
     */
    public static final int    SCOPE_TEMPORARY  = 4;

    /**
     * The name of the configuration that is used if no other is selected.
     */
    public static String       NAME_DEFAULT     = "Default";

    /**
     * True after a configuration manager instance was created in this process.
     */
    public static boolean      ISINIT;

    /**
     * The path of the preferences node below which the configurations of the system and the user scope are stored.
     */
    static final String        PREFERENCES_PATH = "/com/inet/report/config/cc";

    /**
     * Volatile, so a thread that sees the instance in getInstance also sees it fully constructed.
     */
    private static volatile ConfigurationManager instance;

    private static boolean     recoveryMode;

    private static boolean     helpCenterMode;

    private static String      recoveryConfiguration;

    /**
     * Get the configuration manager of this process and create it on the first call.
     *
     * @return the instance
     */
    @Nonnull
    public static ConfigurationManager getInstance()
    {
        // A single read of the volatile field serves the common case without locking.
        ConfigurationManager result = instance;
        if( result == null )
        {
            synchronized( ConfigurationManager.class )
            {
                // The field is read again under the lock, so two racing threads create only one
                // instance.
                result = instance;
                if( result == null )
                {
                    // The instance is always a ConfigurationManagerImpl, and it is never replaced.
                    instance = result = new ConfigurationManagerImpl();
                }
            }
        }
        return result;
    }

    /**
     * Get the readable name of a scope.
     *
     * @param scope the scope
     * @return "System", "User" or "Temporary"
     */
    @Nonnull
    public static String getScopeName( int scope )
    {
        switch( scope )
        {
            case SCOPE_SYSTEM:
                return "System";
            case SCOPE_USER:
                return "User";
            case SCOPE_TEMPORARY:
                return "Temporary";
            default:
                // A scope without a name, for example 3, comes back as "3", which getScope does
                // not accept.
                return String.valueOf( scope );
        }
    }

    /**
     * Get the scope of a readable scope name, ignoring case.
     *
     * @param scopeName the name as returned from {@link #getScopeName(int)}
     * @return the scope
     * @throws IllegalArgumentException if the name is not the name of a scope
     */
    static int getScope( @Nonnull String scopeName ) throws IllegalArgumentException
    {
        // This reverses getScopeName and ignores case: "system" gives SCOPE_SYSTEM, and a number
        // such as "3" is rejected.
        for( int scope : new int[] { SCOPE_SYSTEM, SCOPE_USER, SCOPE_TEMPORARY } )
        {
            if( getScopeName( scope ).equalsIgnoreCase( scopeName ) )
            {
                return scope;
            }
        }
        throw new IllegalArgumentException( "Unknown scope: " + scopeName );
    }

    /**
     * Whether the configurations of a scope can be read.
     *
     * @param scope the scope
     * @return true if readable
     */
    public static boolean isReadable( int scope )
    {
        // The temporary scope lives in memory, so there is nothing to check.
        if( scope == SCOPE_TEMPORARY )
        {
            return true;
        }
        try
        {
            // Reading the keys touches the backing store. A denied or failed access, or a removed
            // node, counts as not readable.
            new PreferencesProviderImpl( PREFERENCES_PATH ).getNode( scope ).keys();
            return true;
        }
        catch( BackingStoreException | SecurityException | IllegalStateException ex )
        {
            return false;
        }
    }

    /**
     * Whether configurations can be written into a scope. This writes and removes a test value.
     *
     * @param scope the scope
     * @return true if writable
     */
    public static boolean isWriteable( int scope )
    {
        if( scope == SCOPE_TEMPORARY )
        {
            return true;
        }
        try
        {
            Preferences node = new PreferencesProviderImpl( PREFERENCES_PATH ).getNode( scope );
            // The scope is tested by a real write of the key "writetest".
            node.put( "writetest", "true" );
            // flush forces the value into the backing store; without it, the put could succeed in
            // memory only.
            node.flush();
            // The test key is removed and flushed again, so it does not stay in the store.
            node.remove( "writetest" );
            node.flush();
            return true;
        }
        catch( BackingStoreException | SecurityException | IllegalStateException ex )
        {
            return false;
        }
    }

    /**
     * @return true if the process runs the recovery tool
     */
    public static boolean isRecoveryMode()
    {
        return recoveryMode;
    }

    /**
     * @param recoveryMode true if the process runs the recovery tool
     */
    public static void setRecoveryMode( boolean recoveryMode )
    {
        ConfigurationManager.recoveryMode = recoveryMode;
    }

    /**
     * @return true if the process runs the help center only
     */
    public static boolean isHelpCenterMode()
    {
        return helpCenterMode;
    }

    /**
     * @param helpCenterMode true if the process runs the help center only
     */
    public static void setHelpCenterMode( boolean helpCenterMode )
    {
        ConfigurationManager.helpCenterMode = helpCenterMode;
    }

    /**
     * Get the configuration that the recovery tool repairs.
     *
     * @return the configuration as "scope name/configuration name" or null if not set
     */
    @Nullable
    public static String getRecoveryConfiguration()
    {
        return recoveryConfiguration;
    }

    /**
     * Set the configuration that the recovery tool repairs.
     *
     * @param configuration the configuration as "scope name/configuration name"
     */
    public static void setRecoveryConfiguration( @Nullable String configuration )
    {
        recoveryConfiguration = configuration;
    }

    /**
     * Get the current configuration. If none is set, the default configuration is used.
     *
     * @return the current configuration
     */
    @Nonnull
    public abstract Configuration getCurrent();

    /**
     * Set the current configuration.
     *
     * @param config the configuration, null sets a temporary configuration without values
     */
    public abstract void setCurrent( @Nullable Configuration config );

    /**
     * Get a configuration.
     *
     * @param scope the scope
     * @param name the name
     * @return the configuration or null if it does not exist
     */
    @Nullable
    public abstract Configuration get( int scope, @Nonnull String name );

    /**
     * Get a configuration.
     *
     * @param scopeAndName the configuration as "scope name/configuration name", for example "System/Default"
     * @return the configuration or null if it does not exist
     */
    @Nullable
    public abstract Configuration get( @Nonnull String scopeAndName );

    /**
     * Get all configurations of a scope.
     *
     * @param scope the scope
     * @return the configurations
     */
    @Nonnull
    public abstract Collection<Configuration> getAll( int scope );

    /**
     * Create a configuration if it does not exist.
     *
     * @param scope the scope
     * @param name the name
     * @return the configuration
     */
    public abstract Configuration create( int scope, @Nonnull String name );

    /**
     * Store the values of a configuration under a name.
     *
     * @param scope the scope
     * @param name the name
     * @param config the configuration whose values are stored
     */
    public abstract void put( int scope, @Nonnull String name, @Nonnull Configuration config );

    /**
     * Delete a configuration.
     *
     * @param scope the scope
     * @param name the name
     */
    public abstract void delete( int scope, @Nonnull String name );

    /**
     * Delete a configuration.
     *
     * @param config the configuration
     */
    public abstract void delete( @Nonnull Configuration config );

    /**
     * Import the values of a properties file, in plain or in XML format, into a configuration.
     *
     * @param scope the scope
     * @param name the name of the configuration, which is created if it does not exist
     * @param in the stream; it is not closed
     * @throws IOException if the stream can not be read
     */
    public abstract void importFromStream( int scope, @Nonnull String name, @Nonnull InputStream in ) throws IOException;

    /**
     * Export the values of a configuration as properties in XML format.
     *
     * @param scope the scope
     * @param name the name
     * @param out the stream; it is not closed
     * @throws IOException if the configuration does not exist or can not be written
     */
    public abstract void exportToStream( int scope, @Nonnull String name, @Nonnull OutputStream out ) throws IOException;

    /**
     * Lay temporary values over the current configuration. The values of earlier calls are dropped.
     *
     * @param properties the temporary values
     * @return the new current configuration that holds the temporary values
     */
    @Nonnull
    public abstract Configuration setTemporaryProperties( @Nonnull Properties properties );

    /**
     * Add a listener for changes of the configurations.
     *
     * @param listener the listener
     */
    public abstract void addConfigurationChangeListener( @Nonnull ConfigurationChangeListener listener );

    /**
     * Remove a listener.
     *
     * @param listener the listener
     */
    public abstract void removeConfigurationChangeListener( @Nonnull ConfigurationChangeListener listener );

    /**
     * Add a migrator that converts old values. It is applied to the current configuration now and to each that
     * becomes current later.
     *
     * @param migrator the migrator
     */
    public abstract void addConfigurationMigrator( @Nonnull ConfigurationMigrator migrator );

    /**
     * Get the IP addresses of the network interfaces of this computer that are up.
     *
     * @return the addresses, can be empty
     */
    @Nonnull
    public abstract InetAddress[] getAvailableIPAddresses();
}
