package com.inet.designer.editor.properties.bean;

import com.inet.viewer.widgets.DateField;

import java.awt.Component;
import java.util.Date;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * User Interface for editing a date.
 */
public class DateCellEditor extends DateField implements TableCellEditor
{

    private EventListenerList listenerList = new EventListenerList();

    private transient ChangeEvent changeEvent = null;

    private PropertyTable table;

    private boolean useSqlDate = false;

    /**
     * Constructor.
     * 
     * @param table the PropertyTable
     */
    public DateCellEditor( PropertyTable table )
    {
        this( table, false );
    }

    /**
     * Constructor.
     * 
     * @param table the PropertyTable
     * @param useSqlDate if the UI should create a java.sql.Date
     */
    public DateCellEditor( PropertyTable table, boolean useSqlDate )
    {
        // The editor itself is the editing component, so it takes the table background and drops
        // its border to blend into the cell.
        super();
        this.table = table;
        this.useSqlDate = useSqlDate;
        setBorder( null );
        setBackground( table.getBackground() );
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable,
     * java.lang.Object, boolean, int, int)
     */
    public Component getTableCellEditorComponent( JTable aTable, Object value, boolean isSelected, int row, int column )
    {
        // A row whose formula is set shows an empty date, since the formula decides the value.
        // Non-Date values also show empty.
        if( table.hasFormula( row ) )
        {
            setDate( null );
        }
        else if( value instanceof Date )
        {
            setDate( (Date)value );
        }
        else
        {
            setDate( null );
        }
        return this;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableCellEditor#getCellEditorValue()
     */
    public Object getCellEditorValue()
    {
        Date date = getDate();
        if( date == null )
        {
            return null;
        }
        // The java.sql.Date variant is chosen per instance, so that the table can register a
        // separate editor for java.sql.Date columns.
        if( useSqlDate )
        {
            return new java.sql.Date( date.getTime() );
        }
        return date;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableCellEditor#isCellEditable(java.util.EventObject)
     */
    public boolean isCellEditable( EventObject anEvent )
    {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableCellEditor#shouldSelectCell(java.util.EventObject)
     */
    public boolean shouldSelectCell( EventObject anEvent )
    {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.CellEditor#stopCellEditing()
     */
    public boolean stopCellEditing()
    {
        // Editing always ends successfully. An unparsable entry is not rejected here; getDate
        // decides what the value becomes.
        fireEditingStopped();
        return true;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.CellEditor#cancelCellEditing()
     */
    public void cancelCellEditing()
    {
        fireEditingCanceled();
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.CellEditor#addCellEditorListener(javax.swing.event.CellEditorListener)
     */
    public void addCellEditorListener( CellEditorListener l )
    {
        // Listeners are stored as class and instance pairs, which is why the fire methods step
        // through the array by two.
        listenerList.add( CellEditorListener.class, l );
    }

    /*
     * (non-Javadoc)
     * @see
     * javax.swing.CellEditor#removeCellEditorListener(javax.swing.event.CellEditorListener)
     */
    public void removeCellEditorListener( CellEditorListener l )
    {
        listenerList.remove( CellEditorListener.class, l );
    }

    /**
     * Notifies all listeners that have registered interest for notification on this
     * event type. The event instance is lazily created.
     * 
     * @see EventListenerList
     */
    protected void fireEditingStopped()
    {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for( int i = listeners.length - 2; i >= 0; i -= 2 )
        {
            // Index i holds the listener class and i + 1 holds the listener itself. A single
            // ChangeEvent instance is reused for every notification.
            if( listeners[i] == CellEditorListener.class )
            {
                // Lazily create the event:
                if( changeEvent == null )
                {
                    changeEvent = new ChangeEvent( this );
                }
                ( (CellEditorListener)listeners[i + 1] ).editingStopped( changeEvent );
            }
        }
    }

    /**
     * Notifies all listeners that have registered interest for notification on this
     * event type. The event instance is lazily created.
     * 
     * @see EventListenerList
     */
    protected void fireEditingCanceled()
    {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for( int i = listeners.length - 2; i >= 0; i -= 2 )
        {
            if( listeners[i] == CellEditorListener.class )
            {
                // Lazily create the event:
                if( changeEvent == null )
                {
                    changeEvent = new ChangeEvent( this );
                }
                ( (CellEditorListener)listeners[i + 1] ).editingCanceled( changeEvent );
            }
        }
    }
}
