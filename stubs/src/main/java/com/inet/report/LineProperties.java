/*
 * Stand-in for the report engine's interface of the properties of lines and boxes.
 */
package com.inet.report;

/**
 * The position of a line or box, which may end in another section.
 */
public interface LineProperties
{
    /**
     * Returns the x position of the start in twips.
     * @return the x position
     */
    int getX();

    /**
     * Sets the x position of the start in twips.
     * @param x the x position
     */
    void setX( int x );

    /**
     * Returns the y position of the start in twips.
     * @return the y position
     */
    int getY();

    /**
     * Sets the y position of the start in twips.
     * @param y the y position
     */
    void setY( int y );

    /**
     * Returns the x position of the end in twips.
     * @return the x position
     */
    int getX2();

    /**
     * Sets the x position of the end in twips.
     * @param x2 the x position
     */
    void setX2( int x2 );

    /**
     * Returns the y position of the end in twips, in the end section.
     * @return the y position
     */
    int getY2();

    /**
     * Sets the y position of the end in twips, in the end section.
     * @param y2 the y position
     */
    void setY2( int y2 );

    /**
     * Returns the width in twips.
     * @return the width
     */
    int getWidth();

    /**
     * Returns the height in twips.
     * @return the height
     */
    int getHeight();

    /**
     * Returns the line style.
     * @return 0 none, 1 single, 2 double, 3 dashed, 4 dotted
     */
    int getLineStyle();

    /**
     * Sets the line style.
     * @param lineStyle 0 none, 1 single, 2 double, 3 dashed, 4 dotted
     */
    void setLineStyle( int lineStyle );

    /**
     * Returns the line width.
     * @return the width in twips
     */
    int getLineWidth();

    /**
     * Sets the line width.
     * @param lineWidth the width in twips
     */
    void setLineWidth( int lineWidth );

    /**
     * Returns the section in which the element ends.
     * @return the end section or null if it ends in its own section
     */
    Section getEndSection();

    /**
     * Sets the section in which the element ends.
     * @param endSection the end section or null
     */
    void setEndSection( Section endSection );
}
