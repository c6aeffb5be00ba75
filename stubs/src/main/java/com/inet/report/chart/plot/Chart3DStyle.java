// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

/**
 * The styles of real 3D plots.
 */
public final class Chart3DStyle extends ChartStyle
{
    /** Blocks. */
    public static final Chart3DStyle BAR = new Chart3DStyle( false );

    /** Pyramids. */
    public static final Chart3DStyle PYRAMID = new Chart3DStyle( false );

    /** Cones. */
    public static final Chart3DStyle CONE = new Chart3DStyle( false );

    /** Cylinders. */
    public static final Chart3DStyle CYLINDER = new Chart3DStyle( false );

    /** Octagons. */
    public static final Chart3DStyle OCTAGON = new Chart3DStyle( false );

    /** Blocks with cut corners. */
    public static final Chart3DStyle CUTCORNER = new Chart3DStyle( false );

    /** Floating cubes. */
    public static final Chart3DStyle FLOATING_CUBES = new Chart3DStyle( false );

    /** A surface. */
    public static final Chart3DStyle SURFACE = new Chart3DStyle( true );

    /** A solid surface. */
    public static final Chart3DStyle SURFACE_SOLID = new Chart3DStyle( true );

    /** A honeycomb surface. */
    public static final Chart3DStyle SURFACE_HONEYCOMB = new Chart3DStyle( true );

    /** Areas that connect the series. */
    public static final Chart3DStyle AREA_CONNECTED_SERIES = new Chart3DStyle( false );

    /** Areas that connect the groups. */
    public static final Chart3DStyle AREA_CONNECTED_GROUPS = new Chart3DStyle( false );

    private final boolean surface;

    /**
     * Creates a style.
     * @param surface true for a surface
     */
    private Chart3DStyle( boolean surface )
    {
        this.surface = surface;
    }

    /**
     * Returns whether this is a surface style.
     * @return true if it is
     */
    public boolean isSurface()
    {
        return surface;
    }

    @Override
    public AbstractPlot getDefaultPlot()
    {
        return new Chart3DPlot( this );
    }
}
