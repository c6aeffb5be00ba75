package com.inet.lib.swing.progress;

import java.util.ArrayList;
import java.util.List;

/**
 * Base task that forwards its own progress calls to every registered listener, so call() can just
 * use onMessage and onProgress.
 */
public abstract class AbstractProgressTask<T> implements ProgressListener, ProgressTask<T>
{

    /**
     * The list is not synchronized; listeners should be added before call() starts.
     */
    private List<ProgressListener> listeners = new ArrayList<ProgressListener>();

    @Override
    public void addListener( ProgressListener listener )
    {
        listeners.add( listener );
    }

    @Override
    public void onMessage( String msg )
    {
        for( ProgressListener listener : listeners )
        {
            listener.onMessage( msg );
        }
    }

    @Override
    public void onProgress( int progress )
    {
        for( ProgressListener listener : listeners )
        {
            listener.onProgress( progress );
        }
    }

}
