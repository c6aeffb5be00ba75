// Stand-in for the report engine's chart axes: keeps what the designer sets; renders nothing.
package com.inet.report.chart.axis;

import java.awt.Font;
import java.io.Serializable;

import com.inet.report.chart.ChartTitle;

/**
 * The common settings of a chart axis: title, tick labels, line, grid lines and position.
 */
public abstract class BaseAxis implements Serializable
{
    /** The default title of an axis; new axes start with a copy of it. */
    public static final ChartTitle DEFAULT_TITLE           = new ChartTitle( new Font( Font.SANS_SERIF, Font.BOLD, 10 ), 0 );

    /** The default font of the tick labels. */
    public static final Font       DEFAULT_TICK_LABEL_FONT = new Font( Font.SANS_SERIF, Font.PLAIN, 10 );

    /** The default color of the axis line (gray). */
    public static final int        DEFAULT_AXIS_LINE_COLOR = 0x808080;

    /** The default color of the grid lines (light gray). */
    public static final int        DEFAULT_GRIDLINE_COLOR  = 0xC0C0C0;

    private ChartTitle title = new ChartTitle( DEFAULT_TITLE.getFont(), DEFAULT_TITLE.getColor() );

    private Font tickLabelFont = DEFAULT_TICK_LABEL_FONT;

    private int tickLabelColor;

    private boolean inverseOrder;

    private int axisLineColor = DEFAULT_AXIS_LINE_COLOR;

    private AxisPosition axisPosition = AxisPosition.ON_MIN;

    private boolean gridlinesVisible;

    private int gridlineColor = DEFAULT_GRIDLINE_COLOR;

    /**
     * Returns the title of the axis.
     * @return the title of the axis
     */
    public ChartTitle getTitle()
    {
        return title;
    }

    /**
     * Sets the title of the axis.
     * @param title the title of the axis
     */
    public void setTitle( ChartTitle title )
    {
        this.title = title;
    }

    /**
     * Returns the font of the tick labels.
     * @return the font of the tick labels
     */
    public Font getTickLabelFont()
    {
        return tickLabelFont;
    }

    /**
     * Sets the font of the tick labels.
     * @param tickLabelFont the font of the tick labels
     */
    public void setTickLabelFont( Font tickLabelFont )
    {
        this.tickLabelFont = tickLabelFont;
    }

    /**
     * Returns the report color of the tick labels.
     * @return the report color of the tick labels
     */
    public int getTickLabelColor()
    {
        return tickLabelColor;
    }

    /**
     * Sets the report color of the tick labels.
     * @param tickLabelColor the report color of the tick labels
     */
    public void setTickLabelColor( int tickLabelColor )
    {
        this.tickLabelColor = tickLabelColor;
    }

    /**
     * Returns the flag for a reversed order of the values.
     * @return the flag for a reversed order of the values
     */
    public boolean isInverseOrder()
    {
        return inverseOrder;
    }

    /**
     * Sets the flag for a reversed order of the values.
     * @param inverseOrder the flag for a reversed order of the values
     */
    public void setInverseOrder( boolean inverseOrder )
    {
        this.inverseOrder = inverseOrder;
    }

    /**
     * Returns the report color of the axis line.
     * @return the report color of the axis line
     */
    public int getAxisLineColor()
    {
        return axisLineColor;
    }

    /**
     * Sets the report color of the axis line.
     * @param axisLineColor the report color of the axis line
     */
    public void setAxisLineColor( int axisLineColor )
    {
        this.axisLineColor = axisLineColor;
    }

    /**
     * Returns the position of the axis.
     * @return the position of the axis
     */
    public AxisPosition getAxisPosition()
    {
        return axisPosition;
    }

    /**
     * Sets the position of the axis.
     * @param axisPosition the position of the axis
     */
    public void setAxisPosition( AxisPosition axisPosition )
    {
        this.axisPosition = axisPosition;
    }

    /**
     * Returns the visibility of the grid lines.
     * @return the visibility of the grid lines
     */
    public boolean isGridlinesVisible()
    {
        return gridlinesVisible;
    }

    /**
     * Sets the visibility of the grid lines.
     * @param gridlinesVisible the visibility of the grid lines
     */
    public void setGridlinesVisible( boolean gridlinesVisible )
    {
        this.gridlinesVisible = gridlinesVisible;
    }

    /**
     * Returns the report color of the grid lines.
     * @return the report color of the grid lines
     */
    public int getGridlineColor()
    {
        return gridlineColor;
    }

    /**
     * Sets the report color of the grid lines.
     * @param gridlineColor the report color of the grid lines
     */
    public void setGridlineColor( int gridlineColor )
    {
        this.gridlineColor = gridlineColor;
    }
}
