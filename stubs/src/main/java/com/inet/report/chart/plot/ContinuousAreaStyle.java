// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import com.inet.report.chart.axis.ContinuousDateAxis;
import com.inet.report.chart.axis.ContinuousNumberAxis;

/**
 * The styles of area plots over a continuous axis.
 */
public final class ContinuousAreaStyle extends ContinuousStyle
{
    /** Areas over numbers. */
    public static final ContinuousAreaStyle AREA_NUMBER = new ContinuousAreaStyle( true );

    /** Areas over dates. */
    public static final ContinuousAreaStyle AREA_DATE = new ContinuousAreaStyle( false );

    /**
     * Creates a style.
     * @param number true for a number axis, false for a date axis
     */
    private ContinuousAreaStyle( boolean number )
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
