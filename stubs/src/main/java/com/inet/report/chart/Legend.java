// Stand-in for the report engine's chart model: keeps what the designer sets; renders nothing.
package com.inet.report.chart;

import java.awt.Font;

/**
 * The legend of a chart: placement, font, colors and border.
 */
public class Legend extends BorderedArea
{
    /** The default font of the legend. */
    public static final Font DEFAULT_FONT = new Font( Font.SANS_SERIF, Font.PLAIN, 10 );

    private LegendPlacement  legendPlacement = LegendPlacement.RIGHT;

    private Font             legendFont      = DEFAULT_FONT;

    private int              legendColor;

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
}
