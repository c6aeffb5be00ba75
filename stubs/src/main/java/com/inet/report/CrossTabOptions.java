/*
 * Stand-in for the report engine's options of a cross table.
 */
package com.inet.report;

import java.io.Serializable;

/**
 * The options of a cross table.
 */
public class CrossTabOptions implements Serializable
{
    private boolean summaryHorizontal;

    private boolean separateLabelPerSummaryValue;

    private boolean showGrid = true;

    /**
     * Whether the summaries of a cell are placed side by side.
     * @return true if horizontal
     */
    public boolean getSummaryHorizontal()
    {
        return summaryHorizontal;
    }

    /**
     * Whether each summary value gets its own label.
     * @return true for a label per summary value
     */
    public boolean getSeparateLabelPerSummaryValue()
    {
        return separateLabelPerSummaryValue;
    }

    /**
     * Whether the grid lines are shown.
     * @return true if shown
     */
    public boolean getShowGrid()
    {
        return showGrid;
    }

    /**
     * Sets whether the grid lines are shown.
     * @param showGrid true to show
     */
    public void setShowGrid( boolean showGrid )
    {
        this.showGrid = showGrid;
    }
}
