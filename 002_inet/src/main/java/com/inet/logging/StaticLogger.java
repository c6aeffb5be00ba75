package com.inet.logging;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.TimeoutException;
import java.util.function.BiPredicate;

import javax.annotation.Nonnull;

/**
 * The minimal logger implementation to log static.
 * 
 */
public class StaticLogger implements Logger {

    @Nonnull
    private final String name;
    
    private int logLevel;

    private BiPredicate<LogLevel, Object>[] filters;

    /**
     * Create a new logger
     * 
     * @param name name of the logger
     */
    public StaticLogger( @Nonnull String name )
    {
        this.name = name;
        // New loggers start at ERROR, so only FATAL and ERROR are logged until the level is
        // raised.
        logLevel = ERROR;
    }

    /**
     * @return name of this logger
     */
    @Nonnull
    public String getName()
    {
        return name;
    }

    /**
     * Each level method delegates to log, where filtering and the level threshold are applied.
     */
    @Override
    public void status( Object msg )
    {
        log( LogLevel.STATUS, msg );
    }

    @Override
    public void debug( Object msg )
    {
        log( LogLevel.DEBUG, msg );
    }

    @Override
    public void error( Object msg )
    {
        log( LogLevel.ERROR, msg );
    }

    @Override
    public void error( Throwable th )
    {
        // A client disconnect is logged at debug level, so it does not count as a server error.
        if( th != null && isClientAbort( th ) )
        {
            debug( th );
        }
        else
        {
            error( (Object)th );
        }
    }

    @Override
    public void fatal( Object msg )
    {
        log( LogLevel.FATAL, msg );
    }

    @Override
    public void info( Object msg )
    {
        log( LogLevel.INFO, msg );
    }

    @Override
    public void warn( Object msg )
    {
        log( LogLevel.WARN, msg );
    }

    /**
     * Log the message in the default implementation.
     * 
     * @param level the level of the message
     * @param msg the message
     */
    protected void log( LogLevel level, Object msg )
    {
        // A filter returning true suppresses the message before any level check. The array field
        // is read without a lock and only ever replaced whole.
        if( filters != null )
        {
            for( BiPredicate<LogLevel, Object> filter : filters )
            {
                if( filter.test( level, msg ) )
                {
                    return;
                }
            }
        }
        // Lower values are more severe. A message passes when its level value is less than or
        // equal to the configured one. NONE (-1) therefore blocks everything.
        if( level.getValue() > logLevel )
        {
            return;
        }
        LogManager.logEvent( name, level, msg );
    }

    @Override
    public void setLogLevel( int level )
    {
        // The allowed range is -1 (NONE) to 4 (PARANOID and DEBUG share 4).
        if( level < NONE || level > PARANOID )
        {
            throw new IllegalArgumentException( String.valueOf( level ) );
        }
        logLevel = level;
    }

    @Override
    public int getLogLevel()
    {
        return logLevel;
    }

    @Override
    public boolean isDebug()
    {
        return logLevel >= DEBUG;
    }

    @Override
    public boolean isInfo()
    {
        return logLevel >= INFO;
    }

    @Override
    public boolean isWarning()
    {
        return logLevel >= WARN;
    }

    @Override
    public boolean isError()
    {
        return logLevel >= ERROR;
    }

    /**
     * Add a filter to prevent that to much messages are written to the log.
     * <p>
     * This filter has to be thread safe because the {@link BiPredicate#test(Object, Object)} will be called from each thread. If
     * the filter is true the message will not be logged.
     * 
     * @param filter to check the content of the message
     */
    public synchronized void addFilter( @Nonnull BiPredicate<LogLevel, Object> filter )
    {
        if( filters == null )
        {
            // A null filter fails here, before the array is published.
            filters = new BiPredicate[]{Objects.requireNonNull( filter )};
        }
        else
        {
            int len = filters.length;
            // build the new array completely before publishing it to the logging threads
            BiPredicate<LogLevel, Object>[] newFilters = Arrays.copyOf( filters, len + 1 );
            newFilters[len] = Objects.requireNonNull( filter );
            filters = newFilters;
        }
    }

    /**
     * Check if the given throwable is caused by a aborted connection between the client and server.
     *
     * @param th the throwable which caused the error
     * @return true if this is a client abort problem.
     */
    public static boolean isClientAbort( @Nonnull Throwable th )
    {
        Class<? extends Throwable> clazz = th.getClass();
        // Class names are compared as strings so that neither the Jetty nor the Tomcat class has
        // to be on the classpath.
        switch( clazz.getName() )
        {
            case "org.eclipse.jetty.io.EofException":
            case "org.apache.catalina.connector.ClientAbortException":
                return true;

            default:
                // Exact class match only, so IOException subclasses wrapping a timeout are not
                // treated as a client abort.
                if( clazz == IOException.class )
                {
                    Throwable cause = th.getCause();
                    if( cause != null && cause.getClass() == TimeoutException.class )
                    {
                        return true;
                    }
                }
                return false;
        }
    }
}
