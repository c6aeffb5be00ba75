// Stand-in for the report engine's chart model: keeps what the designer sets; renders nothing.
package com.inet.report.chart;

import java.io.Serializable;

/**
 * A part of a chart with a background color and a border, like the legend or a plot.
 */
public abstract class BorderedArea implements Serializable
{
    private int     backColor = 0xFFFFFF;

    private boolean drawOutline;

    private int     outlineColor;

    private int     outlineStyle;

    private int     outlineWidth;

    /**
     * Returns the background color.
     * @return the report color
     */
    public int getBackColor()
    {
        return backColor;
    }

    /**
     * Sets the background color.
     * @param backColor the report color
     */
    public void setBackColor( int backColor )
    {
        this.backColor = backColor;
    }

    /**
     * Returns whether a border is drawn.
     * @return true if a border is drawn
     */
    public boolean isDrawOutline()
    {
        return drawOutline;
    }

    /**
     * Sets whether a border is drawn.
     * @param drawOutline true to draw a border
     */
    public void setDrawOutline( boolean drawOutline )
    {
        this.drawOutline = drawOutline;
    }

    /**
     * Returns the border color.
     * @return the report color
     */
    public int getOutlineColor()
    {
        return outlineColor;
    }

    /**
     * Sets the border color.
     * @param outlineColor the report color
     */
    public void setOutlineColor( int outlineColor )
    {
        this.outlineColor = outlineColor;
    }

    /**
     * Returns the border line style.
     * @return the line style
     */
    public int getOutlineStyle()
    {
        return outlineStyle;
    }

    /**
     * Sets the border line style.
     * @param outlineStyle the line style
     */
    public void setOutlineStyle( int outlineStyle )
    {
        this.outlineStyle = outlineStyle;
    }

    /**
     * Returns the border width.
     * @return the width
     */
    public int getOutlineWidth()
    {
        return outlineWidth;
    }

    /**
     * Sets the border width.
     * @param outlineWidth the width
     */
    public void setOutlineWidth( int outlineWidth )
    {
        this.outlineWidth = outlineWidth;
    }
}
