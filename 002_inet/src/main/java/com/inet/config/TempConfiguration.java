package com.inet.config;

import java.util.Properties;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A configuration that is kept in memory only. It can lay its values over another configuration, which then gives the
 * values of all keys that it does not set itself.
 */
public class TempConfiguration extends BackingStoreConfiguration
{
    @Nullable
    private final Configuration base;

    /**
     * Create an empty configuration in the temporary scope.
     *
     * @param name the name of the configuration
     */
    public TempConfiguration( @Nonnull String name )
    {
        this( name, null );
    }

    /**
     * Create an empty configuration in the temporary scope over another configuration.
     *
     * @param name the name of the configuration
     * @param base the configuration that gives the values that this one does not set, or null
     */
    TempConfiguration( @Nonnull String name, @Nullable Configuration base )
    {
        super( name, ConfigurationManager.SCOPE_TEMPORARY );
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
    public synchronized String get( @Nonnull String key, String def )
    {
        String value = properties.getProperty( key );
        if( value != null )
        {
            return value;
        }
        // A key this configuration does not set is asked of the base, which then decides the
        // default. Only without a base is def returned directly.
        return base != null ? base.get( key, def ) : def;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public synchronized Properties getProperties()
    {
        Properties result = base != null ? base.getProperties() : new Properties();
        // The own entries are put last, so they overwrite the same keys of the base. A key set
        // here always wins over the base.
        result.putAll( properties );
        return result;
    }
}
