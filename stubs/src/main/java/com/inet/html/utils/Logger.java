/*
 * Stand-in for the HTML library's logger: writes the library's messages to the error stream up to a log level.
 */
package com.inet.html.utils;

/**
 * The log of the library. Levels: 0 nothing, 1 errors, 2 warnings, 3 information.
 */
public class Logger
{
    private static volatile int logLevel = 1;

    /**
     * Sets the log level.
     * @param level 0 nothing, 1 errors, 2 warnings, 3 information
     */
    public static void setLogLevel( int level )
    {
        logLevel = level;
    }

    /**
     * Returns whether messages of a level are logged.
     * @param level the level
     * @return true if logged
     */
    public static boolean doesLog( int level )
    {
        return level <= logLevel;
    }

    /**
     * Logs a warning.
     * @param message the message
     */
    public static void warning( String message )
    {
        if( doesLog( 2 ) )
        {
            System.err.println( "HTML warning: " + message );
        }
    }
}
