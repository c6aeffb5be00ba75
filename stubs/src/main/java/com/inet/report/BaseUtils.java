/*
 * Stand-in for the report engine's logging helpers: writes to the engine's logger.
 */
package com.inet.report;

import com.inet.logging.LogManager;
import com.inet.logging.Logger;

/**
 * Logging of the report engine.
 */
public class BaseUtils
{
    /** The logger of the report engine. */
    static final Logger LOGGER = LogManager.getLogger( "ReportEngine" );

    /** The version of the report engine. */
    static final String VERSION = "26.10";

    private BaseUtils()
    {
    }

    /**
     * Returns the version of the report engine.
     * @return the version
     */
    public static String getVersion()
    {
        // This stub always returns the fixed string above, while the report engine reports the
        // version of the engine actually in use.
        return VERSION;
    }

    /**
     * Whether paranoid messages are logged.
     * @return true if paranoid
     */
    public static boolean isParanoid()
    {
        return LOGGER.getLogLevel() >= Logger.PARANOID;
    }

    /**
     * Whether debug messages are logged.
     * @return true if debug
     */
    public static boolean isDebug()
    {
        return LOGGER.isDebug();
    }

    /**
     * Whether info messages are logged.
     * @return true if info
     */
    public static boolean isInfo()
    {
        return LOGGER.isInfo();
    }

    /**
     * Whether warnings are logged.
     * @return true if warnings
     */
    public static boolean isWarning()
    {
        return LOGGER.isWarning();
    }

    /**
     * Whether errors are logged.
     * @return true if errors
     */
    public static boolean isError()
    {
        return LOGGER.isError();
    }

    /**
     * Logs a paranoid message.
     * @param msg the message or throwable
     */
    public static void paranoid( Object msg )
    {
        if( isParanoid() )
        {
            LOGGER.debug( msg );
        }
    }

    /**
     * Logs a debug message.
     * @param msg the message or throwable
     */
    public static void debug( Object msg )
    {
        LOGGER.debug( msg );
    }

    /**
     * Logs an info message.
     * @param msg the message
     */
    public static void info( Object msg )
    {
        LOGGER.info( msg );
    }

    /**
     * Logs a warning.
     * @param msg the message or throwable
     */
    public static void warning( Object msg )
    {
        LOGGER.warn( msg );
    }

    /**
     * Logs an error.
     * @param msg the message or throwable
     */
    public static void error( Object msg )
    {
        LOGGER.error( msg );
    }

    /**
     * Logs a throwable with its stack trace.
     * @param th the throwable
     */
    public static void printStackTrace( Throwable th )
    {
        LOGGER.error( th );
    }
}
