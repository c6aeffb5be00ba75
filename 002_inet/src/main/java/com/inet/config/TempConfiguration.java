package com.inet.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A configuration that is kept in memory only. It can lay its values over another configuration, which then gives the
 * values of all keys that it does not set itself.
 */
public class TempConfiguration implements Configuration
{
    @Nonnull
    private final String        name;

    private final int           scope;

    @Nullable
    private final Configuration base;

    /**
     * The own values; changed only under the lock of this object.
     */
    protected final Properties  properties = new Properties();

    /**
     * Create an empty configuration in the temporary scope.
     *
     * @param name the name of the configuration
     */
    public TempConfiguration( @Nonnull String name )
    {
        this( name, ConfigurationManager.SCOPE_TEMPORARY, null );
    }

    /**
     * Create an empty configuration.
     *
     * @param name the name of the configuration
     * @param scope the scope
     * @param base the configuration that gives the values that this one does not set, or null
     */
    TempConfiguration( @Nonnull String name, int scope, @Nullable Configuration base )
    {
        this.name = name;
        this.scope = scope;
        this.base = base;
    }

    /**
     * @return the configuration under this one, or null
     */
    @Nullable
    Configuration getBase()
    {
        return base;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String get( @Nonnull String key )
    {
        return get( key, null );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String get( @Nonnull String key, String def )
    {
        String value = properties.getProperty( key );
        if( value != null )
        {
            return value;
        }
        return base != null ? base.get( key, def ) : def;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void put( @Nonnull String key, @Nullable String value )
    {
        synchronized( this )
        {
            if( value == null )
            {
                properties.remove( key );
            }
            else
            {
                properties.setProperty( key, value );
            }
        }
        changed( Collections.singletonList( key ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putAll( @Nonnull Properties values )
    {
        synchronized( this )
        {
            for( String key : values.stringPropertyNames() )
            {
                properties.setProperty( key, values.getProperty( key ) );
            }
        }
        changed( new ArrayList<>( values.stringPropertyNames() ) );
    }

    /**
     * Report changed keys to the configuration manager, which informs its listeners.
     *
     * @param keys the changed keys
     */
    protected void changed( @Nonnull List<String> keys )
    {
        ConfigurationManagerImplBase.propertiesChanged( this, keys );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public synchronized Properties getProperties()
    {
        Properties result = base != null ? base.getProperties() : new Properties();
        result.putAll( properties );
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public String getName()
    {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getScope()
    {
        return scope;
    }

    /**
     * Nothing to write, the values exist in memory only.
     */
    @Override
    public void flush()
    {
        // there is no backing store
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return ConfigurationManager.getScopeName( scope ) + '/' + name;
    }
}
