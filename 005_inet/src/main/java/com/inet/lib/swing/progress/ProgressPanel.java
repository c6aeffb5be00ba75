/*
 * Swing view that copies a ProgressModel's value and message into the inherited bar and label, and
 * passes Cancel clicks on to registered ActionListeners.
 */
package com.inet.lib.swing.progress;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

class ProgressPanel extends ProgressPanelBase implements ProgressView
{
    private final ProgressModel model;

    private List<ActionListener> listeners = new ArrayList<ActionListener>();

    public ProgressPanel( ProgressModel model )
    {
        super();
        this.model = model;
    }

    @Override
    public void addActionListener( ActionListener l )
    {
        listeners.add( l );
    }

    @Override
    public Component getComponent()
    {
        return this;
    }

    @Override
    public void refresh()
    {
        // Only the value is copied, so the bar's default 0 to 100 range must match the model's
        // range, which is also 0 to 100 by default.
        progressBar.setValue( model.getValue() );
        messageLabel.setText( model.getMessage() );
        repaint();
    }

    @Override
    protected void onCancel( ActionEvent evt )
    {
        // The button is disabled before listeners run, so a second click cannot notify them again.
        // Unlike the base onCancel, this does not stop the spinner.
        cancelButton.setEnabled( false );

        for( ActionListener l : listeners )
        {
            l.actionPerformed( evt );
        }
    }

    @Override
    public void setCancelEnabled( boolean cancelEnabled )
    {
        cancelButton.setEnabled( cancelEnabled );
    }
}
