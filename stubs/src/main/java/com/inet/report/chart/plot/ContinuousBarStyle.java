// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

/**
 * The styles of bar plots over a continuous axis.
 */
public final class ContinuousBarStyle extends ContinuousStyle
{
    /** Bars over numbers. */
    public static final ContinuousBarStyle BAR_NUMBER = new ContinuousBarStyle( true, false );

    /** Bars over dates. */
    public static final ContinuousBarStyle BAR_DATE = new ContinuousBarStyle( false, false );

    /** Stacked bars over numbers. */
    public static final ContinuousBarStyle BAR_STACKED_NUMBER = new ContinuousBarStyle( true, true );

    /** Stacked bars over dates. */
    public static final ContinuousBarStyle BAR_STACKED_DATE = new ContinuousBarStyle( false, true );

    private final boolean stacked;

    /**
     * Creates a style.
     * @param number true for a number axis, false for a date axis
     * @param stacked true for stacked bars
     */
    private ContinuousBarStyle( boolean number, boolean stacked )
    {
        super( number );
        this.stacked = stacked;
    }

    /**
     * Returns whether this is a simple bar style.
     * @return true if it is
     */
    public boolean isSimpleBar()
    {
        return !stacked;
    }

    @Override
    public AbstractPlot getDefaultPlot()
    {
        return new ContinuousBarPlot( this );
    }
}
