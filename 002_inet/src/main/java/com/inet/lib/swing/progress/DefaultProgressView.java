package com.inet.lib.swing.progress;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * The default view uses {@link ProgressPanel}.
 */
class DefaultProgressView extends ProgressPanel implements ProgressView {

    private final ProgressModel model;

    /**
     * Notified in registration order when cancel is clicked.
     */
    private List<ActionListener> listeners = new ArrayList<>();

    /**
     * Create a new view for a model. The new view will not be part of a component tree, please add the component
     * provided by {@code getComponent}.
     * 
     * @param model to display
     */
    public DefaultProgressView(ProgressModel model) {
        this.model = model;
    }

    @Override
    public void addCancelListener( ActionListener listener ) {
        listeners.add( listener );        
    }

    @Override
    public Component getComponent() {
        return this;
    }
    
    @Override
    public void refresh() {
        progressBar.setValue( model.getValue() );
        messageLabel.setText( model.getMessage() );
        repaint();
    }

    @Override
    protected void onCancel( ActionEvent evt ) {
        // Disabled before notifying so repeated clicks cannot cancel twice. super.onCancel is not
        // called, so the spinner keeps running until the owner stops it.
        cancelButton.setEnabled( false );
        for( ActionListener listener : listeners ) {
            listener.actionPerformed( evt );
        }
    }

    @Override
    public void setCancelEnabled( boolean enabled ) {
        cancelButton.setEnabled( enabled );
    }
}
