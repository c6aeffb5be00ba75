/*
 * Stand-in for the report engine's line or box: keeps its end point, end section, line style and width.
 */
package com.inet.report;

/**
 * A line or box of a report. It may end in a following section.
 */
public abstract class AbstractLineElement extends Element implements LineProperties
{
    private int x2;

    private int y2;

    private Section endSection;

    private int lineStyle = 1;

    private int lineWidth = 15;

    /**
     * Creates the element.
     * @param type the type code
     */
    AbstractLineElement( int type )
    {
        super( type );
    }

    @Override
    public int getX2()
    {
        return x2;
    }

    @Override
    public void setX2( int x2 )
    {
        this.x2 = x2;
    }

    @Override
    public int getY2()
    {
        return y2;
    }

    @Override
    public void setY2( int y2 )
    {
        this.y2 = y2;
    }

    @Override
    public Section getEndSection()
    {
        return endSection;
    }

    @Override
    public void setEndSection( Section endSection )
    {
        this.endSection = endSection;
    }

    /**
     * Whether the element ends in another section than it starts.
     * @return true if it spans several sections
     */
    public boolean spansMultipleSections()
    {
        return endSection != null && endSection != parent;
    }

    /**
     * Returns the line style, 0 none, 1 single, 2 double, 3 dashed, 4 dotted.
     * @return the line style
     */
    public int getLineStyle()
    {
        return lineStyle;
    }

    /**
     * Sets the line style.
     * @param lineStyle 0 none, 1 single, 2 double, 3 dashed, 4 dotted
     */
    public void setLineStyle( int lineStyle )
    {
        this.lineStyle = lineStyle;
    }

    /**
     * Returns the line width.
     * @return the width in twips
     */
    public int getLineWidth()
    {
        return lineWidth;
    }

    /**
     * Sets the line width.
     * @param lineWidth the width in twips
     */
    public void setLineWidth( int lineWidth )
    {
        this.lineWidth = lineWidth;
    }
}
