package com.inet.designer.dialog.pagelayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Keeps the model of the page layout dialog in sync with a {@link MeasureSpinner}: every edit of the text and
 * every change of the value or the unit schedules a refresh of the dialog, which applies the fields to the model.
 */
public class SpinnerBinder implements DocumentListener, PropertyChangeListener
{
    private final MeasureSpinner spinner;

    /**
     * Binds the given field to its dialog.
     * @param spinner the field
     */
    public SpinnerBinder( MeasureSpinner spinner )
    {
        this.spinner = spinner;
        // Every keystroke fires the document listener, so a refresh is scheduled while typing, not
        // only after leaving the field.
        spinner.getTextField().getDocument().addDocumentListener( this );
        // Value changes from the spinner buttons and unit switches do not necessarily edit the
        // document, so they are listened to separately.
        spinner.addPropertyChangeListener( "twips", this );
        spinner.addPropertyChangeListener( "UNIT_CHANGE", this );
    }

    private void changed()
    {
        // A field not yet placed in a dialog has nothing to refresh, so the change is ignored.
        if( spinner.getDialog() != null )
        {
            spinner.getDialog().scheduleRefresh();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void insertUpdate( DocumentEvent e )
    {
        changed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeUpdate( DocumentEvent e )
    {
        changed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changedUpdate( DocumentEvent e )
    {
        changed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        changed();
    }
}
