// Stand-in for the server platform's event dispatcher: keeps listeners and delivers events to them
// in another thread, one event after the other in the order they were dispatched (or, if so
// created, in parallel); it can pass the session of the dispatching thread on.
package com.inet.thread;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Consumer;

import com.inet.logging.LogManager;

/**
 * Delivers events to listeners asynchronously.
 *
 * @param <T> the listener type
 */
public class EventDispatcher<T>
{
    private final List<T>        listeners = new CopyOnWriteArrayList<>();

    private final Queue<Runnable> queue    = new ArrayDeque<>();

    private final boolean        passSession;

    private final boolean        parallel;

    private boolean              running;

    /**
     * Creates a dispatcher that passes the session on and keeps the order of the events.
     */
    public EventDispatcher()
    {
        this( true, false );
    }

    /**
     * Creates a dispatcher that keeps the order of the events.
     *
     * @param passSession true to run the events in the session of the dispatching thread
     */
    public EventDispatcher( boolean passSession )
    {
        this( passSession, false );
    }

    /**
     * Creates a dispatcher.
     *
     * @param passSession true to run the events in the session of the dispatching thread
     * @param parallel true to run the events in parallel, false to run them one after the other
     */
    public EventDispatcher( boolean passSession, boolean parallel )
    {
        this.passSession = passSession;
        this.parallel = parallel;
    }

    /**
     * Adds a listener.
     *
     * @param listener the listener
     */
    public void registerListener( T listener )
    {
        listeners.add( listener );
    }

    /**
     * Removes a listener.
     *
     * @param listener the listener
     */
    public void unregisterListener( T listener )
    {
        listeners.remove( listener );
    }

    /**
     * Delivers an event to every listener.
     *
     * @param event what is done with each listener
     */
    public void dispatchEvent( Consumer<T> event )
    {
        dispatchEvent( () -> deliver( event ) );
    }

    /**
     * Runs an event that needs no listener.
     *
     * @param event the event
     */
    public void dispatchEvent( Runnable event )
    {
        Runnable task = withSession( event );
        if( parallel )
        {
            ForkJoinPool.commonPool().execute( task );
            return;
        }
        synchronized( queue )
        {
            queue.add( task );
            if( running )
            {
                return;
            }
            running = true;
        }
        ForkJoinPool.commonPool().execute( this::drain );
    }

    /**
     * Delivers an event to every listener and waits until all have received it.
     *
     * @param event what is done with each listener
     */
    public void dispatchEventAndWait( Consumer<T> event )
    {
        CompletableFuture<Void> done = new CompletableFuture<>();
        dispatchEvent( () -> {
            try
            {
                deliver( event );
            }
            finally
            {
                done.complete( null );
            }
        } );
        try
        {
            done.get();
        }
        catch( InterruptedException e )
        {
            Thread.currentThread().interrupt();
        }
        catch( ExecutionException e )
        {
            LogManager.getApplicationLogger().error( e );
        }
    }

    /**
     * Runs the queued events one after the other.
     */
    private void drain()
    {
        while( true )
        {
            Runnable task;
            synchronized( queue )
            {
                task = queue.poll();
                if( task == null )
                {
                    running = false;
                    return;
                }
            }
            task.run();
        }
    }

    /**
     * Gives an event to each listener; a failing listener is logged.
     *
     * @param event what is done with each listener
     */
    private void deliver( Consumer<T> event )
    {
        for( T listener : listeners )
        {
            try
            {
                event.accept( listener );
            }
            catch( Throwable th )
            {
                LogManager.getApplicationLogger().error( th );
            }
        }
    }

    /**
     * Wraps an event so that it runs in the session of the dispatching thread, if wanted; a failure
     * is logged.
     *
     * @param event the event
     * @return the wrapped event
     */
    private Runnable withSession( Runnable event )
    {
        RunnableSession session = passSession && SessionLocator.exists() ? SessionLocator.getCurrent() : null;
        return () -> {
            boolean had = SessionLocator.exists();
            RunnableSession before = had ? SessionLocator.getCurrent() : null;
            SessionLocator.setCurrent( session );
            try
            {
                event.run();
            }
            catch( Throwable th )
            {
                LogManager.getApplicationLogger().error( th );
            }
            finally
            {
                SessionLocator.setCurrent( before );
            }
        };
    }
}
