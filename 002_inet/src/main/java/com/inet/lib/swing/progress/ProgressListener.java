package com.inet.lib.swing.progress;

/**
 * A listener will be notified about the progress of an operation.
 */
public interface ProgressListener {

    /**
     * Event handler receives notifications when the operation has a new message.
     * 
     * @param message new message
     */
    void onMessage( String message );

    /**
     * Event handler receives notifications when the operation has a new progress value.
     * 
     * @param progress new progress value
     */
    void onProgress( int progress );
}
