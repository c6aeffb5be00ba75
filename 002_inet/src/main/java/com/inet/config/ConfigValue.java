package com.inet.config;

import com.inet.logging.LogManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The value of a {@link ConfigKey} in the current configuration, converted to the type of the key. It is read on the
 * first request and set again by {@link #setValue(String)} each time the value changes in the configuration.
 *
 * @param <T> the type of the value
 */
public class ConfigValue<T>
{
    /**
     * All created values; they stay registered for the life of the process.
     */
    private static final List<ConfigValue<?>> VALUES = new CopyOnWriteArrayList<>();

    @Nonnull
    private final ConfigKey                  key;

    private volatile T                       value;

    private volatile boolean                 loaded;

    /**
     * @param key the key of the value
     */
    public ConfigValue( @Nonnull ConfigKey key )
    {
        this.key = key;
        // Every instance stays in VALUES so that configurationChanged can update it; nothing
        // removes it.
        VALUES.add( this );
    }

    /**
     * @return the key of this value
     */
    @Nonnull
    public ConfigKey getConfigKey()
    {
        return key;
    }

    /**
     * Get the current value. If the key is not set, this is the default of the key.
     *
     * @return the value
     */
    public T get()
    {
        if( !loaded )
        {
            synchronized( this )
            {
                if( !loaded )
                {
                    // If setValue throws, loaded stays false and the next call reads the value
                    // again.
                    setValue( getConfiguration().get( key.getKey() ) );
                    loaded = true;
                }
            }
        }
        return value;
    }

    /**
     * Set the value from its string form. Called each time the value changes in the configuration.
     *
     * @param strValue the value as string, null for the default of the key
     * @throws IllegalArgumentException if the string can not be converted to the type of the key
     */
    protected void setValue( @Nullable String strValue ) throws IllegalArgumentException
    {
        // A missing value falls back to the default of the key. Without a default, the value is
        // null.
        String str = strValue != null ? strValue : key.getDefault();
        // If convert throws, the previous value and the loaded flag stay as they were.
        value = str == null ? null : key.convert( str );
        loaded = true;
    }

    /**
     * Get the configuration from which the value is read.
     *
     * @return the current configuration
     */
    @Nonnull
    protected Configuration getConfiguration()
    {
        return ConfigurationManager.getInstance().getCurrent();
    }

    /**
     * Set the values that are read from the changed configuration again.
     *
     * @param config the changed configuration
     * @param changedKeys the changed keys, or null if all values can be changed
     */
    static void configurationChanged( @Nonnull Configuration config, @Nullable List<String> changedKeys )
    {
        // The copy-on-write list lets new values be created while this loop runs.
        for( ConfigValue<?> configValue : VALUES )
        {
            String name = configValue.key.getKey();
            // Only values that read from this very configuration object are updated. A null list
            // matches every key.
            if( (changedKeys == null || changedKeys.contains( name )) && configValue.getConfiguration() == config )
            {
                try
                {
                    configValue.setValue( config.get( name ) );
                }
                catch( RuntimeException ex )
                {
                    // A value that can not be converted is logged and keeps its old value, and the
                    // loop goes on.
                    LogManager.getConfigLogger().error( ex );
                }
            }
        }
    }
}
