/*
 * Stand-in for the Swing library's manager of controls: holds the pages of a control dialog, keeps the selected one
 * and verifies, commits and rolls back all of them.
 */
package com.inet.swing.control;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages the {@link Control}s of a dialog. It relays the property changes of its controls ("STATUS", "COMMIT",
 * "HELP") to its own listeners and answers "VERIFY" requests with a "STATUS" change. The property "SELECTED" carries
 * the selected control.
 */
public class ControlManager implements PropertyChangeListener
{
    private final List<Control> controls = new ArrayList<Control>();

    private final PropertyChangeSupport support = new PropertyChangeSupport( this );

    private Control selected;

    /**
     * Creates a manager without controls.
     */
    protected ControlManager()
    {
    }

    /**
     * Creates a manager of the given controls; the first one is selected.
     * @param controls the controls
     */
    public ControlManager( Control[] controls )
    {
        for( Control control : controls )
        {
            addSilent( control );
        }
    }

    /**
     * Adds a control at the end and fires "CONTROLS".
     * @param control the control
     */
    public void add( Control control )
    {
        add( controls.size(), control );
    }

    /**
     * Adds a control at a position and fires "CONTROLS".
     * @param index the position
     * @param control the control
     */
    public void add( int index, Control control )
    {
        insert( index, control );
        support.firePropertyChange( new PropertyChangeEvent( this, "CONTROLS", null, this ) );
    }

    /**
     * Adds a control at the end without firing "CONTROLS", e.g. while the controls of a dialog are put together.
     * @param control the control
     */
    public void addSilent( Control control )
    {
        insert( controls.size(), control );
    }

    private void insert( int index, Control control )
    {
        controls.add( index, control );
        control.addPropertyChangeListener( this );
        if( selected == null )
        {
            selected = control;
        }
    }

    /**
     * Removes a control and fires "CONTROLS".
     * @param control the control
     */
    public void remove( Control control )
    {
        if( removeSilent( control ) )
        {
            support.firePropertyChange( new PropertyChangeEvent( this, "CONTROLS", null, this ) );
        }
    }

    /**
     * Removes a control without firing "CONTROLS".
     * @param control the control
     * @return true if the manager held the control
     */
    public boolean removeSilent( Control control )
    {
        if( !controls.remove( control ) )
        {
            return false;
        }
        control.removePropertyChangeListener( this );
        if( selected == control )
        {
            selected = controls.isEmpty() ? null : controls.get( 0 );
        }
        return true;
    }

    /**
     * Returns the position of a control.
     * @param control the control
     * @return the position, or -1 if the manager does not hold it
     */
    public int indexOf( Control control )
    {
        return controls.indexOf( control );
    }

    /**
     * Returns whether the manager holds a control.
     * @param control the control
     * @return true if held
     */
    public boolean contains( Control control )
    {
        return controls.contains( control );
    }

    /**
     * Returns the number of controls.
     * @return the count
     */
    public int getControlCount()
    {
        return controls.size();
    }

    /**
     * Returns a control.
     * @param index the index
     * @return the control
     */
    public Control getControl( int index )
    {
        return controls.get( index );
    }

    /**
     * Returns the selected control.
     * @return the control or null
     */
    public Control getSelected()
    {
        return selected;
    }

    /**
     * Selects a control and fires "SELECTED".
     * @param control the control
     */
    public void setSelected( Control control )
    {
        Control old = selected;
        selected = control;
        if( control != null )
        {
            control.select();
        }
        support.firePropertyChange( new PropertyChangeEvent( this, "SELECTED", old, control ) );
    }

    /**
     * Verifies all controls in their order.
     * @param onCommit true if the check is done before a commit
     * @return the first message of a control, or null
     */
    public Message verify( boolean onCommit )
    {
        for( Control control : controls )
        {
            Message message = control.verify( onCommit );
            if( message != null )
            {
                message.setControl( control );
                return message;
            }
        }
        return null;
    }

    /**
     * Verifies and commits all controls.
     * @return false if an error message blocks the commit
     */
    public boolean commit()
    {
        Message message = verify( true );
        if( message != null && message.getType() == 1 )
        {
            firePropertyChange( "STATUS", message );
            return false;
        }
        firePropertyChange( "STATUS", Message.NONE );
        for( Control control : controls )
        {
            control.commit();
            control.cleanUp();
        }
        return true;
    }

    /**
     * Applies all controls.
     * @return true
     */
    public boolean apply()
    {
        for( Control control : controls )
        {
            control.apply();
        }
        return true;
    }

    /**
     * Rolls back all controls.
     * @return true
     */
    public boolean rollback()
    {
        for( Control control : controls )
        {
            control.rollback();
            control.cleanUp();
        }
        return true;
    }

    /**
     * Returns the help key of the selected control.
     * @return the help key or null
     */
    public String help()
    {
        return selected == null ? null : selected.help();
    }

    /**
     * Returns the buttons that the dialog shows: those of all controls.
     * @return the buttons
     */
    public int getButtons()
    {
        int buttons = 0;
        for( Control control : controls )
        {
            buttons |= control.getButtons();
        }
        return controls.isEmpty() ? ControlDialog.OK | ControlDialog.CANCEL : buttons;
    }

    /**
     * Adds a listener.
     * @param listener the listener
     */
    public void addPropertyChangeListener( PropertyChangeListener listener )
    {
        support.addPropertyChangeListener( listener );
    }

    /**
     * Removes a listener.
     * @param listener the listener
     */
    public void removePropertyChangeListener( PropertyChangeListener listener )
    {
        support.removePropertyChangeListener( listener );
    }

    /**
     * Sends a property to the listeners.
     * @param name the property name
     * @param value the value
     */
    public void firePropertyChange( String name, Object value )
    {
        support.firePropertyChange( new PropertyChangeEvent( this, name, null, value ) );
    }

    /**
     * Handles the property changes of the controls and of the navigation: "SELECTED" selects a control, "VERIFY"
     * verifies again, all others are passed on.
     * @param evt the event
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        String name = evt.getPropertyName();
        if( "SELECTED".equals( name ) )
        {
            if( evt.getSource() != this && evt.getNewValue() instanceof Control && evt.getNewValue() != selected )
            {
                setSelected( (Control)evt.getNewValue() );
            }
        }
        else if( "VERIFY".equals( name ) )
        {
            Message message = verify( false );
            firePropertyChange( "STATUS", message == null ? Message.NONE : message );
            firePropertyChange( "COMMIT", message != null && message.getType() == 1 ? "DISABLE" : "ENABLE" );
        }
        else if( name != null && name.matches( "[A-Z_]+" ) )
        {
            support.firePropertyChange( new PropertyChangeEvent( evt.getSource(), name, evt.getOldValue(), evt.getNewValue() ) );
        }
    }
}
