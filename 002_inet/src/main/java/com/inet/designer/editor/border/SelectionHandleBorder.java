package com.inet.designer.editor.border;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

import javax.swing.border.AbstractBorder;

/**
 * Border classes which use selection handles etc.
 * 
 *
 */
public abstract class SelectionHandleBorder extends AbstractBorder
{
    /**
     * The handle color.
     */
    static final Color handleColor = new Color( 0x32, 0x32, 0xFF );

    /**
     * The shadow color.
     */
    static final Color shadowColor = new Color( 0xFF, 0x32, 0x32, 128 );

    /**
     * Basic shape for the handles.
     */
    Shape handleShape = new Rectangle2D.Double( 0d, 0d, 4d, 4d );

    /**
     * the selection handle areas
     */
    Area[] handleAreas = new Area[8];

    /**
     * Returns a handle index for the given (x, y) in Table Editor screen coordinates.
     * The method also returns the handle, if a rectangle around (x, y) touches the handle.
     * 
     * @param x the x coordinate
     * @param y the y coordinate
     * @return A handle index or 8 if no handle was found.
     */
    public int getHandleAt( int x, int y )
    {
        // The first exact hit wins, in index order.
        for( int i = 0; i < handleAreas.length; i++ )
        {
            if( handleAreas[i] != null && handleAreas[i].contains( x, y ) )
            {
                return i;
            }
        }

        // if the point was not a handle, then we re-try with a rectangle around the point
        Rectangle r = new Rectangle( x - 4, y - 4, 12, 12 );

        // The fallback rectangle is not centred on the point. It reaches 4 pixels left and up but
        // 8 pixels right and down.
        for( int i = 0; i < handleAreas.length; i++ )
        {
            if( handleAreas[i] != null && handleAreas[i].intersects( r ) )
            {
                return i;
            }
        }

        // 8 is one past the last index and means "no handle". It is also returned while every area
        // is null.
        return 8;
    }

}
