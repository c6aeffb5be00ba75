package com.inet.logging;

/**
 * The level of a log message. A message is written if its value is not greater than the level of its logger.
 */
public enum LogLevel
{
    /** A fatal error, always written unless the logging is switched off. */
    FATAL( Logger.FATAL ),
    /** A status message, always written unless the logging is switched off. */
    STATUS( Logger.FATAL ),
    /** An error. */
    ERROR( Logger.ERROR ),
    /** A warning. */
    WARN( Logger.WARN ),
    /** An information. */
    INFO( Logger.INFO ),
    /** A message for developers. */
    DEBUG( Logger.DEBUG );

    /**
     * STATUS has the value of FATAL, so it is written whenever FATAL would be.
     */
    private final int value;

    private LogLevel( int value )
    {
        this.value = value;
    }

    /**
     * @return the numeric level as defined in {@link Logger}
     */
    public int getValue()
    {
        return value;
    }
}
