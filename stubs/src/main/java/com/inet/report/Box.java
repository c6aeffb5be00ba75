/*
 * Stand-in for the report engine's box element: a rectangle with optionally rounded corners.
 */
package com.inet.report;

/**
 * A box of a report.
 */
public class Box extends AbstractLineElement implements BoxProperties
{
    private int cornerEllipseWidth;

    private int cornerEllipseHeight;

    /**
     * Creates a box.
     */
    Box()
    {
        super( 38 );
    }

    /**
     * Returns the width of the ellipse of the rounded corners.
     * @return the width in twips
     */
    public int getCornerEllipseWidth()
    {
        return cornerEllipseWidth;
    }

    /**
     * Returns the height of the ellipse of the rounded corners.
     * @return the height in twips
     */
    public int getCornerEllipseHeight()
    {
        return cornerEllipseHeight;
    }

    /**
     * Sets the width of the ellipse of the rounded corners.
     * @param width the width in twips
     */
    public void setCornerEllipseWidth( int width )
    {
        cornerEllipseWidth = width;
    }

    /**
     * Sets the height of the ellipse of the rounded corners.
     * @param height the height in twips
     */
    public void setCornerEllipseHeight( int height )
    {
        cornerEllipseHeight = height;
    }
}
