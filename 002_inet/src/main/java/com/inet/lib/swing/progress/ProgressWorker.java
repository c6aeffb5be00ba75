package com.inet.lib.swing.progress;

import java.awt.Component;

/**
 * Runs a task with a progress view in front of a component.
 *
 * @param <T> the type of the result
 */
public class ProgressWorker<T> extends ProgressRunner<T>
{
    /**
     * Creates the worker.
     *
     * @param parent the component that the view is shown over
     * @param task the task
     */
    public ProgressWorker( Component parent, ProgressTask<T> task )
    {
        // Adds nothing to ProgressRunner, which does the running and shows the view.
        super( parent, task );
    }
}
