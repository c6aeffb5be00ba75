/*
 * Stand-in for the report engine's order of the groups of a group by the values of summaries.
 */
package com.inet.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Orders the groups by the values of summary fields, e.g. the top 5 groups.
 */
public class BySummaryOrder implements Serializable
{
    private int sortType;
    private int sortDirection;
    private int n;
    private int other;
    private String otherName;

    /**
     * Returns the kind of order: all groups, top N, bottom N, top or bottom N percent.
     * @return the kind of order: all groups, top N, bottom N, top or bottom N percent
     */
    public int getSortType()
    {
        return sortType;
    }

    /**
     * Sets the kind of order: all groups, top N, bottom N, top or bottom N percent.
     * @param sortType the kind of order: all groups, top N, bottom N, top or bottom N percent
     */
    public void setSortType( int sortType )
    {
        this.sortType = sortType;
    }

    /**
     * Returns the sort direction, 0 ascending, 1 descending.
     * @return the sort direction, 0 ascending, 1 descending
     */
    public int getSortDirection()
    {
        return sortDirection;
    }

    /**
     * Sets the sort direction, 0 ascending, 1 descending.
     * @param sortDirection the sort direction, 0 ascending, 1 descending
     */
    public void setSortDirection( int sortDirection )
    {
        this.sortDirection = sortDirection;
    }

    /**
     * Returns the N of the top or bottom N groups.
     * @return the N of the top or bottom N groups
     */
    public int getN()
    {
        return n;
    }

    /**
     * Sets the N of the top or bottom N groups.
     * @param n the N of the top or bottom N groups
     */
    public void setN( int n )
    {
        this.n = n;
    }

    /**
     * Returns the what happens with the other groups.
     * @return the what happens with the other groups
     */
    public int getOther()
    {
        return other;
    }

    /**
     * Sets the what happens with the other groups.
     * @param other the what happens with the other groups
     */
    public void setOther( int other )
    {
        this.other = other;
    }

    /**
     * Returns the name of the group of the other groups.
     * @return the name of the group of the other groups
     */
    public String getOtherName()
    {
        return otherName;
    }

    /**
     * Sets the name of the group of the other groups.
     * @param otherName the name of the group of the other groups
     */
    public void setOtherName( String otherName )
    {
        this.otherName = otherName;
    }

    private final List<SummaryField> summaryFields = new ArrayList<>();

    /**
     * Adds a summary field by which the groups are ordered.
     * @param field the summary field
     */
    public void addSummaryField( SummaryField field )
    {
        summaryFields.add( field );
    }

    /**
     * Returns the count of summary fields.
     * @return the count
     */
    public int getSummaryFieldCount()
    {
        return summaryFields.size();
    }

    /**
     * Returns a summary field.
     * @param index the position
     * @return the summary field
     */
    public SummaryField getSummaryField( int index )
    {
        return summaryFields.get( index );
    }

    /**
     * Removes a summary field.
     * @param index the position
     */
    public void removeSummaryField( int index )
    {
        summaryFields.remove( index );
    }
}
