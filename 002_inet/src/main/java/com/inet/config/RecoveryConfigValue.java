package com.inet.config;

import javax.annotation.Nonnull;

/**
 * A {@link ConfigValue} that the recovery tool reads from the configuration that it repairs, see
 * {@link ConfigurationManager#getRecoveryConfiguration()}, and not from its own temporary configuration.
 *
 * @param <T> the type of the value
 */
public class RecoveryConfigValue<T> extends ConfigValue<T>
{
    /**
     * @param key the key of the value
     */
    public RecoveryConfigValue( @Nonnull ConfigKey key )
    {
        super( key );
    }

    /**
     * In recovery mode this is the repaired configuration if it exists, else the current configuration.
     */
    @Override
    @Nonnull
    protected Configuration getConfiguration()
    {
        String recoveryConfiguration = ConfigurationManager.getRecoveryConfiguration();
        // Falls back to the current configuration when recovery mode is off, no configuration is
        // named, or the named one does not exist.
        if( ConfigurationManager.isRecoveryMode() && recoveryConfiguration != null )
        {
            // The name must contain '/', otherwise get throws IllegalArgumentException.
            Configuration config = ConfigurationManager.getInstance().get( recoveryConfiguration );
            if( config != null )
            {
                return config;
            }
        }
        return super.getConfiguration();
    }
}
