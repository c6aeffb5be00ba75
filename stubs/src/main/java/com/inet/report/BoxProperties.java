/*
 * Stand-in for the report engine's interface of the properties of a box.
 */
package com.inet.report;

/**
 * The properties of a box.
 */
public interface BoxProperties
{
    /**
     * Returns the width of the ellipse of the rounded corners.
     * @return the width in twips
     */
    int getCornerEllipseWidth();

    /**
     * Sets the width of the ellipse of the rounded corners.
     * @param width the width in twips
     */
    void setCornerEllipseWidth( int width );

    /**
     * Returns the height of the ellipse of the rounded corners.
     * @return the height in twips
     */
    int getCornerEllipseHeight();

    /**
     * Sets the height of the ellipse of the rounded corners.
     * @param height the height in twips
     */
    void setCornerEllipseHeight( int height );
}
