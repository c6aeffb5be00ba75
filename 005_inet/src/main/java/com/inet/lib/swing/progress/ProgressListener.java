package com.inet.lib.swing.progress;

/**
 * An implementation of this is passed to the task which will notify this while executing.
 */
public interface ProgressListener
{
    /**
     * Sets a message string.
     * 
     * @param msg message string
     */
    void setMessage( String msg );

    /**
     * Sets the percentage of the progress.
     * 
     * @param progress value
     */
    void setProgress( int progress );
}
