/*
 * Stand-in for the report engine's body of a cross table: keeps the summaries and the cells that show them.
 */
package com.inet.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The body of a cross table. It has a cell for each row and column and for the totals.
 */
public class CrossTabBody implements Serializable
{
    private final CrossTab crossTab;

    private final List<SummaryField> summaries = new ArrayList<>();

    private final Map<Integer, CrossTabBodyCell> cells = new HashMap<>();

    /**
     * Creates the body.
     * @param crossTab the cross table
     */
    CrossTabBody( CrossTab crossTab )
    {
        this.crossTab = crossTab;
    }

    /**
     * Adds a summary.
     * @param summary the summary field
     */
    void addSummaryField( SummaryField summary )
    {
        summaries.add( summary );
        crossTab.layout();
    }

    /**
     * Adds a summary of a field, named as the field.
     * @param field the field to summarize
     * @param operation the summary operation
     * @return the summary field
     */
    public SummaryField addSummaryField( Field field, int operation )
    {
        SummaryField summary = new SummaryField( field, operation, field.getName() );
        summary.setSummaryFieldType( 1 );
        addSummaryField( summary );
        return summary;
    }

    /**
     * Moves a summary.
     * @param from the old position
     * @param to the new position
     */
    public void moveSummaryField( int from, int to )
    {
        summaries.add( to, summaries.remove( from ) );
    }

    /**
     * Returns the count of summaries.
     * @return the count
     */
    public int getSummaryFieldsCount()
    {
        return summaries.size();
    }

    /**
     * Returns a summary.
     * @param index the position
     * @return the summary field
     */
    public SummaryField getSummaryField( int index )
    {
        return summaries.get( index );
    }

    /**
     * Removes a summary.
     * @param index the position
     * @throws ReportException never in the stand-in
     */
    public void removeSummaryField( int index ) throws ReportException
    {
        summaries.remove( index );
        crossTab.layout();
    }

    /**
     * Returns the count of cells: one for each row and column header, the grand totals included.
     * @return the count
     */
    public int getCellCount()
    {
        return crossTab.getRows().size() * crossTab.getColumns().size();
    }

    /**
     * Returns a cell.
     * @param index the position, row by row
     * @return the cell
     */
    public CrossTabBodyCell getCell( int index )
    {
        return cells.computeIfAbsent( Integer.valueOf( index ), i -> new CrossTabBodyCell( crossTab, this ) );
    }

    /**
     * Returns a cell.
     * @param row the row
     * @param column the column
     * @return the cell
     */
    public CrossTabBodyCell getCell( int row, int column )
    {
        return getCell( row * crossTab.getColumns().size() + column );
    }
}
