/*
 * Stand-in for the report engine's range of values: two limits, each included or not.
 */
package com.inet.report;

/**
 * A range of values between two limits.
 */
public class FormulaRange
{
    private final Object from;

    private final Object to;

    private boolean lowLimitIncluded = true;

    private boolean highLimitIncluded = true;

    /**
     * Creates a range; both limits are included.
     * @param from the low limit or null for no limit
     * @param to the high limit or null for no limit
     */
    public FormulaRange( Object from, Object to )
    {
        this.from = from;
        this.to = to;
    }

    /**
     * Returns the low limit.
     * @return the low limit or null
     */
    public Object getFrom()
    {
        return from;
    }

    /**
     * Returns the high limit.
     * @return the high limit or null
     */
    public Object getTo()
    {
        return to;
    }

    /**
     * Whether the low limit belongs to the range.
     * @return true if included
     */
    public boolean isLowLimitIncluded()
    {
        return lowLimitIncluded;
    }

    /**
     * Sets whether the low limit belongs to the range.
     * @param lowLimitIncluded true if included
     */
    public void setLowLimitIncluded( boolean lowLimitIncluded )
    {
        this.lowLimitIncluded = lowLimitIncluded;
    }

    /**
     * Whether the high limit belongs to the range.
     * @return true if included
     */
    public boolean isHighLimitIncluded()
    {
        return highLimitIncluded;
    }

    /**
     * Sets whether the high limit belongs to the range.
     * @param highLimitIncluded true if included
     */
    public void setHighLimitIncluded( boolean highLimitIncluded )
    {
        this.highLimitIncluded = highLimitIncluded;
    }
}
