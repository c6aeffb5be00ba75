// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import com.inet.chart3d.geom.ViewParams;
import com.inet.report.chart.axis.BaseAxis;
import com.inet.report.chart.axis.DiscreteNumberAxis;
import com.inet.report.chart.axis.GroupAxis;

/**
 * A real 3D plot with category, series and data axes.
 */
public class Chart3DPlot extends StandardPlot
{
    /** The default color of the base (light gray). */
    public static final int DEFAULT_BASE_COLOR = 0xC0C0C0;

    /** The default color of the walls (white). */
    public static final int DEFAULT_WALL_COLOR = 0xFFFFFF;

    private final BaseAxis  seriesAxis         = new GroupAxis();

    /**
     * Creates a 3D plot.
     * @param style the style
     */
    public Chart3DPlot( Chart3DStyle style )
    {
        super( style, new GroupAxis(), new DiscreteNumberAxis() );
        setBackColor( DEFAULT_BASE_COLOR );
    }

    /**
     * Returns the series axis.
     * @return the axis
     */
    public BaseAxis getSeriesAxis()
    {
        return seriesAxis;
    }

    private ViewParams viewParams = ViewParams.createDefault();

    private int wallBackColor = DEFAULT_WALL_COLOR;

    /**
     * Returns the view angles.
     * @return the view angles
     */
    public ViewParams getViewParams()
    {
        return viewParams;
    }

    /**
     * Sets the view angles.
     * @param viewParams the view angles
     */
    public void setViewParams( ViewParams viewParams )
    {
        this.viewParams = viewParams;
    }

    /**
     * Returns the report color of the walls.
     * @return the report color of the walls
     */
    public int getWallBackColor()
    {
        return wallBackColor;
    }

    /**
     * Sets the report color of the walls.
     * @param wallBackColor the report color of the walls
     */
    public void setWallBackColor( int wallBackColor )
    {
        this.wallBackColor = wallBackColor;
    }
}
