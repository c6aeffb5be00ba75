// Stand-in for the 3D chart renderer: keeps what the designer sets; renders nothing.
package com.inet.chart3d;

/**
 * The drawing styles of the 3D renderer.
 */
public final class ChartStyle
{
    /** Blocks. */
    public static final ChartStyle BAR_STYLE = new ChartStyle();

    /** Pyramids. */
    public static final ChartStyle PYRAMID_STYLE = new ChartStyle();

    /** Cones. */
    public static final ChartStyle CONE_STYLE = new ChartStyle();

    /** Cylinders. */
    public static final ChartStyle CYLINDER_STYLE = new ChartStyle();

    /** Octagons. */
    public static final ChartStyle OCTAGON_STYLE = new ChartStyle();

    /** Blocks with cut corners. */
    public static final ChartStyle CUTCORNER_STYLE = new ChartStyle();

    /** A surface. */
    public static final ChartStyle SURFACE_STYLE = new ChartStyle();

    /** A solid surface. */
    public static final ChartStyle SURFACE_SOLID_STYLE = new ChartStyle();

    /** A honeycomb surface. */
    public static final ChartStyle SURFACE_HONEYCOMB_STYLE = new ChartStyle();

    /** Areas that connect the series. */
    public static final ChartStyle CONNECT_SERIES_STYLE = new ChartStyle();

    /** Areas that connect the groups. */
    public static final ChartStyle CONNECT_GROUP_STYLE = new ChartStyle();

    /** Floating cubes. */
    public static final ChartStyle FLOATING_CUBES_STYLE = new ChartStyle();

    /**
     * Creates the style of a constant.
     */
    private ChartStyle()
    {
    }
}
