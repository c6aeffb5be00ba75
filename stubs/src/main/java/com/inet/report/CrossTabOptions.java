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
}
