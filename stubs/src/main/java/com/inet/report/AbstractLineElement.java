/*
 * Stand-in for the report engine's line or box: keeps its end point, end section, line style and width; within one
 * section its width and height are those from its start to its end point.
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

    /**
     * Returns the width, from x to x2.
     * @return the width in twips
     */
    @Override
    public int getWidth()
    {
        return x2 - getX();
    }

    /**
     * Sets the width by moving x2.
     * @param width the width in twips
     */
    @Override
    public void setWidth( int width )
    {
        x2 = getX() + width;
    }

    /**
     * Returns the height, from y to y2 within one section.
     * @return the height in twips
     */
    @Override
    public int getHeight()
    {
        return spansMultipleSections() ? super.getHeight() : y2 - getY();
    }

    /**
     * Sets the height, by moving y2 within one section.
     * @param height the height in twips
     */
    @Override
    public void setHeight( int height )
    {
        super.setHeight( height );
        if( !spansMultipleSections() )
        {
            y2 = getY() + height;
        }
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
