/*
 * Stand-in for the report engine's list of the row or column headers of a cross table.
 */
package com.inet.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The row or column headers of a cross table and their grand total.
 */
public class CrossTabHeaderList implements Serializable
{
    private final CrossTab crossTab;

    /** The headers. */
    final List<CrossTabHeader> headers = new ArrayList<>();

    private final CrossTabHeader grandTotal;

    private boolean indentLabel;

    private boolean suppressEmptyLines;

    private boolean totalOnStart;

    /**
     * Creates a list that holds its grand total, the header without a field, as first header.
     * @param crossTab the cross table
     */
    CrossTabHeaderList( CrossTab crossTab )
    {
        this.crossTab = crossTab;
        this.grandTotal = new CrossTabHeader( crossTab, null );
        headers.add( grandTotal );
    }

    /**
     * Adds a header that groups by a field.
     * @param field the field
     * @return the header
     */
    public CrossTabHeader add( Field field )
    {
        CrossTabHeader header = new CrossTabHeader( crossTab, field );
        headers.add( header );
        crossTab.layout();
        return header;
    }

    /**
     * Returns a header.
     * @param index the position
     * @return the header
     */
    public CrossTabHeader get( int index )
    {
        return headers.get( index );
    }

    /**
     * Returns the count of headers.
     * @return the count
     */
    public int size()
    {
        return headers.size();
    }

    /**
     * Removes a header.
     * @param index the position
     * @throws ReportException never in the stand-in
     */
    public void remove( int index ) throws ReportException
    {
        headers.remove( index );
        crossTab.layout();
    }

    /**
     * Returns the header of the grand total.
     * @return the grand total
     */
    public CrossTabHeader getGrandTotal()
    {
        return grandTotal;
    }

    /**
     * Whether the labels of the headers are indented in one column.
     * @return true if indented
     */
    public boolean getIndentLabel()
    {
        return indentLabel;
    }

    /**
     * Whether empty rows or columns are suppressed.
     * @return true if suppressed
     */
    public boolean getSuppressEmptyLines()
    {
        return suppressEmptyLines;
    }

    /**
     * Whether the totals come before the values.
     * @return true if the totals come first
     */
    public boolean getTotalOnStart()
    {
        return totalOnStart;
    }

    /**
     * Moves a header.
     * @param from the old position
     * @param to the new position
     * @throws ReportException never in the stand-in
     */
    public void move( int from, int to ) throws ReportException
    {
        headers.add( to, headers.remove( from ) );
        crossTab.layout();
    }

    /**
     * Sets whether empty rows or columns are suppressed.
     * @param suppressEmptyLines true to suppress
     */
    public void setSuppressEmptyLines( boolean suppressEmptyLines )
    {
        this.suppressEmptyLines = suppressEmptyLines;
    }

    /**
     * Sets whether the totals come before the values.
     * @param totalOnStart true if the totals come first
     */
    public void setTotalOnStart( boolean totalOnStart )
    {
        this.totalOnStart = totalOnStart;
    }
}
