// Stand-in for the report engine's chart label formats: keeps what the designer sets; renders nothing.
package com.inet.report.chart.format;

import java.io.Serializable;

/**
 * A format of the value labels of a chart.
 */
public abstract class ChartFormat implements Cloneable, Serializable
{
    /**
     * Returns a copy of this format.
     * @return the copy
     */
    @Override
    public ChartFormat clone()
    {
        try
        {
            return (ChartFormat)super.clone();
        }
        catch( CloneNotSupportedException e )
        {
            throw new IllegalStateException( e );
        }
    }
}
