// Stand-in for the report engine's chart model: keeps what the designer sets; renders nothing.
package com.inet.report.chart;

import java.awt.Font;
import java.io.Serializable;

import com.inet.report.FormulaField;

/**
 * A title of a chart or of a chart axis: its text or text formula, font and color.
 */
public class ChartTitle implements Serializable
{
    private Font         font;

    private int          color;

    private String       title;

    private FormulaField titleFormula;

    private boolean      showAutoTitle;

    /**
     * Creates a title without text.
     * @param font the font of the title
     * @param color the color of the title, as a report color
     */
    public ChartTitle( Font font, int color )
    {
        this.font = font;
        this.color = color;
    }

    /**
     * Returns the font.
     * @return the font
     */
    public Font getFont()
    {
        return font;
    }

    /**
     * Sets the font.
     * @param font the font
     */
    public void setFont( Font font )
    {
        this.font = font;
    }

    /**
     * Returns the color.
     * @return the report color
     */
    public int getColor()
    {
        return color;
    }

    /**
     * Sets the color.
     * @param color the report color
     */
    public void setColor( int color )
    {
        this.color = color;
    }

    /**
     * Returns the text of the title.
     * @return the text, may be null
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Sets the text of the title.
     * @param title the text
     */
    public void setTitle( String title )
    {
        this.title = title;
    }

    /**
     * Returns the formula that gives the text of the title.
     * @return the formula or null
     */
    public FormulaField getTitleFormula()
    {
        return titleFormula;
    }

    /**
     * Sets the formula that gives the text of the title.
     * @param titleFormula the formula or null
     */
    public void setTitleFormula( FormulaField titleFormula )
    {
        this.titleFormula = titleFormula;
    }

    /**
     * Returns whether the title text is made automatically.
     * @return true for an automatic title
     */
    public boolean isShowAutoTitle()
    {
        return showAutoTitle;
    }

    /**
     * Sets whether the title text is made automatically.
     * @param showAutoTitle true for an automatic title
     */
    public void setShowAutoTitle( boolean showAutoTitle )
    {
        this.showAutoTitle = showAutoTitle;
    }
}
