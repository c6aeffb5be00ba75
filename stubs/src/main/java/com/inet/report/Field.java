/*
 * Stand-in for the report engine's field of a report: keeps its kind, name, value type and the holders that
 * refer to it; evaluates nothing.
 */
package com.inet.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A field of a report. The type code tells the kind: 10 special field, 11 summary field, 12 group name field,
 * 13 formula field, 14 database field, 16 prompt field, 17 SQL expression field, 15 sort field.
 */
public abstract class Field implements ReferencedObject, Validatable, Serializable, Cloneable
{
    private final int type;

    private String name;

    /** The value type of the field, e.g. 6 number, 8 boolean, 9 date, 11 string, 14 binary. */
    int valueType;

    /** The engine of the report of this field. */
    Engine engine;

    private List<ReferenceHolder> holders = new ArrayList<>();

    /**
     * Creates a field.
     * @param type the kind of field
     * @param name the name
     * @param valueType the value type
     */
    Field( int type, String name, int valueType )
    {
        this.type = type;
        this.name = name;
        this.valueType = valueType;
    }

    /**
     * Returns the kind of this field.
     * @return the type code
     */
    public int getType()
    {
        return type;
    }

    /**
     * Returns the name.
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name and tells the listeners of the fields of the report; references in formulas are not changed.
     * @param name the name
     * @see #rename(String)
     */
    public void setName( String name )
    {
        this.name = name;
        if( engine != null )
        {
            engine.fields.fire( 2, this );
        }
    }

    /**
     * Renames this field and changes the references to it in the formulas of the report.
     * @param newName the new name
     * @throws ReportException never in the stand-in
     */
    public void rename( String newName ) throws ReportException
    {
        String oldRef = getRefName();
        setName( newName );
        if( engine != null )
        {
            engine.fields.renameReferences( this, oldRef );
        }
    }

    /**
     * Whether a name is the name of this field.
     * @param newName the name
     * @return true if this field has that name
     */
    public boolean checkNameExists( String newName )
    {
        return newName != null && newName.equalsIgnoreCase( getName() );
    }

    /**
     * Returns the name with which formulas refer to this field, without the braces.
     * @return the reference name
     */
    public String getRefName()
    {
        return getName();
    }

    /**
     * Returns the value type.
     * @return the value type
     */
    public int getValueType()
    {
        return valueType;
    }

    /**
     * Sets the value type.
     * @param valueType the value type
     */
    public void setValueType( int valueType )
    {
        this.valueType = valueType;
    }

    /**
     * Returns the engine of the report of this field.
     * @return the engine or null
     */
    public Engine getEngine()
    {
        return engine;
    }

    /**
     * Returns the field whose values this field shows; that is this field itself unless it is based on another.
     * @return the field
     */
    public Field getField()
    {
        return this;
    }

    /**
     * Returns the group this field belongs to.
     * @return the group or null
     */
    public Group getGroup()
    {
        return null;
    }

    /**
     * Returns the position of this field in the list of fields of its kind.
     * @return the index or -1
     */
    public int indexOf()
    {
        return engine == null ? -1 : engine.fields.indexOf( this );
    }

    /**
     * Copies this field under a new name; a copy of a listed field is added to the fields of the report.
     * @param newName the name of the copy
     * @return the copy
     */
    public Field duplicate( String newName )
    {
        Field copy = copy();
        copy.setName( newName );
        if( engine != null && indexOf() >= 0 )
        {
            engine.fields.add( copy );
        }
        return copy;
    }

    /**
     * Copies this field without its reference holders.
     * @return the copy
     */
    Field copy()
    {
        try
        {
            Field copy = (Field)clone();
            copy.holders = new ArrayList<>();
            return copy;
        }
        catch( CloneNotSupportedException e )
        {
            throw new IllegalStateException( e );
        }
    }

    @Override
    public ReferenceHolder[] getReferenceHolders()
    {
        return holders.toArray( new ReferenceHolder[holders.size()] );
    }

    /**
     * Returns the count of holders that refer to this field.
     * @return the count
     */
    public int getReferenceHolderCount()
    {
        return holders.size();
    }

    /**
     * Returns the count of holders that refer to this field, counting the holders of internal summary fields
     * instead of the summary fields.
     * @return the count
     */
    public int getRealReferenceCount()
    {
        int count = 0;
        for( ReferenceHolder holder : holders )
        {
            if( holder instanceof SummaryField && ( (SummaryField)holder ).isInternalField() )
            {
                count += ( (SummaryField)holder ).getRealReferenceCount();
            }
            else
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Whether anything refers to this field.
     * @return true if used
     */
    public boolean isUsed()
    {
        return !holders.isEmpty();
    }

    /**
     * Adds a holder that refers to this field.
     * @param holder the holder
     */
    void addReferenceHolder( ReferenceHolder holder )
    {
        if( !holders.contains( holder ) )
        {
            holders.add( holder );
        }
    }

    /**
     * Removes a holder that refers to this field.
     * @param holder the holder
     */
    void removeReferenceHolder( ReferenceHolder holder )
    {
        holders.remove( holder );
    }

    @Override
    public Validity validate()
    {
        return new Validity( Validity.States.VALID, null );
    }

    @Override
    public String toString()
    {
        return getName();
    }
}
