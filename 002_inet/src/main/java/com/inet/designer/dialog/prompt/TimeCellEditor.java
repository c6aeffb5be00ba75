/*
 * Edits java.sql.Time table cells with a spinner. The table calls getTableCellEditorComponent,
 * which builds a fresh spinner from the cell's value. getCellEditorValue then reads that spinner
 * back as a Time, so it needs that call first. Only a double click starts editing.
 */
package com.inet.designer.dialog.prompt;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.table.TableCellEditor;

/**
 * A cell editor for time values.
 */
public class TimeCellEditor extends AbstractCellEditor implements TableCellEditor
{
    ArrayList editors = new ArrayList();
    /**
     * JSpinner used by this editor to modify the time.
     */
    JSpinner spinner;

    /**
     * {@inheritDoc}
     */
    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
    {
        Time time = (Time)value;
        // The value must be a non-null Time: the cast rejects other types, and SpinnerDateModel
        // rejects null. The model has no bounds, and Calendar.SECOND is its default step field.
        SpinnerDateModel model = new SpinnerDateModel( time, null, null, Calendar.SECOND );
        spinner = new JSpinner( model );
        DateFormat df = DateFormat.getTimeInstance( DateFormat.MEDIUM );
        SimpleDateFormat stf = (SimpleDateFormat)df;
        // The editor uses the pattern of the locale's medium time format, the same style
        // CellValueRenderer uses for type 10 columns.
        JSpinner.DateEditor editor = new JSpinner.DateEditor( spinner, stf.toPattern() );
        spinner.setEditor( editor );
        return spinner;
    }

    /**
     * {@inheritDoc}
     */
    public Object getCellEditorValue()
    {
        Date date = (Date)spinner.getValue();
        // The spinner's Date is rewrapped as a Time with the same milliseconds.
        return new Time( date.getTime() );
    }

    /**
     * {@inheritDoc}
     */
    public boolean isCellEditable( EventObject e )
    {
        if( e instanceof MouseEvent )
        {
            MouseEvent mev = (MouseEvent)e;
            // Only a double click starts editing; single clicks and keystrokes never do.
            return mev.getClickCount() > 1;
        }
        return false;
    }
}
