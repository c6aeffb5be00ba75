package com.inet.config;

import com.inet.cache.shutdown.ShutdownFinalizer;
import com.inet.cache.shutdown.ShutdownManager;
import com.inet.config.migrator.ConfigurationMigrator;
import com.inet.lib.util.IOFunctions;
import com.inet.logging.LogManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Configuration manager that stores the configurations of the system and the user scope in the preferences and the
 * configurations of the temporary scope in memory.
 */
public abstract class ConfigurationManagerImplBase extends ConfigurationManager
{
    /**
     * The name of the configuration that is used if no configuration could be loaded.
     */
    static final String                             TEMPORARY_DEFAULT = "<temporary default>";

    /**
     * The system property that selects the current configuration as "scope name/configuration name".
     */
    private static final String                     CONFIG_PROPERTY   = "clearreports.config";

    /**
     * Gives the preferences node per scope. Only the system and the user scope reach it, because
     * temporary configurations are kept only in the map.
     */
    private final PreferencesProvider               prefProvider;

    private final String                            prefNodePath;

    /**
     * The loaded configurations by "scope/name".
     */
    private final Map<String, Configuration>       configurations    = new HashMap<>();

    /**
     * Copy-on-write, so fireEvent iterates over a snapshot and a listener can add or remove
     * listeners while an event is delivered.
     */
    private final List<ConfigurationChangeListener> listeners         = new CopyOnWriteArrayList<>();

    /**
     * Copy-on-write, because setCurrent iterates over the migrators outside of any lock.
     */
    private final List<ConfigurationMigrator>       migrators         = new CopyOnWriteArrayList<>();

    /**
     * The current configuration, null until it is requested or set.
     */
    protected volatile Configuration               currentConfig;

    /**
     * The value of the key "timestamp" of the current configuration when it was read or written by this process.
     */
    protected long                                  timestamp;

    /**
     * @param prefProvider gives the preferences nodes of the scopes
     * @param prefNodePath the path of the preferences nodes, for messages
     */
    protected ConfigurationManagerImplBase( @Nonnull PreferencesProvider prefProvider, @Nonnull String prefNodePath )
    {
        this.prefProvider = prefProvider;
        this.prefNodePath = prefNodePath;
        // On shutdown the current configuration is flushed first, and only then is the background
        // work stopped.
        ShutdownManager.add( new ShutdownFinalizer()
        {
            @Override
            public void onShutdown()
            {
                // Read the volatile field once, so a concurrent delete that sets it to null cannot
                // interfere between the check and the flush.
                Configuration config = currentConfig;
                if( config != null )
                {
                    config.flush();
                }
                stopImpl();
            }

            @Override
            public int order()
            {
                // The position of this finalizer among the others of the ShutdownManager.
                return 1000;
            }
        } );
    }

    /**
     * Stop the background work of the manager. Called on the shutdown of the process.
     */
    public abstract void stopImpl();

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public Configuration getCurrent()
    {
        // Double-checked locking. It is sound only because currentConfig is volatile.
        Configuration config = currentConfig;
        if( config == null )
        {
            synchronized( this )
            {
                config = currentConfig;
                if( config == null )
                {
                    // A null from loadDefault is replaced by a TempConfiguration in setCurrent, so
                    // getCurrent never returns null. Migrators and listeners run here while the
                    // lock on this is held.
                    setCurrent( loadDefault() );
                    // Read again because setCurrent stores the replacement, not the argument.
                    config = currentConfig;
                }
            }
        }
        return config;
    }

    /**
     * Load the configuration that is selected with the system property "clearreports.config", else the recovery
     * configuration, else the configuration {@link #NAME_DEFAULT} of the system scope if it is writable or of the user
     * scope. A missing configuration is created if its scope is writable.
     *
     * @return the configuration or null if it could not be loaded
     */
    @Nullable
    private Configuration loadDefault()
    {
        // Expected as "scope name/configuration name".
        String spec = System.getProperty( CONFIG_PROPERTY );
        if( spec == null )
        {
            spec = getRecoveryConfiguration();
        }
        if( spec == null )
        {
            // Prefer the system scope when this process may write it.
            int scope = isWriteable( SCOPE_SYSTEM ) ? SCOPE_SYSTEM : SCOPE_USER;
            spec = getScopeName( scope ) + '/' + NAME_DEFAULT;
        }
        try
        {
            Configuration config = get( spec );
            if( config == null )
            {
                // idx is never negative here, because get(spec) already throws for a spec without
                // '/'. That exception is caught below.
                int idx = spec.indexOf( '/' );
                int scope = getScope( spec.substring( 0, idx ) );
                if( isWriteable( scope ) )
                {
                    // create throws IllegalStateException if the backing store fails. It is caught
                    // below, and getCurrent then falls back to the temporary default.
                    config = create( scope, spec.substring( idx + 1 ) );
                }
            }
            return config;
        }
        catch( RuntimeException ex )
        {
            LogManager.getConfigLogger().error( "Configuration " + spec + " could not be loaded from " + prefNodePath );
            LogManager.getConfigLogger().error( ex );
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCurrent( @Nullable Configuration config )
    {
        if( config == null )
        {
            config = new TempConfiguration( TEMPORARY_DEFAULT );
        }
        // Migrators run before the configuration becomes current and before any event, so
        // listeners already see migrated values.
        for( ConfigurationMigrator migrator : migrators )
        {
            migrator.migrate( config );
        }
        synchronized( this )
        {
            // currentConfig and timestamp are set together under the lock on this, so synchronized
            // readers see a matching pair.
            currentConfig = config;
            timestamp = readTimestamp( config );
        }
        // Fired outside the lock.
        fireConfigurationChangeEvent( config, ConfigurationChangeEvent.TYPE_CHANGED );
    }

    /**
     * @param config a configuration
     * @return the value of the key "timestamp", 0 if not set
     */
    private static long readTimestamp( @Nonnull Configuration config )
    {
        // A missing or non-numeric value gives 0. For example "abc" gives 0.
        String value = config.get( BackingStoreConfiguration.TIMESTAMP );
        try
        {
            return value == null ? 0 : Long.parseLong( value );
        }
        catch( NumberFormatException ex )
        {
            return 0;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public Configuration get( int scope, @Nonnull String name )
    {
        // The key uses the scope number, not the scope name. For example scope 1 and name "x" give
        // "1/x".
        String key = scope + "/" + name;
        synchronized( configurations )
        {
            Configuration config = configurations.get( key );
            // Temporary configurations exist only in the map, so a miss there is final.
            if( config == null && scope != SCOPE_TEMPORARY )
            {
                // The map lock is held during the read, so two concurrent calls for the same key
                // cannot cache two different instances.
                config = getFromBackingStore( scope, name );
                if( config != null )
                {
                    configurations.put( key, config );
                }
            }
            return config;
        }
    }

    /**
     * Read a configuration from the backing store, without the loaded configurations.
     *
     * @param scope the scope, {@link #SCOPE_SYSTEM} or {@link #SCOPE_USER}
     * @param name the name
     * @return the configuration or null if it does not exist or can not be read
     */
    @Nullable
    protected Configuration getFromBackingStore( int scope, @Nonnull String name )
    {
        try
        {
            Preferences parent = prefProvider.getNode( scope );
            if( !parent.nodeExists( name ) )
            {
                return null;
            }
            BackingStoreConfiguration config = new BackingStoreConfiguration( parent.node( name ), scope );
            synchronized( configurations )
            {
                // Registered here as well, so direct callers of this method also get the cached
                // instance.
                configurations.put( scope + "/" + name, config );
            }
            return config;
        }
        catch( BackingStoreException | IllegalStateException ex )
        {
            LogManager.getConfigLogger().error( ex );
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public Configuration get( @Nonnull String scopeAndName )
    {
        // Split at the first '/', so the name may contain '/'. For example "user/a/b" gives the
        // scope "user" and the name "a/b".
        int idx = scopeAndName.indexOf( '/' );
        if( idx < 0 )
        {
            throw new IllegalArgumentException( "Expected 'scope/name': " + scopeAndName );
        }
        return get( getScope( scopeAndName.substring( 0, idx ) ), scopeAndName.substring( idx + 1 ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public Collection<Configuration> getAll( int scope )
    {
        List<Configuration> result = new ArrayList<>();
        // The temporary scope has no backing store. Only the entries of the map are returned.
        if( scope == SCOPE_TEMPORARY )
        {
            synchronized( configurations )
            {
                for( Configuration config : configurations.values() )
                {
                    if( config.getScope() == scope )
                    {
                        result.add( config );
                    }
                }
            }
            return result;
        }
        try
        {
            for( String name : prefProvider.getNode( scope ).childrenNames() )
            {
                // Go through get so that the returned instances are the cached ones.
                Configuration config = get( scope, name );
                if( config != null )
                {
                    result.add( config );
                }
            }
        }
        catch( BackingStoreException ex )
        {
            // On failure, whatever was collected so far is returned, possibly empty.
            LogManager.getConfigLogger().error( ex );
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Configuration create( int scope, @Nonnull String name )
    {
        // An existing configuration is returned unchanged, so create can be called repeatedly.
        Configuration config = get( scope, name );
        if( config != null )
        {
            return config;
        }
        if( scope == SCOPE_TEMPORARY )
        {
            config = new TempConfiguration( name );
        }
        else
        {
            try
            {
                Preferences node = prefProvider.getNode( scope ).node( name );
                // The new node gets an initial timestamp and is flushed, so it exists in the
                // backing store before the object is returned.
                node.put( BackingStoreConfiguration.TIMESTAMP, String.valueOf( System.currentTimeMillis() ) );
                node.flush();
                config = new BackingStoreConfiguration( node, scope );
            }
            catch( BackingStoreException ex )
            {
                throw new IllegalStateException( "Configuration " + getScopeName( scope ) + '/' + name + " could not be created", ex );
            }
        }
        synchronized( configurations )
        {
            configurations.put( scope + "/" + name, config );
        }
        return config;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void put( int scope, @Nonnull String name, @Nonnull Configuration config )
    {
        Configuration target = create( scope, name );
        // Skip copying when the target is the same instance.
        if( target != config )
        {
            // Merges into the target. Keys that are only in the target stay.
            target.putAll( config.getProperties() );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete( int scope, @Nonnull String name )
    {
        Configuration config;
        synchronized( configurations )
        {
            // Removed from the map even if removing it from the backing store fails below.
            config = configurations.remove( scope + "/" + name );
        }
        if( scope != SCOPE_TEMPORARY )
        {
            try
            {
                Preferences parent = prefProvider.getNode( scope );
                if( parent.nodeExists( name ) )
                {
                    parent.node( name ).removeNode();
                    parent.flush();
                }
            }
            catch( BackingStoreException ex )
            {
                LogManager.getConfigLogger().error( ex );
            }
        }
        synchronized( this )
        {
            // No event is fired. The next getCurrent loads the default again.
            if( config != null && config == currentConfig )
            {
                currentConfig = null;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete( @Nonnull Configuration config )
    {
        delete( config.getScope(), config.getName() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void importFromStream( int scope, @Nonnull String name, @Nonnull InputStream in ) throws IOException
    {
        // Read everything into memory, so the start can be inspected and the data parsed
        // afterwards.
        byte[] data = IOFunctions.readBytes( in );
        Properties properties = new Properties();
        // Only the first 100 bytes are examined. A leading '<' after trimming, as in "<?xml",
        // selects XML. Anything else is parsed in the properties format.
        String start = new String( data, 0, Math.min( data.length, 100 ), "UTF-8" ).trim();
        if( start.startsWith( "<" ) )
        {
            properties.loadFromXML( new ByteArrayInputStream( data ) );
        }
        else
        {
            properties.load( new ByteArrayInputStream( data ) );
        }
        // If the configuration exists already, the imported values are merged into it.
        create( scope, name ).putAll( properties );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void exportToStream( int scope, @Nonnull String name, @Nonnull OutputStream out ) throws IOException
    {
        Configuration config = get( scope, name );
        if( config == null )
        {
            throw new IOException( "Configuration " + getScopeName( scope ) + '/' + name + " does not exist" );
        }
        config.getProperties().storeToXML( out, getScopeName( scope ) + '/' + name );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public Configuration setTemporaryProperties( @Nonnull Properties properties )
    {
        Configuration base = getCurrent();
        // Unwrap an earlier temporary configuration, so that each call starts from the same base
        // instead of stacking on the previous temporary properties.
        if( base instanceof TempConfiguration && ((TempConfiguration)base).getBase() != null )
        {
            base = ((TempConfiguration)base).getBase();
        }
        TempConfiguration temp = new TempConfiguration( base.getName(), base );
        temp.properties.putAll( properties );
        // Through setCurrent, migrators run and a TYPE_CHANGED event is fired.
        setCurrent( temp );
        return temp;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addConfigurationChangeListener( @Nonnull ConfigurationChangeListener listener )
    {
        listeners.add( listener );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeConfigurationChangeListener( @Nonnull ConfigurationChangeListener listener )
    {
        listeners.remove( listener );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addConfigurationMigrator( @Nonnull ConfigurationMigrator migrator )
    {
        migrators.add( migrator );
        // getCurrent may load the default and run all migrators, this one included. So a migrator
        // can run twice on the same configuration and must tolerate that.
        migrator.migrate( getCurrent() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public InetAddress[] getAvailableIPAddresses()
    {
        List<InetAddress> result = new ArrayList<>();
        try
        {
            for( NetworkInterface networkInterface : Collections.list( NetworkInterface.getNetworkInterfaces() ) )
            {
                // Only interfaces that are up. Loopback addresses are included.
                if( networkInterface.isUp() )
                {
                    result.addAll( Collections.list( networkInterface.getInetAddresses() ) );
                }
            }
        }
        catch( SocketException ex )
        {
            LogManager.getConfigLogger().error( ex );
        }
        // An empty array if there are no interfaces or the lookup failed.
        return result.toArray( new InetAddress[result.size()] );
    }

    /**
     * Inform the listeners and the {@link ConfigValue}s that a configuration was set or read again as a whole.
     *
     * @param config the configuration
     * @param type the type of the event, see {@link ConfigurationChangeEvent}
     */
    protected void fireConfigurationChangeEvent( @Nonnull Configuration config, int type )
    {
        // ConfigValues are informed before the listeners. null keys means the whole configuration.
        ConfigValue.configurationChanged( config, null );
        fireEvent( new ConfigurationChangeEvent( type, config.getScope(), config.getName(), config == currentConfig ) );
    }

    /**
     * Inform the listeners and the {@link ConfigValue}s that values of a configuration were modified.
     *
     * @param config the configuration
     * @param changedKeys the keys of the modified values
     * @param flush true to write the configuration to its backing store first
     */
    protected void fireConfigChanged( @Nonnull Configuration config, @Nonnull List<String> changedKeys, boolean flush )
    {
        // The flush happens before the timestamp is read again, so any timestamp that the flush
        // writes is the one recorded.
        if( flush )
        {
            config.flush();
        }
        // Identity comparison with the current configuration.
        boolean current = config == currentConfig;
        if( current )
        {
            synchronized( this )
            {
                timestamp = readTimestamp( config );
            }
        }
        ConfigValue.configurationChanged( config, changedKeys );
        fireEvent( new ConfigurationModificationEvent( config.getScope(), config.getName(), current, changedKeys ) );
    }

    /**
     * A failing listener, even with an Error, is logged and does not stop delivery to the others.
     */
    private void fireEvent( @Nonnull ConfigurationChangeEvent event )
    {
        for( ConfigurationChangeListener listener : listeners )
        {
            try
            {
                listener.configurationChanged( event );
            }
            catch( Throwable th )
            {
                LogManager.getConfigLogger().error( th );
            }
        }
    }

    /**
     * Called from a configuration after a change of its values.
     *
     * @param config the configuration
     * @param changedKeys the changed keys
     */
    static void propertiesChanged( @Nonnull Configuration config, @Nonnull List<String> changedKeys )
    {
        // Nothing is reported before ISINIT is set or when the manager is not of this class. The
        // configuration is always flushed.
        if( ISINIT )
        {
            ConfigurationManager manager = getInstance();
            if( manager instanceof ConfigurationManagerImplBase )
            {
                ((ConfigurationManagerImplBase)manager).fireConfigChanged( config, changedKeys, true );
            }
        }
    }
}
