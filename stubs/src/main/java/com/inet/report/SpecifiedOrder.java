/*
 * Stand-in for the report engine's user specified order of the groups of a group: named groups, each given by a
 * formula.
 */
package com.inet.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user specified order of groups. Each named group holds the records for which its formula is true.
 */
public class SpecifiedOrder implements Serializable
{
    private final List<String> names = new ArrayList<>();

    private final List<FormulaField> formulas = new ArrayList<>();

    private int otherType;

    private String otherName;

    /**
     * Adds a named group.
     * @param name the name
     * @param formula the formula that selects its records
     */
    public void add( String name, FormulaField formula )
    {
        names.add( name );
        formulas.add( formula );
    }

    /**
     * Returns the count of named groups.
     * @return the count
     */
    public int getCount()
    {
        return names.size();
    }

    /**
     * Returns the name of a named group.
     * @param index the position
     * @return the name
     */
    public String getName( int index )
    {
        return names.get( index );
    }

    /**
     * Sets the name of a named group.
     * @param index the position
     * @param name the name
     */
    public void setName( int index, String name )
    {
        names.set( index, name );
    }

    /**
     * Returns the formula of a named group.
     * @param index the position
     * @return the formula
     */
    public FormulaField getFormulaField( int index )
    {
        return formulas.get( index );
    }

    /**
     * Removes a named group.
     * @param index the position
     */
    public void remove( int index )
    {
        names.remove( index );
        formulas.remove( index );
    }

    /**
     * Moves a named group.
     * @param index the position
     * @param offset how far it moves, negative to the front
     */
    public void move( int index, int offset )
    {
        names.add( index + offset, names.remove( index ) );
        formulas.add( index + offset, formulas.remove( index ) );
    }

    /**
     * Returns what happens with the records of no named group: 0 one group of others, 1 discarded, 2 a group for
     * each value.
     * @return the other type
     */
    public int getOtherType()
    {
        return otherType;
    }

    /**
     * Sets what happens with the records of no named group.
     * @param otherType 0 one group of others, 1 discarded, 2 a group for each value
     */
    public void setOtherType( int otherType )
    {
        this.otherType = otherType;
    }

    /**
     * Returns the name of the group of the other records.
     * @return the name
     */
    public String getOtherName()
    {
        return otherName;
    }

    /**
     * Sets the name of the group of the other records.
     * @param otherName the name
     */
    public void setOtherName( String otherName )
    {
        this.otherName = otherName;
    }
}
