package com.inet.logging;

import com.inet.annotations.InternalApi;
import com.inet.plugin.ServerPluginManager;
import com.inet.thread.ThreadUtils;

import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The main entry point for the Logging.
 */
@InternalApi
public class LogManager extends StaticInit {

    /**
     * Keys are mapped module names, not the names passed in, so several package names can share
     * one logger. Its monitor also guards every write of spoolerThread.
     */
    private static final Map<String, Logger>   loggers        = new ConcurrentHashMap<>();
    private static final List<LoggingAppender> appenders      = new ArrayList<>();
    /**
     * Snapshot rebuilt under the appenders lock on every change and read without locking on the
     * logging path. It only ever grows, so a removal leaves stale or null slots at the tail.
     */
    private static LoggingAppender[]           appenderArray  = new LoggingAppender[0];
    private static final List<LoggingAppender> preparers      = new ArrayList<>();
    /**
     * Same snapshot scheme as appenderArray, but for preparers, which run on the calling thread.
     */
    private static LoggingAppender[]           preparerArray  = new LoggingAppender[0];
    /**
     * Copy-on-write array, replaced whole under the class lock so logEvent can iterate it without
     * locking.
     */
    private static SourceFactory[]             sourceFactories= new SourceFactory[0];
    private static final FormattedLogStream    logStream      = new FormattedLogStream();
    private static Thread spoolerThread;

    private static Logger                      configLogger;
    private static Logger                      applicationLogger;

    static {
        // The console stream is registered synchronously so events logged during class init have
        // an appender. The file archiver and the spooler come later on a pool thread.
        addLoggingAppender( logStream );
        // Config logger, archiver and spooler are set up asynchronously. Until configLogger is
        // set, getConfigLogger hands out a console fallback.
        ForkJoinPool.commonPool().execute( () -> {
            try {
                configLogger = getLogger( "Config" );
                addLoggingAppender( new LogFileArchiver() );
                startSpooler();
            } catch( Throwable e ) {
                // this must be logged with stdout, because the logfile is not yet ready
                e.printStackTrace();
            }
        } );
    }

    /**
     * Starts the single daemon spooler at most once. The check and the assignment both happen
     * under the loggers lock, so concurrent callers cannot start two threads.
     */
    private static void startSpooler()
    {
        synchronized( loggers )
        {
            if( spoolerThread == null && logStream != null )
            {
                Thread h = new Thread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Set from inside the thread as well because run() may begin before the
                        // starter thread assigns h below.
                        spoolerThread = Thread.currentThread();
                        LogID.setID( "logger" );
                        // Keeps draining after stopSpooler clears spoolerThread until the buffer
                        // is empty, so queued events are not lost.
                        while( spoolerThread != null || !LogBuffer.isEmpty() )
                        {
                            try
                            {
                                appendToAppenders( LogBuffer.take(), appenderArray );
                            }
                            catch( InterruptedException e )
                            {
                                // An interrupt clears the field so the loop ends once the buffer
                                // is drained.
                                spoolerThread = null;
                            }
                            catch( OutOfMemoryError e )
                            {
                                // can happen, but we can not fix that.
                            }
                            catch( Throwable e )
                            {
                                try
                                {
                                    // Any other failure is logged and the loop goes on; a single
                                    // bad event or appender must not stop the spooler.
                                    getConfigLogger().debug( e );
                                }
                                catch( Throwable e1 )
                                {
                                    // for robustness we catch this here, so we do not break a loop
                                }
                            }
                        }
                        // Cleared again under the lock, since the loop can also end after a normal
                        // stop.
                        synchronized( loggers )
                        {
                            spoolerThread = null;
                        }
                        // This runs after the field is null, so logEvent writes this message
                        // directly on this thread.
                        getConfigLogger().debug( "Logging Spooler stopped" );
                    }
                }, "Logging Spooler" );
                h.setDaemon( true );
                h.start();
                spoolerThread = h;
            }
        }
    }

    /**
     * Stops the spooler thread and finishes all logging entries. After this no logging will be
     * done dynamically, however static logging can still occur.
     */
    public static void stopSpooler()
    {
        // The thread reference is taken before the field is cleared. Once cleared, new events are
        // appended synchronously by their callers rather than buffered.
        Thread h = spoolerThread;
        synchronized( loggers )
        {
            spoolerThread = null;
        }
        if( h != null )
        {
            // wait until buffer is empty and the loop can stop it self
            for( int i = 0; i < 100 && !LogBuffer.isEmpty() && h.isAlive(); i++ )
            {
                try
                {
                    h.join( 10 );
                }
                catch( InterruptedException e )
                {
                    // should not occur, and if, then there is no way to get access to get rid of an InterruptedException
                }
            }
            // After the grace period, an interrupt breaks any blocking wait in LogBuffer.take(). The
            // thread then gets up to about another 100 ms to exit.
            h.interrupt();
            for( int i = 0; i < 10; i++ )
            {
                try
                {
                    h.join( 10 );
                    if( !h.isAlive() )
                    {
                        break;
                    }
                }
                catch( InterruptedException e )
                {
                    // should not occur, and if, then there is no way to get access to get rid of an InterruptedException
                }
            }
        }


        // Whatever the spooler left behind is drained here on the calling thread, so no event is
        // dropped when the thread would not stop.
        while( !LogBuffer.isEmpty() )
        {
            try
            {
                appendToAppenders( LogBuffer.take(), appenderArray );
            }
            catch( InterruptedException e )
            {
                e.printStackTrace( System.err );
            }
        }

        // Called only after every buffered event has reached the appenders.
        logStream.flush();

    }

    /**
     * Get or create a new logger with the given name.
     *
     * @param module the name of the logger.
     * @return the logger with this name, create one if not exists
     */
    @Nonnull
    public static Logger getLogger( @Nonnull String module )
    {
        // Unsynchronized fast check. startSpooler checks again under the lock. After stopSpooler
        // this restarts the spooler.
        if( spoolerThread == null )
        {
            startSpooler();
        }
        String moduleName = module;
        module = mapModuleName( module );
        // get-then-put is not atomic. Two racing callers can each create a logger, and the last
        // put wins. The other caller keeps a logger that is not in the map.
        Logger logger = loggers.get( module );
        if( logger == null )
        {
            // The rename is logged only when mapping changed more than letter case.
            if( !moduleName.equalsIgnoreCase( module ) )
            {
                getConfigLogger().debug( "Changed Logger '" + moduleName + "' to '" + module + "'" );
            }
            logger = new DefaultLogger( module );
            loggers.put( module, logger );
        }
        return logger;
    }

    /**
     * Delete the application package and use only the name of the module.
     *
     * @param module the module name
     * @return the new module name
     */
    @Nonnull
    private static String mapModuleName( @Nonnull String module )
    {
        // Names with no dot, or that start with a dot, are returned unchanged.
        int p = module.indexOf( '.' );
        if( p > 0 )
        {
            if( module.startsWith( "waffle." ) )
            {
                return "Authentication";
            }
            else if( module.startsWith( "com.bradmcevoy." ) )
            {
                return "Webdav";
            }
            else if( module.startsWith( "net.sf.ehcache." ) )
            {
                return "Cache";
            }
            else if( module.startsWith( "com.asual.lesscss." ) )
            {
                return "Theme";
            }
            else if( module.startsWith( "org.eclipse.jetty." ) )
            {
                // loaded default modules from jetty
                return "Webserver";
            }
            else if( module.startsWith( "com.inet.http." ) )
            {
                return "Webserver";
            }
            else if( module.startsWith( "com.inet.webserver." ) )
            {
                return "Webserver";
            }
            else if( module.startsWith( "org.shredzone.acme4j" ) )
            {
                return "Webserver";
            }
            else if( module.startsWith( "org.jose4j" ) )
            {
                return "Webserver";
            }
            else if( module.startsWith( "org.mongodb." ) )
            {
                return "Persistence";
            }
            else if( module.startsWith( "org.bson." ) )
            {
                return "Persistence";
            }
            else if( module.startsWith( "com.azure.cosmos." ) )
            {
                return "Cosmos DB";
            }
            else if( module.startsWith( "com.azure.core." ) )
            {
                return "Cosmos DB";
            }
            else if( module.startsWith( "com.azure.identity." ) )
            {
                return "Cosmos DB";
            }
            else if( module.startsWith( "com.microsoft.aad.msal4j." ) )
            {
                return "Cosmos DB";
            }
            else if( module.startsWith( "io.netty." ) )
            {
                return "Netty";
            }
            else if( module.startsWith( "reactor." ) )
            {
                return "Netty";
            }
            else if( module.startsWith( "software.amazon.awssdk." ) )
            {
                return "DynamoDB";
            }
            // A first segment of four or more characters is used, e.g. "myapp.x" → "Myapp". A
            // short prefix is skipped, e.g. "com.inet.pdf.X" → "Inet Pdf". The third segment is
            // added only when it is non-empty and followed by another dot.
            if( p > 3 )
            {
                return capitalize( module.substring( 0, p ) );
            }
            else
            {
                // If a short prefix has no second dot, as in "com.foo", control falls through and
                // the name is returned unchanged.
                int p2 = module.indexOf( '.', p + 1 );
                if( p2 > 0 )
                {
                    String result = capitalize( module.substring( p + 1, p2 ) );
                    int p3 = module.indexOf( '.', p2 + 1 );
                    if( p3 > 0 && p3 - p2 > 1 )
                    {
                        result += " " + capitalize( module.substring( p2 + 1, p3 ) );
                    }
                    return result;
                }
            }
        }
        return module;
    }

    /**
     * Make first character to a upper case.
     *
     * @param name name as string
     * @return unified capitalized name
     */
    private static String capitalize( @Nonnull String name )
    {
        if( name.length() > 0 && Character.isLowerCase( name.charAt( 0 ) ) )
        {
            return Character.toUpperCase( name.charAt( 0 ) ) + name.substring( 1 );
        }
        return name;
    }

    /**
     * Get a list of all currently created Loggers.
     *
     * @return a list with name of currently created Loggers.
     */
    public static List<String> getCreatedLoggerNames()
    {
        // A sorted snapshot of the keys. Loggers created later do not show up in the returned
        // list.
        String[] names = loggers.keySet().toArray( new String[0] );
        Arrays.sort( names );
        return Arrays.asList( names );
    }

    /**
     * Add a new LoggingAppender.
     *
     * @param la the logging appender
     */
    public static void addLoggingAppender( LoggingAppender la )
    {
        if( la == null )
        {
            throw new NullPointerException( "LoggingAppender is null" );
        }
        synchronized( appenders )
        {
            appenders.add( la );
            // toArray reuses the old array when it is big enough and puts null after the last
            // element. appendToAppenders treats that null as the end.
            appenderArray = appenders.toArray( appenderArray );
        }
    }

    /**
     * Remove a logging preparer.
     *
     * @param preparer the logging preparer
     */
    public static void removeLoggingPreparer( LoggingAppender preparer )
    {
        synchronized( preparers )
        {
            preparers.remove( preparer );
            // The array is not shrunk. After a removal the slot past the last entry is null, which
            // ends the loop.
            preparerArray = preparers.toArray( preparerArray );
        }
    }

    /**
     * Add a new logging preparer. All preparers will be called in the same thread from which the logging message is
     * called. Hence, a preparer can be used to extend the events. A preparer should be a very small task, because it
     * blocks the calling thread.
     *
     * @param preparer the logging preparer
     */
    public static void addLoggingPreparer( LoggingAppender preparer )
    {
        if( preparer == null )
        {
            throw new NullPointerException( "LoggingAppender is null" );
        }
        synchronized( preparers )
        {
            preparers.add( preparer );
            preparerArray = preparers.toArray( preparerArray );
        }
    }

    /**
     * Remove an existing LoggingAppender.
     *
     * @param la the logging appender
     */
    public static void removeLoggingAppender( LoggingAppender la )
    {
        synchronized( appenders )
        {
            appenders.remove( la );
            appenderArray = appenders.toArray( appenderArray );
        }
    }

    /**
     * Set the stream to write the log into.
     *
     * @param stream the stream to log
     */
    public static void setLogStream( PrintStream stream )
    {
        logStream.setLogStream( stream );
    }

    /**
     * Get the stream which is used to logging.
     *
     * @return the stream to log
     */
    @Nullable
    public static PrintStream getLogStream()
    {
        return logStream.getLogStream();
    }

    /**
     * Add a new {@link SourceFactory} to the global logging.
     *
     * @param sourceFactory the factory
     */
    public static synchronized void addSourceFactory( SourceFactory sourceFactory )
    {
        // A new array is built so that readers iterating the old array are not affected. Factory
        // order sets priority in logEvent.
        List<SourceFactory> list = new ArrayList<>( Arrays.asList( sourceFactories ));
        list.add( sourceFactory );
        sourceFactories = list.toArray( sourceFactories );
    }

    /**
     * Set the TraceCounter.
     *
     * @param newCounter the new TraceCounter
     */
    public static void setTraceCounter( TraceCounter newCounter )
    {
        logStream.setTraceCounter( newCounter );
    }


    /**
     * Get the config logger. Until the logging is initialized, a fallback logger is returned that logs to the
     * console.
     *
     * @return the config logger
     */
    @Nonnull
    public static Logger getConfigLogger()
    {
        // configLogger is set once initialization has run.
        if( configLogger != null )
        {
            return configLogger;
        }
        // the base logger starts if the logging initialized with default setting
        // if the logging initialization is done the method is replaced with above one
        return new StaticLogger( "Config" )
        {

            @Override
            protected void log( LogLevel level, Object msg )
            {
                // if the logger is fully initialized use the full logger wrapper
                Logger configLogger = LogManager.configLogger;
                // If initialization finishes after this fallback was handed out, calls are
                // forwarded to the real logger.
                if( configLogger instanceof StaticLogger )
                {
                    ((StaticLogger)configLogger).log( level, msg );
                    return;
                }

                // Before initialization, throwables go to stderr whatever the level.
                if( msg instanceof Throwable )
                {
                    ((Throwable)msg).printStackTrace();
                    return;
                }
                if( level.getValue() <= getLogLevel() )
                {
                    System.out.println( msg );
                }
            }

            @Override
            public void setLogLevel( int level )
            {
                super.setLogLevel( level );
                Logger configLogger = LogManager.configLogger;
                if( configLogger != null )
                {
                    configLogger.setLogLevel( level );
                }
            }
        };
    }

    /**
     * Get the application logger by first searching for an existing logger with the id of the core-plugin. Otherwise
     * the config logger will be returned.
     *
     * @return instance of the logger of the core-plugin or the config logger.
     */
    @Nonnull
    public static Logger getApplicationLogger()
    {
        // The cache is filled only once the core plugin's logger exists. Until then, each call
        // searches again and returns the config logger.
        if( applicationLogger == null )
        {
            String corePluginId = ServerPluginManager.getInstance().getCorePluginId();
            for( String s : loggers.keySet() )
            {
                if( s.equalsIgnoreCase( corePluginId ) )
                {
                    applicationLogger = getLogger( s );
                    break;
                }
            }
            if( applicationLogger == null )
            {
                return getConfigLogger();
            }
        }
        return applicationLogger;
    }

    /**
     * Writes a warning message to the application logger, if the logger is set to the warning level. This method is intended
     * for calling in a deprecated method. It finds the caller with the call stack. This only works if it is called in the
     * directly deprecated method.
     */
    public static void deprecatedMessage()
    {
        // use non blocking application logger
        try
        {
            Logger applicationLogger = getApplicationLogger();
            if( applicationLogger.isWarning() )
            {
                // Caller depth 1 is the deprecated method and depth 2 is its caller. This holds
                // only when the call comes directly from that method.
                applicationLogger.warn( "The method '" + ThreadUtils.getCallerName(1) + "' is deprecated and will be removed in future major versions. See the API documentation for details of replacement. It is called from '" + ThreadUtils.getCallerName(2) + "'" );
            }
        }
        catch( Throwable t )
        {
        } //ignored
    }


    /**
     * Log diagnostics informtions about the system: database ping, available procesors, system load, max heap memory,
     * total heap memory, free heap memory and if possible: free phsical memory, total physical memory, free swap space,
     * total swap space and committed virutal memory size.
     *
     * @param con the database connection to use
     */
    public static void logDiagnostics(@Nullable Connection con)
    {
        Logger configLogger = getConfigLogger();
        
        // The ping runs on the common pool so a slow or blocked database cannot hold up this call.
        // Its output can therefore appear after the system figures below.
        if(con != null) {
	        Executor exec = ForkJoinPool.commonPool();
	        exec.execute(() -> {
	            try
	            {
	                String product = con.getMetaData().getDatabaseProductName().toLowerCase();
	                String statement = null;
	                // Only Oracle, SQL Server and MySQL are pinged; for any other product nothing
	                // is measured.
	                if( product.contains( "oracle" ) )
	                {
	                    statement = "SELECT 1 FROM DUAL";
	                }
	                else if( product.contains( "sql server" ) )
	                {
	                    statement = "SELECT 1";
	                    // On SQL Server the active requests are dumped before the ping.
	                    logRunningQueries( con );
	                }
	                else if( product.contains( "mysql" ) )
	                {
	                    statement = "SELECT 1";
	                }
	                if( statement != null )
	                {
	                    long time = System.currentTimeMillis();
	                    con.createStatement().executeQuery( statement ).next();
	                    time = System.currentTimeMillis() - time;
	                    // Diagnostics go out at error level so they show up even with the default
	                    // ERROR threshold.
	                    configLogger.error( "	database ping:             " + time + " ms" );
	                }
	            }
	            catch( SQLException e )
	            {
	                configLogger.error( e );
	            }
	        } );
        }

        OperatingSystemMXBean mxbean = ManagementFactory.getOperatingSystemMXBean();
        configLogger.error( "	available processors:      " + mxbean.getAvailableProcessors() );
        configLogger.error( "	system load average:       " + mxbean.getSystemLoadAverage() );
        // Byte counts are divided down to whole megabytes, e.g. 536870912 → 512 MB.
        configLogger.error( "	max heap memory:           " + Runtime.getRuntime().maxMemory() / 1024 / 1024 + " MB" );
        configLogger.error( "	total heap memory:         " + Runtime.getRuntime().totalMemory() / 1024 / 1024 + " MB" );
        configLogger.error( "	free heap memory:          " + Runtime.getRuntime().freeMemory() / 1024 / 1024 + " MB" );
        // The physical memory, swap and CPU figures need the JDK-specific bean and are skipped
        // when it is not available.
        if( mxbean instanceof com.sun.management.OperatingSystemMXBean )
        {
            com.sun.management.OperatingSystemMXBean sunbean = (com.sun.management.OperatingSystemMXBean)mxbean;
            configLogger.error( "	free physical memory:      " + sunbean.getFreePhysicalMemorySize() / 1024 / 1024 + " MB" );
            configLogger.error( "	total physical memory:     " + sunbean.getTotalPhysicalMemorySize() / 1024 / 1024 + " MB" );
            configLogger.error( "	free swap space:           " + sunbean.getFreeSwapSpaceSize() / 1024 / 1024 + " MB" );
            configLogger.error( "	total swap space:          " + sunbean.getTotalSwapSpaceSize() / 1024 / 1024 + " MB" );
            configLogger.error( "	committed virtual memory:  " + sunbean.getCommittedVirtualMemorySize() / 1024 / 1024 + " MB" );
            configLogger.error( "	system cpu load size:      " + sunbean.getSystemCpuLoad() );
            configLogger.error( "	process cpu load size:     " + sunbean.getProcessCpuLoad() );
            configLogger.error( "	Operating system name:     " + sunbean.getName() );
            configLogger.error( "	Operating system version:  " + sunbean.getVersion() );
            configLogger.error( "	system architecture:       " + sunbean.getArch() );
        }
    }

    private static void logRunningQueries( Connection con ) throws SQLException
    {
        // A closed connection is skipped without a query or an error.
        if( con.isClosed())
        {
            return;
        }
        Logger configLogger = getConfigLogger();
        String statement = "SELECT  *\r\n" +
                "FROM    sys.dm_exec_requests  \r\n" +
                "        CROSS APPLY sys.dm_exec_sql_text(sql_handle)  ";
        try (Statement st = con.createStatement(); ResultSet result = st.executeQuery( statement ))
        {
            configLogger.error( "Currently running Queries:" );
            while( result.next() )
            {
                configLogger.error( "NEXT Query:" );
                ResultSetMetaData metaData = result.getMetaData();
                int columnCount = metaData.getColumnCount();
                // JDBC columns are 1-based, so i runs from 1 to columnCount inclusive.
                for( int i = 1; i <= columnCount; i++ )
                {
                    configLogger.error( metaData.getColumnLabel( i ) + ": " + result.getObject( i ) );
                }
            }
        }
    }

    /**
     * Pass a logging event to all preparers and appenders.
     *
     * @param loggerName the name of the logger
     * @param level      the level
     * @param msg        the message
     */
    static void logEvent( String loggerName, LogLevel level, Object msg )
    {
        SourceDescription sourceDescription = null;
        // The first factory that returns a non-null description wins. If none does, the event has
        // a null source.
        for( SourceFactory factory : sourceFactories )
        {
            SourceDescription desc = factory.getSourceDescription();
            if( desc != null )
            {
                sourceDescription = desc;
                break;
            }
        }

        LoggingEvent event = new LoggingEvent( loggerName, sourceDescription, level, msg, LogID.getID() );
        // Preparers always run synchronously on the caller's thread, before the event is handed
        // off or appended.
        appendToAppenders( event, preparerArray );
        // The spooler's own events are appended directly. Queuing them would feed its own loop.
        if( spoolerThread == null || spoolerThread == Thread.currentThread() )
        {
            // log in this thread if spooler thread is missing or we are in scope of the spool thread itself
            appendToAppenders( event, appenderArray );
        }
        else
        {
            LogBuffer.add( event );
        }
    }

    static void appendToAppenders(@Nonnull LoggingEvent event, LoggingAppender[] appenders )
    {
        for( LoggingAppender la : appenders )
        {
            // The first null ends the walk, because the snapshot arrays carry a null after their
            // live entries.
            if( la == null )
            {
                // null entries are a marker
                return;
            }
            la.append( event );
        }
    }
}
