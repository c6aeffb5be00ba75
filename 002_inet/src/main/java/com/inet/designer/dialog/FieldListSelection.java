/*
 * Adapts a JList of fields to FieldSource: the selected field is read straight from the list, and
 * each added SelectionListener is wrapped in a ListSelectionListener on the list's selection
 * model.
 */
package com.inet.designer.dialog;

import com.inet.report.Field;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Helper class for funcs that may use different list-types, using the FieldSelection interface.
 * 
 */
public class FieldListSelection implements FieldSource {

    private JList<? extends Field> list;

    public FieldListSelection( JList<? extends Field> list ) {
        this.list = list;
    }

    @Override
    public Field getSelectedField() {
        return list.getSelectedValue();
    }

    @Override
    public void addSelectionListener( final SelectionListener listener ) {
        // Every call registers a new wrapper, so each selection event, adjusting ones included,
        // reaches the listener once per registration.
        list.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
            @Override
            public void valueChanged( ListSelectionEvent e ) {
                listener.selectionChanged( e );
            }
        } );
    }
}
