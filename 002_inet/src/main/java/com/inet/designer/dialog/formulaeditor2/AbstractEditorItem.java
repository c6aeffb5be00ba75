package com.inet.designer.dialog.formulaeditor2;

import com.inet.report.Element;
import com.inet.report.Field;
import com.inet.report.ReportComponent;

import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base for editor items: keeps the display name, flags, value type, component, backing field,
 * payload, location and dirty flag, and reports name and value changes to PropertyChangeListeners.
 */
public abstract class AbstractEditorItem implements EditorItem
{
    /**
     * The name of the formula. May be null, then the default name is used.
     */
    private String name = null;

    /**
     * {@link PropertyChangeSupport} for Beans to notify the registered listeners.
     */
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport( this );

    /**
     * The flags.
     */
    private int flags = 63; //111111

    /**
     * See {@link EditorItem#getValueType()}.
     */
    private int valueType = -1;

    /**
     * The component this item depends on.
     */
    private ReportComponent component;

    /**
     * The field backing this item.
     */
    private Field field;

    /**
     * The user data.
     */
    private Object payload;

    /**
     * The location.
     */
    private Point location = new Point( 0, 0 );

    /**
     * If the dirty flag is set.
     */
    private boolean dirty = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setName(String name)
    {
        // The event carries the raw field, so setting null fires null as the new value even though
        // getName then returns the default name.
        String old = this.name;
        this.name = name;
        fireChange( "name", old, this.name );

        // Both operands of this test compare against the same constant.
        if( getKind() == EditorItem.Kind.FIELDPROPERTIES || getKind() == Kind.FIELDPROPERTIES )
        {
            if( "SortDirectionFormula".equals( name ) )
            {
                // Only for an item named "SortDirectionFormula": the flags are masked with 0xa, so
                // of the six default bits only bits 1 and 3 (values 2 and 8) survive.
                flags &= 0xa;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        // A null name means "not renamed"; callers always get a non-null name as long as
        // defaultName returns one.
        if( name == null )
        {
            return defaultName();
        }
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        changeSupport.addPropertyChangeListener( listener );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        changeSupport.removePropertyChangeListener( listener );
    }

    /**
     * Fires the property change to all listeners.
     *
     * @param name the name of the changed property.
     * @param oldValue the old value
     * @param newValue and the new value.
     */
    protected void fireChange(String name, Object oldValue, Object newValue)
    {
        changeSupport.firePropertyChange( name, oldValue, newValue );
    }

    /**
     * Gets the default name used if the name field is null.
     *
     * @return the default name simply describing the item.
     */
    protected abstract String defaultName();

    /**
     * {@inheritDoc}
     */
    @Override
    public int getFlags()
    {
        return flags;
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public void maskFlags(int mask)
    {
        // Flags can only be cleared, never set again, because the mask is applied with AND. For
        // example 63 & 9 gives 9.
        flags &= mask;
    }

    /**
     * Sets the value type.
     *
     * @param valueType the new value type.
     */
    public void setValueType(int valueType)
    {
        int old = this.valueType;
        // An event fires only on a real change, so listeners never see equal old and new values
        // here.
        if( old != valueType )
        {
            this.valueType = valueType;
            fireChange( "value", old, valueType );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getValueType()
    {
        return valueType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setComponent(ReportComponent component)
    {
        this.component = component;
        // A component that is an Element replaces the backing field with the element's field. Any
        // other component leaves the field unchanged.
        if( component instanceof Element )
        {
            field = ( (Element)component ).getField();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReportComponent getComponent()
    {
        return component;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Field getField()
    {
        return field;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setField(Field field)
    {
        this.field = field;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPayload(Object payload)
    {
        this.payload = payload;
    }

    /**
     * Gets the user data.
     *
     * @return the user data.
     */
    public Object getPayload()
    {
        return payload;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLocation(int x, int y)
    {
        location.setLocation( x, y );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Point getLocation()
    {
        // This returns the live Point, so callers that change it move the item without going
        // through setLocation.
        return location;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean consumeDirty()
    {
        // Reads the flag and clears it in one call, so each markDirty is reported to only one
        // consumer.
        boolean old = dirty;
        dirty = false;
        return old;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void markDirty()
    {
        this.dirty = true;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isNameEditable()
    {
        return isEditable();
    }
}
