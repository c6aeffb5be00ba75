// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import java.io.Serializable;

/**
 * The shape of the legend and data point markers: type 0 automatic, 1 rectangle, 2 circle, 3 diamond, 4 triangle, and its size.
 */
public class ItemShape implements Serializable
{
    private final int shapeType;

    private double    shapeSize = 1.0;

    /**
     * Creates the automatic shape.
     */
    public ItemShape()
    {
        this( 0, 1.0 );
    }

    /**
     * Creates a shape.
     * @param shapeType 0 automatic, 1 rectangle, 2 circle, 3 diamond, 4 triangle
     * @param shapeSize the size factor
     */
    public ItemShape( int shapeType, double shapeSize )
    {
        this.shapeType = shapeType;
        this.shapeSize = shapeSize;
    }

    /**
     * Returns the type of the shape.
     * @return 0 automatic, 1 rectangle, 2 circle, 3 diamond, 4 triangle
     */
    public int getShapeType()
    {
        return shapeType;
    }

    /**
     * Returns the size factor.
     * @return the size factor
     */
    public double getShapeSize()
    {
        return shapeSize;
    }

    /**
     * Sets the size factor.
     * @param shapeSize the size factor
     */
    public void setShapeSize( double shapeSize )
    {
        this.shapeSize = shapeSize;
    }

    /**
     * Returns a copy of this shape.
     * @return the copy
     */
    public ItemShape copy()
    {
        return new ItemShape( shapeType, shapeSize );
    }
}
