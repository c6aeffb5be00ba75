/*
 * Stand-in for the report engine's interface of containers to which the designer adds elements.
 */
package com.inet.report;

/**
 * A container of report elements, e.g. a section, to which elements can be added.
 */
public interface SimpleElementContainer
{
    /**
     * Adds a text element.
     * @param x the x position in twips
     * @param y the y position in twips
     * @param width the width in twips
     * @param height the height in twips
     * @return the element
     * @throws ReportException if the element can not be added
     */
    Text addText( int x, int y, int width, int height ) throws ReportException;

    /**
     * Adds a field element.
     * @param field the field to show
     * @param x the x position in twips
     * @param y the y position in twips
     * @param width the width in twips
     * @param height the height in twips
     * @return the element
     * @throws ReportException if the element can not be added
     */
    FieldElement addFieldElement( Field field, int x, int y, int width, int height ) throws ReportException;

    /**
     * Adds a box.
     * @param x the x position in twips
     * @param y the y position in twips
     * @param width the width in twips
     * @param height the height in twips
     * @return the box
     * @throws ReportException if the element can not be added
     */
    Box addBox( int x, int y, int width, int height ) throws ReportException;

    /**
     * Adds a horizontal line.
     * @param x the x position in twips
     * @param y the y position in twips
     * @param width the length in twips
     * @return the line
     * @throws ReportException if the element can not be added
     */
    Line addHorizontalLine( int x, int y, int width ) throws ReportException;

    /**
     * Adds a vertical line.
     * @param x the x position in twips
     * @param y the y position in twips
     * @param height the length in twips
     * @return the line
     * @throws ReportException if the element can not be added
     */
    Line addVerticalLine( int x, int y, int height ) throws ReportException;

    /**
     * Adds a picture from a file.
     * @param x the x position in twips
     * @param y the y position in twips
     * @param width the width in twips, -1 for the width of the image
     * @param height the height in twips, -1 for the height of the image
     * @param path the path or URL of the image
     * @return the picture
     * @throws ReportException if the image can not be read
     */
    Picture addPicture( int x, int y, int width, int height, String path ) throws ReportException;

    /**
     * Adds a Java bean element.
     * @param className the class of the bean
     * @param x the x position in twips
     * @param y the y position in twips
     * @param width the width in twips
     * @param height the height in twips
     * @return the element
     * @throws ReportException if the element can not be added
     */
    JavaBean addJavaBean( String className, int x, int y, int width, int height ) throws ReportException;
}
