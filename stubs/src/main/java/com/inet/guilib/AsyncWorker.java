/*
 * Stand-in for the GUI library's background job: work that runs outside of the event dispatch thread while a
 * LockPane locks the window, with its result handed to onSuccess or onFailure on the event dispatch thread.
 */
package com.inet.guilib;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.BoundedRangeModel;

/**
 * A job for {@link LockPane}. {@link #call()} does the work in a background thread; the result goes to
 * {@link #onSuccess(Object)}, an exception to {@link #onFailure(Throwable)}. While it runs, the job can show a
 * message and a progress. The property "state" changes with the {@link State}, "message", "type" and
 * "progressModel" with the display.
 * @param <T> the type of the result
 * @param <V> the type of intermediate values
 */
public abstract class AsyncWorker<T, V>
{
    /**
     * The states of a job.
     */
    public static enum State
    {
        /** Not started yet. */
        PENDING,
        /** Running. */
        RUNNING,
        /** Cancel requested; the job still runs until it checks {@link AsyncWorker#isCancelled()}. */
        CANCEL,
        /** Finished. */
        DONE
    }

    /**
     * The kinds of progress display.
     */
    public static enum Type
    {
        /** A progress of unknown length. */
        INDETERMINATE,
        /** A progress with a model of known range. */
        DETERMINATE
    }

    private final PropertyChangeSupport support = new PropertyChangeSupport( this );

    private volatile State state = State.PENDING;

    private volatile String message;

    private volatile Type type = Type.INDETERMINATE;

    private volatile BoundedRangeModel progressModel;

    private volatile boolean atomic;

    private volatile int minimumTime = 300;

    /**
     * Does the work; runs in a background thread.
     * @return the result
     * @throws Exception if the work fails
     */
    public abstract Object call() throws Exception;

    /**
     * Receives the result on the event dispatch thread. The default does nothing.
     * @param result the result of {@link #call()}
     */
    public void onSuccess( T result )
    {
    }

    /**
     * Receives the failure on the event dispatch thread. The default does nothing.
     * @param caught the exception of {@link #call()}
     */
    public void onFailure( Throwable caught )
    {
    }

    /**
     * Runs the job in the current thread and hands the result to {@link #onSuccess(Object)} or the exception to
     * {@link #onFailure(Throwable)}.
     */
    @SuppressWarnings( "unchecked" )
    public void execute()
    {
        setState( State.RUNNING );
        Object result;
        try
        {
            result = call();
        }
        catch( Throwable th )
        {
            setState( State.DONE );
            onFailure( th );
            return;
        }
        setState( State.DONE );
        onSuccess( (T)result );
    }

    /**
     * Returns the state.
     * @return the state
     */
    public State getState()
    {
        return state;
    }

    /**
     * Sets the state and fires "state".
     * @param state the new state
     */
    void setState( State state )
    {
        State old = this.state;
        this.state = state;
        support.firePropertyChange( "state", old, state );
    }

    /**
     * Requests the cancel of the job; the job stops when it checks {@link #isCancelled()}. An atomic job cannot be
     * cancelled.
     */
    public void cancel()
    {
        if( !atomic && state == State.RUNNING )
        {
            setState( State.CANCEL );
        }
    }

    /**
     * Returns whether the cancel of the job was requested.
     * @return true if cancelled
     */
    public boolean isCancelled()
    {
        return state == State.CANCEL;
    }

    /**
     * Returns whether the job has finished.
     * @return true if finished
     */
    public boolean isDone()
    {
        return state == State.DONE;
    }

    /**
     * Returns whether the job cannot be cancelled.
     * @return true if atomic
     */
    public boolean isAtomic()
    {
        return atomic;
    }

    /**
     * Sets whether the job cannot be cancelled.
     * @param atomic true if atomic
     */
    public void setAtomic( boolean atomic )
    {
        this.atomic = atomic;
    }

    /**
     * Returns the message shown while the job runs.
     * @return the message or null
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * Sets the message shown while the job runs.
     * @param message the message
     */
    public void setMessage( String message )
    {
        String old = this.message;
        this.message = message;
        support.firePropertyChange( "message", old, message );
    }

    /**
     * Returns the kind of progress display.
     * @return the type
     */
    public Type getType()
    {
        return type;
    }

    /**
     * Sets the kind of progress display.
     * @param type the type
     */
    public void setType( Type type )
    {
        Type old = this.type;
        this.type = type;
        support.firePropertyChange( "type", old, type );
    }

    /**
     * Returns the model of a determinate progress.
     * @return the model or null
     */
    public BoundedRangeModel getProgressModel()
    {
        return progressModel;
    }

    /**
     * Sets the model of a determinate progress.
     * @param progressModel the model
     */
    public void setProgressModel( BoundedRangeModel progressModel )
    {
        BoundedRangeModel old = this.progressModel;
        this.progressModel = progressModel;
        support.firePropertyChange( "progressModel", old, progressModel );
    }

    /**
     * Returns the time in milliseconds that the job runs before the lock pane becomes visible.
     * @return the time
     */
    public int getMinimumTime()
    {
        return minimumTime;
    }

    /**
     * Sets the time in milliseconds that the job runs before the lock pane becomes visible.
     * @param minimumTime the time
     */
    void setMinimumTime( int minimumTime )
    {
        this.minimumTime = minimumTime;
    }

    /**
     * Returns the time in milliseconds that the lock pane waits before it shows the message and the progress.
     * @return the time
     */
    public int getSleepTime()
    {
        return 500;
    }

    /**
     * Adds a listener for the properties of the job.
     * @param listener the listener
     */
    public void addPropertyChangeListener( PropertyChangeListener listener )
    {
        support.addPropertyChangeListener( listener );
    }

    /**
     * Removes a listener.
     * @param listener the listener
     */
    public void removePropertyChangeListener( PropertyChangeListener listener )
    {
        support.removePropertyChangeListener( listener );
    }
}
