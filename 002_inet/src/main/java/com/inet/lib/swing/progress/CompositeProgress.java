package com.inet.lib.swing.progress;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class to implement composite ProgressTasks. Call {@code addListener} to register your listeners for progress
 * events.
 * 
 * @param <T> result type
 */
public abstract class CompositeProgress<T> implements ProgressListener, ProgressTask<T> {

    /**
     * Events reach every listener in registration order; registering this object with each
     * sub-task relays their messages and progress outward.
     */
    private List<ProgressListener> listeners = new ArrayList<>();

    @Override
    public void addListener( ProgressListener listener ) {
        listeners.add( listener );
    }

    @Override
    public void onMessage( String message ) {
        for( ProgressListener listener : listeners ) {
            listener.onMessage( message );
        }
    }

    @Override
    public void onProgress( int progress ) {
        for( ProgressListener listener : listeners ) {
            listener.onProgress( progress );
        }
    }
}
