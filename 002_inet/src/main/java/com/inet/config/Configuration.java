package com.inet.config;

import java.util.Properties;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A named set of settings. The keys are the keys of {@link ConfigKey}, the values are strings.
 */
public interface Configuration
{
    /**
     * Get a value.
     *
     * @param key the key
     * @return the value or null if it is not set
     */
    @Nullable
    public String get( @Nonnull String key );

    /**
     * Get a value.
     *
     * @param key the key
     * @param def the value if the key is not set
     * @return the value or the default
     */
    public String get( @Nonnull String key, String def );

    /**
     * Get a value.
     *
     * @param key the key
     * @return the value or the default of the key if it is not set
     */
    public default String get( @Nonnull ConfigKey key )
    {
        // An unset key gives the default of the key, so the result is null only if the key has no
        // default. get(String) would give null instead.
        return get( key.getKey(), key.getDefault() );
    }

    /**
     * Set a value.
     *
     * @param key the key
     * @param value the value, null removes the key
     */
    public void put( @Nonnull String key, @Nullable String value );

    /**
     * Set a value.
     *
     * @param key the key
     * @param value the value, null removes the key
     */
    public default void put( @Nonnull ConfigKey key, @Nullable String value )
    {
        // A null value removes the key, the same as in put(String, String).
        put( key.getKey(), value );
    }

    /**
     * Set all values of the properties.
     *
     * @param properties the values to set
     */
    public void putAll( @Nonnull Properties properties );

    /**
     * @return a copy of all values
     */
    @Nonnull
    public Properties getProperties();

    /**
     * @return the name of the configuration
     */
    @Nonnull
    public String getName();

    /**
     * @return the scope of the configuration, see {@link ConfigurationManager#getScopeName(int)}
     */
    public int getScope();

    /**
     * Write the values to the backing store.
     */
    public void flush();
}
