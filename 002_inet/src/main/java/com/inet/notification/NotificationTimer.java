package com.inet.notification;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import com.inet.id.GUID;

/**
 * Activates timed generators at their time.
 */
class NotificationTimer {

    /**
     * Created on the first registration; synchronized registration keeps it from being created
     * twice.
     */
    private ScheduledExecutorService executor;

    private final Map<GUID, ScheduledFuture<?>> scheduled = new ConcurrentHashMap<>();

    /**
     * Schedules the activation of a generator. A generator that is not a {@link TimedGenerator} is
     * activated at once.
     *
     * @param generator the generator
     */
    synchronized void registerTimedGenerator( @Nonnull NotificationGenerator generator ) {
        // Non-timed generators get a delay of 0. An activation time in the past gives a negative
        // delay, for example -5000 ms, which is raised to 0 below.
        long delay = generator instanceof TimedGenerator ? ( (TimedGenerator)generator ).getActivationTime() - System.currentTimeMillis() : 0;
        if( executor == null ) {
            executor = Executors.newSingleThreadScheduledExecutor( r -> {
                Thread thread = new Thread( r, "Notification Timer" );
                // A daemon thread, so pending activations do not keep the JVM running.
                thread.setDaemon( true );
                return thread;
            } );
        }
        GUID id = generator.getId();
        // put replaces any earlier activation of the same id, so registering again reschedules it;
        // the old future is cancelled afterwards.
        ScheduledFuture<?> old = scheduled.put( id, executor.schedule( () -> {
            // The entry is removed before activation, so unregistering during activation finds
            // nothing to cancel.
            scheduled.remove( id );
            NotificationManager.getInstance().activateGenerator( generator );
        }, Math.max( 0, delay ), TimeUnit.MILLISECONDS ) );
        if( old != null ) {
            // false does not interrupt an activation that is already running.
            old.cancel( false );
        }
    }

    /**
     * Cancels the scheduled activation of a generator.
     *
     * @param generatorId the id of the generator
     */
    void unregisterTimedGenerator( @Nonnull GUID generatorId ) {
        ScheduledFuture<?> future = scheduled.remove( generatorId );
        if( future != null ) {
            future.cancel( false );
        }
    }
}
