// Stand-in for the report engine's chart axes: keeps what the designer sets; renders nothing.
package com.inet.report.chart.axis;

import java.io.Serializable;

/**
 * A marker drawn on a value axis.
 */
public abstract class AbstractMarker implements Serializable
{
    private int color;

    private int lineStyle;

    private int lineWidth;

    /**
     * Returns the report color of the marker.
     * @return the report color of the marker
     */
    public int getColor()
    {
        return color;
    }

    /**
     * Sets the report color of the marker.
     * @param color the report color of the marker
     */
    public void setColor( int color )
    {
        this.color = color;
    }

    /**
     * Returns the line style of the marker.
     * @return the line style of the marker
     */
    public int getLineStyle()
    {
        return lineStyle;
    }

    /**
     * Sets the line style of the marker.
     * @param lineStyle the line style of the marker
     */
    public void setLineStyle( int lineStyle )
    {
        this.lineStyle = lineStyle;
    }

    /**
     * Returns the line width of the marker.
     * @return the line width of the marker
     */
    public int getLineWidth()
    {
        return lineWidth;
    }

    /**
     * Sets the line width of the marker.
     * @param lineWidth the line width of the marker
     */
    public void setLineWidth( int lineWidth )
    {
        this.lineWidth = lineWidth;
    }
}
