// Stand-in for the report engine's chart model: keeps what the designer sets; renders nothing.
package com.inet.report.chart;

import java.awt.Font;

/**
 * The legend of a chart: placement, font, colors and border.
 */
public class Legend
{
    /** The default font of the legend. */
    public static final Font DEFAULT_FONT = new Font( Font.SANS_SERIF, Font.PLAIN, 10 );

    private LegendPlacement  legendPlacement = LegendPlacement.RIGHT;

    private Font             legendFont      = DEFAULT_FONT;

    private int              legendColor;

    private int              backColor       = 0xFFFFFF;

    private boolean          drawOutline;

    private int              outlineColor;

    private int              outlineStyle;

    private int              outlineWidth;

    /**
     * Returns the placement.
     * @return the placement
     */
    public LegendPlacement getLegendPlacement()
    {
        return legendPlacement;
    }

    /**
     * Sets the placement.
     * @param legendPlacement the placement
     */
    public void setLegendPlacement( LegendPlacement legendPlacement )
    {
        this.legendPlacement = legendPlacement;
    }

    /**
     * Returns the font of the legend texts.
     * @return the font
     */
    public Font getLegendFont()
    {
        return legendFont;
    }

    /**
     * Sets the font of the legend texts.
     * @param legendFont the font
     */
    public void setLegendFont( Font legendFont )
    {
        this.legendFont = legendFont;
    }

    /**
     * Returns the color of the legend texts.
     * @return the report color
     */
    public int getLegendColor()
    {
        return legendColor;
    }

    /**
     * Sets the color of the legend texts.
     * @param legendColor the report color
     */
    public void setLegendColor( int legendColor )
    {
        this.legendColor = legendColor;
    }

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
