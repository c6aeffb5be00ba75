package com.inet.adhoc.base.model;

/**
 * One comparison between a field of each of the two tables of its owning TableJoin.
 */
public class JoinLink
{
    private TableJoin owner;

    private ReportField firstField;

    private ReportField secondField;

    private int operation;

    /**
     * Create a new join link
     * 
     * @param firstField first tablefield
     * @param secondField the other tablefield
     * @param operation the operation between the fields, 0 to 5
     * @param owner the owner
     * @throws IllegalArgumentException the fields has the same tablesource name
     */
    JoinLink( ReportField firstField, ReportField secondField, int operation, TableJoin owner )
    {
        // Both fields are required, because equals and the TableJoin methods dereference them
        // without checks.
        if( firstField == null || secondField == null )
        {
            throw new IllegalArgumentException( "firstField or secondField is null" );
        }
        // A null table name on the first field skips this check, so two fields with no table name
        // are accepted.
        if( firstField.getTableSourceName() != null && firstField.getTableSourceName().equals( secondField.getTableSourceName() ) )
        {
            throw new IllegalArgumentException( "the same Tablesource names" );
        }
        // Every link needs an owner; the constructor is package-private so only TableJoin creates
        // links.
        if( owner == null )
        {
            throw new IllegalArgumentException( "owner is null" );
        }
        // Throws before any field is set if the operation is outside 0 to 5.
        setOperation( operation );
        this.firstField = firstField;
        this.secondField = secondField;
        this.owner = owner;
    }

    /**
     * @param operation Operation zwischen den Feldern
     */
    public void setOperation( int operation )
    {
        // Checked before assignment, so an invalid value leaves the old operation unchanged.
        checkOperation( operation );
        this.operation = operation;
    }

    /**
     * Get the first field
     * 
     * @return the field
     */
    public ReportField getFirstField()
    {
        return firstField;
    }

    /**
     * Get the second field
     * 
     * @return the field
     */
    public ReportField getSecondField()
    {
        return secondField;
    }

    /**
     * Operation zwischen den Feldern, 0 to 5
     *
     * @return link type
     */
    public int getOperation()
    {
        return operation;
    }

    /**
     * Field owner
     * 
     * @return the owner
     */
    public TableJoin getOwner()
    {
        return owner;
    }

    /**
     * @param operation the operation, valid from 0 to 5
     */
    private void checkOperation( int operation )
    {
        if( operation < 0 || operation > 5 )
        {
            throw new IllegalArgumentException( "illegal argument 'op' " + operation );
        }
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals( Object obj )
    {
        // The owner is not compared. Orientation matters, so (a, b) and (b, a) are different
        // links.
        if( !( obj instanceof JoinLink ) )
        {
            return false;
        }
        JoinLink o = (JoinLink)obj;
        if( !firstField.equals( o.firstField ) )
        {
            return false;
        }
        if( !secondField.equals( o.secondField ) )
        {
            return false;
        }
        if( operation != o.operation )
        {
            return false;
        }
        return true;
    }
}
