package com.inet.lib.swing.progress;

import java.awt.Component;
import java.awt.event.ActionListener;

/**
 * A wrapper for the progress display. The view can show a dialog, a status message or something completely different.
 * It can have its own buttons for cancellation or you can provide your own controls. A view will be updated if a new
 * event was received.
 */
public interface ProgressView {

    /**
     * Before the progress runs to add a listener.
     * 
     * @param listener new cancel event listener
     */
    void addCancelListener( ActionListener listener );

    /**
     * The gui component to show, e.g. a simple message or a dialog.
     * 
     * @return the view
     */
    Component getComponent();

    /**
     * Update the view with the current values of the model.
     */
    void refresh();

    /**
     * Enable or disable the cancel button.
     * 
     * @param enabled true to enable
     */
    void setCancelEnabled( boolean enabled );

    /**
     * Stop the spinner animation.
     */
    void stopSpinner();

}
