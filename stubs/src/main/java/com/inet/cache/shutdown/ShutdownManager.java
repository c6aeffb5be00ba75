// Stand-in for the server platform's shutdown manager: keeps the registered finalizers and runs
// them in their order from a JVM shutdown hook.
package com.inet.cache.shutdown;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Runs the registered {@link ShutdownFinalizer}s when the JVM shuts down.
 */
public class ShutdownManager
{
    private static final List<ShutdownFinalizer> FINALIZERS = new ArrayList<>();

    private static volatile boolean shutDownInProgress;

    static
    {
        Runtime.getRuntime().addShutdownHook( new Thread( ShutdownManager::runFinalizers, "ShutdownManager" ) );
    }

    /**
     * Registers a finalizer.
     *
     * @param finalizer the finalizer to run on shutdown
     */
    public static void add( ShutdownFinalizer finalizer )
    {
        synchronized( FINALIZERS )
        {
            FINALIZERS.add( finalizer );
        }
    }

    /**
     * Removes a registered finalizer.
     *
     * @param finalizer the finalizer that should no longer run
     */
    public static void remove( ShutdownFinalizer finalizer )
    {
        synchronized( FINALIZERS )
        {
            FINALIZERS.remove( finalizer );
        }
    }

    /**
     * Whether the shutdown has started.
     *
     * @return true while or after the finalizers run
     */
    public static boolean isShutDownInProgress()
    {
        return shutDownInProgress;
    }

    /**
     * Runs all finalizers, lowest order first; a failing finalizer does not stop the others.
     */
    private static void runFinalizers()
    {
        shutDownInProgress = true;
        List<ShutdownFinalizer> list;
        synchronized( FINALIZERS )
        {
            list = new ArrayList<>( FINALIZERS );
        }
        list.sort( Comparator.comparingInt( ShutdownFinalizer::order ) );
        for( ShutdownFinalizer finalizer : list )
        {
            try
            {
                finalizer.onShutdown();
            }
            catch( Throwable th )
            {
                th.printStackTrace();
            }
        }
    }
}
