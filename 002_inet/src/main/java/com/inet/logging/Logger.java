package com.inet.logging;

import com.inet.annotations.InternalApi;

/**
 * Interface with methods to log all events.
 */
@InternalApi
public interface Logger {

    /** Log Level that log everything. It is not recommended to use this level. */
    public static final int PARANOID = 4;

    /** Log Level that log only development informations. */
    public static final int DEBUG   = 4;

    /** Log Level that log all possible hints. See {@link #DEBUG} for development logging. */
    public static final int INFO    = 3;

    /** Log Level that log all that has to do with problems and warnings. See {@link #INFO} for more common logging. */
    public static final int WARN    = 2;

    /** Log Level that log all that has to do with errors. */
    public static final int ERROR   = 1;

    /** Log Level that log only fatal message. */
    public static final int FATAL   = 0;

    /** Log Level that log nothing. */
    public static final int NONE    = -1;

    /**
     * Logs a status message.
     *
     * @param message the message
     */
    public void status( Object message );

    /**
     * Logs a debug message.
     *
     * @param message the message
     */
    public void debug( Object message );

    /**
     * Logs a error message.
     *
     * @param message the message
     */
    public void error( Object message );

    /**
     * Logs a error message. Implementations can notice the case
     * {@link StaticLogger#isClientAbort(Throwable)} and log it with debug() instead of error().
     *
     * @param th the error to log
     */
    public default void error( Throwable th )
    {
        // The cast makes this call the Object overload. Without it the method would call itself
        // forever.
        error( (Object)th );
    }

    /**
     * Logs a fatal message.
     *
     * @param message the message
     */
    public void fatal( Object message );

    /**
     * Logs a info message.
     *
     * @param message the message
     */
    public void info( Object message );

    /**
     * Logs a warning message.
     *
     * @param message the message
     */
    public void warn( Object message );

    /**
     * Set the log level.
     * @param level the log level
     * @throws IllegalArgumentException if the log level is not in the range.
     */
    public void setLogLevel( int level );

    /**
     * Get the log level.
     * @return the log level
     */
    public int getLogLevel();

    /**
     * Check if the debug logging is enabled.
     * @return true if the logger is set to min DEBUG.
     */
    public boolean isDebug();

    /**
     * Check if the information logging is enabled.
     * @return true if the logger is set to min INFO.
     */
    public boolean isInfo();

    /**
     * Check if the warning logging is enabled.
     * @return true if the logger is set to min WARN.
     */
    public boolean isWarning();

    /**
     * Check if the error logging is enabled.
     * @return true if the logger is set to min ERROR.
     */
    public boolean isError();
}
