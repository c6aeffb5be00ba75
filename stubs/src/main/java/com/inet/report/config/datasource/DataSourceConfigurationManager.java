/*
 * Stand-in for the report engine's manager of the data source configurations: keeps the saved
 * configurations per scope in memory, tells listeners of changes, and exports them as XML.
 */
package com.inet.report.config.datasource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import com.inet.report.ReportException;

/**
 * Keeps the saved data source configurations of the scopes 1 (system), 2 (user) and 4 (temporary).
 * A scope mask like 3 names several scopes.
 */
public class DataSourceConfigurationManager
{
    /** The scopes in the order in which a name is looked up: user before system before temporary. */
    private static final int[] SCOPES = { 2, 1, 4 };

    private static final Map<Integer, Map<String, DataSourceConfiguration>> CONFIGURATIONS = new HashMap<>();

    /** The properties of each configuration as they were saved, to report changes. */
    private static final Map<DataSourceConfiguration, Properties> SAVED = new HashMap<>();

    private static final List<DataSourceConfigurationChangeListener> LISTENERS = new ArrayList<>();

    static
    {
        for( int scope : SCOPES )
        {
            CONFIGURATIONS.put( scope, new LinkedHashMap<String, DataSourceConfiguration>() );
        }
    }

    /**
     * Creates a new configuration that is saved with {@link DataSourceConfiguration#save()}.
     * @param name the name
     * @param scope the scope
     * @return the new configuration
     */
    public static DataSourceConfiguration createDataSourceConfiguration( String name, int scope )
    {
        return new DataSourceConfiguration( name, scope );
    }

    /**
     * Stores a configuration in its scope; replaces a configuration of the same name.
     * @param config the configuration
     */
    static void store( DataSourceConfiguration config )
    {
        Map<String, DataSourceConfiguration> map = CONFIGURATIONS.get( config.getScope() );
        if( map == null )
        {
            throw new IllegalArgumentException( "Unknown scope " + config.getScope() );
        }
        DataSourceConfiguration old;
        Properties oldProps;
        Properties newProps = config.getProperties();
        synchronized( CONFIGURATIONS )
        {
            old = map.put( config.getConfigurationName(), config );
            oldProps = old == null ? null : SAVED.remove( old );
            SAVED.put( config, newProps );
        }
        if( old == null )
        {
            for( DataSourceConfigurationChangeListener listener : getDataSourceConfigurationListeners() )
            {
                listener.addedDataSourceConfiguration( config );
            }
            return;
        }
        TreeSet<String> keys = new TreeSet<>( newProps.stringPropertyNames() );
        keys.addAll( oldProps.stringPropertyNames() );
        for( String key : keys )
        {
            String oldValue = oldProps.getProperty( key );
            String newValue = newProps.getProperty( key );
            if( oldValue == null ? newValue != null : !oldValue.equals( newValue ) )
            {
                for( DataSourceConfigurationChangeListener listener : getDataSourceConfigurationListeners() )
                {
                    listener.propertyChanged( config, key, oldValue, newValue );
                }
            }
        }
    }

    /**
     * Whether a configuration of this name is saved in any scope.
     * @param name the name
     * @return true if it exists
     */
    public static boolean exists( String name )
    {
        return getDataSource( name ) != null;
    }

    /**
     * Whether a configuration of this name is saved in one of the scopes of the mask.
     * @param name the name
     * @param scopeMask the scopes
     * @return true if it exists
     */
    public static boolean exists( String name, int scopeMask )
    {
        return getDataSourceConfiguration( name, scopeMask ) != null;
    }

    /**
     * Returns the configuration of this name from any scope.
     * @param name the name
     * @return the configuration or null
     */
    public static DataSourceConfiguration getDataSource( String name )
    {
        return getDataSourceConfiguration( name, 7 );
    }

    /**
     * Returns the configuration of this name from the scopes of the mask; user scope first.
     * @param name the name
     * @param scopeMask the scopes, for example 3 for system and user
     * @return the configuration or null
     */
    public static DataSourceConfiguration getDataSourceConfiguration( String name, int scopeMask )
    {
        synchronized( CONFIGURATIONS )
        {
            for( int scope : SCOPES )
            {
                if( (scope & scopeMask) != 0 )
                {
                    DataSourceConfiguration config = CONFIGURATIONS.get( scope ).get( name );
                    if( config != null )
                    {
                        return config;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the names of all saved configurations, sorted, each once.
     * @return the names
     */
    public static String[] getDataSourceConfigurationNames()
    {
        TreeSet<String> names = new TreeSet<>();
        synchronized( CONFIGURATIONS )
        {
            for( Map<String, DataSourceConfiguration> map : CONFIGURATIONS.values() )
            {
                names.addAll( map.keySet() );
            }
        }
        return names.toArray( new String[names.size()] );
    }

    /**
     * Returns the configurations of one scope.
     * @param scope the scope
     * @return the configurations, in the order they were first saved
     */
    public static DataSourceConfiguration[] getDataSourceConfigurations( int scope )
    {
        synchronized( CONFIGURATIONS )
        {
            Map<String, DataSourceConfiguration> map = CONFIGURATIONS.get( scope );
            if( map == null )
            {
                return new DataSourceConfiguration[0];
            }
            Collection<DataSourceConfiguration> values = map.values();
            return values.toArray( new DataSourceConfiguration[values.size()] );
        }
    }

    /**
     * Returns a name that no configuration of the scope has: the name itself or the name with a number.
     * @param name the wanted name
     * @param scope the scope
     * @return the unique name
     */
    public static String getUniqueName( String name, int scope )
    {
        String unique = name;
        for( int i = 2; exists( unique, scope ); i++ )
        {
            unique = name + " (" + i + ")";
        }
        return unique;
    }

    /**
     * Whether the configurations of a scope can be read.
     * @param scope the scope
     * @return true for the scopes 1, 2 and 4
     */
    public static boolean isReadable( int scope )
    {
        return CONFIGURATIONS.containsKey( scope );
    }

    /**
     * Whether configurations can be saved in a scope.
     * @param scope the scope
     * @return true for the scopes 1, 2 and 4
     */
    public static boolean isWriteable( int scope )
    {
        return CONFIGURATIONS.containsKey( scope );
    }

    /**
     * Removes the configuration of this name from a scope.
     * @param name the name
     * @param scope the scope
     */
    public static void removeDatasourceConfiguration( String name, int scope )
    {
        DataSourceConfiguration removed;
        synchronized( CONFIGURATIONS )
        {
            Map<String, DataSourceConfiguration> map = CONFIGURATIONS.get( scope );
            removed = map == null ? null : map.remove( name );
            SAVED.remove( removed );
        }
        if( removed != null )
        {
            for( DataSourceConfigurationChangeListener listener : getDataSourceConfigurationListeners() )
            {
                listener.removedDataSourceConfiguration( removed );
            }
        }
    }

    /**
     * Removes a configuration from its scope.
     * @param config the configuration
     */
    public static void removeDatasourceConfiguration( DataSourceConfiguration config )
    {
        removeDatasourceConfiguration( config.getConfigurationName(), config.getScope() );
    }

    /**
     * Removes the configurations of these names from a scope.
     * @param configs the configurations
     * @param scope the scope
     */
    public static void removeDatasourceConfigurations( DataSourceConfiguration[] configs, int scope )
    {
        for( DataSourceConfiguration config : configs )
        {
            removeDatasourceConfiguration( config.getConfigurationName(), scope );
        }
    }

    /**
     * Adds a listener for added, changed and removed configurations.
     * @param listener the listener
     */
    public static void addDataSourceConfigurationListener( DataSourceConfigurationChangeListener listener )
    {
        synchronized( LISTENERS )
        {
            LISTENERS.add( listener );
        }
    }

    /**
     * Returns the registered listeners.
     * @return the listeners
     */
    public static DataSourceConfigurationChangeListener[] getDataSourceConfigurationListeners()
    {
        synchronized( LISTENERS )
        {
            return LISTENERS.toArray( new DataSourceConfigurationChangeListener[LISTENERS.size()] );
        }
    }

    /**
     * Writes configurations to an XML file that {@link DataSourceConfigurationXMLFileStore} reads.
     * @param configs the configurations
     * @param file the file
     * @throws ReportException if the file can not be written
     */
    public static void exportDataSourceConfigurations( DataSourceConfiguration[] configs, File file ) throws ReportException
    {
        try( OutputStream out = new FileOutputStream( file ) )
        {
            DataSourceConfigurationXMLFileStore.write( Arrays.asList( configs ), out );
        }
        catch( IOException e )
        {
            ReportException re = new ReportException( "The data source configurations can not be written to " + file + ": " + e, 0 );
            re.initCause( e );
            throw re;
        }
    }
}
