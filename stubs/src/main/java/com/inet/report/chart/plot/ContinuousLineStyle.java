// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import com.inet.report.chart.axis.ContinuousDateAxis;
import com.inet.report.chart.axis.ContinuousNumberAxis;

/**
 * The styles of line plots over a continuous axis.
 */
public final class ContinuousLineStyle extends ContinuousStyle
{
    /** Lines over numbers. */
    public static final ContinuousLineStyle LINE_NUMBER = new ContinuousLineStyle( true );

    /** Lines over dates. */
    public static final ContinuousLineStyle LINE_DATE = new ContinuousLineStyle( false );

    /**
     * Creates a style.
     * @param number true for a number axis, false for a date axis
     */
    private ContinuousLineStyle( boolean number )
    {
        super( number );
    }

    @Override
    public AbstractPlot getDefaultPlot()
    {
        return new AbstractLinePlot( this, isNumber() ? new ContinuousNumberAxis() : new ContinuousDateAxis(), new ContinuousNumberAxis() )
        {
        };
    }
}
