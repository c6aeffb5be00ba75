// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

/**
 * The styles of bar plots.
 */
public final class BarStyle extends ChartStyle
{
    /** Simple bars. */
    public static final BarStyle BAR2D = new BarStyle( 0 );

    /** Stacked bars. */
    public static final BarStyle BAR2D_STACKED = new BarStyle( 1 );

    /** Stacked bars in percent. */
    public static final BarStyle BAR2D_PERCENT = new BarStyle( 2 );

    /** Box plot bars. */
    public static final BarStyle BAR2D_BOXED = new BarStyle( 3 );

    /** Simple bars with a 3D look. */
    public static final BarStyle BAR3D = new BarStyle( 0 );

    /** Stacked bars with a 3D look. */
    public static final BarStyle BAR3D_STACKED = new BarStyle( 1 );

    /** Stacked bars in percent with a 3D look. */
    public static final BarStyle BAR3D_PERCENT = new BarStyle( 2 );

    private final int kind;

    /**
     * Creates a style.
     * @param kind 0 simple, 1 stacked, 2 percent, 3 boxed
     */
    private BarStyle( int kind )
    {
        this.kind = kind;
    }

    /**
     * Returns whether this is a simple bar style.
     * @return true if it is
     */
    public boolean isSimpleBar()
    {
        return kind == 0;
    }

    /**
     * Returns whether this is a stacked bar style.
     * @return true if it is
     */
    public boolean isStackedBar()
    {
        return kind == 1;
    }

    /**
     * Returns whether this is a percent bar style.
     * @return true if it is
     */
    public boolean isPercentBar()
    {
        return kind == 2;
    }

    @Override
    public AbstractPlot getDefaultPlot()
    {
        return new BarPlot( this );
    }
}
