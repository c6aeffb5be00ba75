package com.inet.logging;

import javax.annotation.Nonnull;

/**
 * The logger that {@link LogManager#getLogger(String)} creates. Its level is the level of its name in the
 * configuration.
 */
public class DefaultLogger extends StaticLogger
{
    /**
     * @param name the name of the logger
     */
    public DefaultLogger( @Nonnull String name )
    {
        super( name );
        int level = StaticInit.getConfiguredLevel( name );
        // Clamps a configured value outside NONE..PARANOID to the nearest bound.
        setLogLevel( Math.max( NONE, Math.min( PARANOID, level ) ) );
    }
}
