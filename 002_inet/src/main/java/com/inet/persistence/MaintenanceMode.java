package com.inet.persistence;

import com.inet.annotations.InternalApi;
import com.inet.annotations.JsonData;
import com.inet.logging.LogManager;
import com.inet.plugin.ServerPluginManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ForkJoinPool;

import javax.annotation.Nonnull;

/**
 * Controller for the applications maintenance mode. That is usually sent with an event. If maintenance is initiated by
 * the persistence listeners should register to get the events.
 */
@JsonData
@InternalApi
public enum MaintenanceMode
{
    /**
     * The system is working without maintenance mode.
     */
    NONE,
    /**
     * An operation that needs the persistence is started and the system is waiting for timeouts or other necessary
     * operations. Note that future persistence operations will work while the system will not shut down.
     */
    PREPARE,
    /**
     * An operation that needs the persistence is running that will shut down the system afterwards. Do not use the
     * persistence or make blocking operations.
     */
    SHUTDOWN,
    /**
     * The maintenance mode operation is really running. Shut down in this time will not be involved. That is the last
     * operation without Persistence support.
     */
    IN_PROGRESS;

    /**
     * Written by sendAndNotify and by remote events without synchronization, so readers on other
     * threads may briefly see an older value.
     */
    private static MaintenanceMode state = NONE;

    /**
     * A copy-on-write list lets listeners be added while a notification iterates over a snapshot,
     * without a ConcurrentModificationException.
     */
    private static List<MaintenanceModeListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Maintenance listener that notify the listeners of this MaintenanceMode.
     */
    private static MaintenanceNotifier NOTIFY = new MaintenanceNotifier();

    /**
     * Registration runs on the common pool so loading this enum never blocks on the plugin manager
     * or on creating the persistence.
     */
    static
    {
        // register the notifier at the persistence to receive the events of other servers
        ForkJoinPool.commonPool().execute(() -> {
            try
            {
                // Polls at most 100 times with 100 ms sleeps, about 10 seconds, then registers
                // anyway even if the core plugin is still unknown.
                for( int i = 0; i < 100; i++ )
                {
                    // wait until the core plugin is known to get the correct persistence
                    if( ServerPluginManager.getInstance().getCorePluginId() != null )
                        break;
                    Thread.sleep( 100 );
                }
                Persistence.getInstance().registerListener( NOTIFY );
            }
            catch( Throwable e )
            {
                // Any failure, including an interrupt during the sleep, is only logged; this
                // server then receives no maintenance events from other servers.
                LogManager.getConfigLogger().error( e );
            }
        } );
    }

    /**
     * Add new listener for maintenance mode.
     * 
     * @param listener to register
     */
    public static void addListener( @Nonnull MaintenanceModeListener listener )
    {
        listeners.add( listener );
    }

    @Nonnull
    private static MaintenanceModeListener[] getListener()
    {
        // Works on a sorted snapshot, so the listener type must be Comparable or Arrays.sort
        // throws a ClassCastException; the sort fixes the call order.
        MaintenanceModeListener[] listener = listeners.toArray( new MaintenanceModeListener[0] );
        Arrays.sort( listener );
        return listener;
    }

    /**
     * Start the event PREPARE, SHUTDOWN and IN_PROGRESS. All listeners get this signals and can do maintenance to shut
     * down the server by themselves. One the same time the persistence is set IN_PROGRESS and the Persistence cannot
     * used. At least to finish the shutdown.
     */
    public static void start()
    {
        // The order matters: listeners get prepare before shutdown, and the state only reaches
        // IN_PROGRESS after both rounds have returned.
        sendAndNotify( PREPARE );
        sendAndNotify( SHUTDOWN );
        sendAndNotify( IN_PROGRESS );
    }

    /**
     * Finish the maintenance and switch back to {@link #NONE}.
     */
    public static void finish()
    {
        // Other servers receive NONE as well, and local listeners get finish.
        sendAndNotify( NONE );
    }

    /**
     * Get last or current state of the maintenance mode.
     * 
     * @return the current or last state. (if possible)
     */
    @Nonnull
    public static MaintenanceMode getState()
    {
        return state;
    }

    /**
     * The event goes to other servers only while the plugin manager is in INIT; in every state the
     * local listeners are notified.
     */
    private static void sendAndNotify( @Nonnull MaintenanceMode state )
    {
        // send to other server
        if( ServerPluginManager.getInstance().getState() == ServerPluginManager.ServerPluginManagerState.INIT )
        {
            Persistence.getInstance().sendEvent( state );
        }
        // notify this server
        NOTIFY.applyState( state );
    }

    /**
     * This listener informs all {@link MaintenanceModeListener} about the new MaintenanceMode.
     */
    private static class MaintenanceNotifier implements PersistenceListener
    {

        /**
         * The state is stored before any listener runs, so listeners that call getState see the
         * new value. IN_PROGRESS only changes the state and calls no listener.
         */
        public void applyState( MaintenanceMode state )
        {
            MaintenanceMode.state = state;
            MaintenanceModeListener[] listener = MaintenanceMode.getListener();
            switch( state )
                {
                    case PREPARE:
                        for( MaintenanceModeListener l : listener )
                        {
                            l.prepare();
                        }
                        break;
                    case SHUTDOWN:
                        for( MaintenanceModeListener l : listener )
                        {
                            l.shutdown();
                        }
                        break;
                    case NONE:
                        for( MaintenanceModeListener l : listener )
                        {
                            l.finish();
                        }
                        break;
                    default:
                        break;
                }
        }

        @Override
        public void eventReceived( Object e )
        {
            // Only MaintenanceMode events are applied; other events are ignored.
            if( e instanceof MaintenanceMode )
            {
                applyState( (MaintenanceMode)e );
            }
        }

    }
}
