package com.inet.designer.editor.border;

import com.inet.designer.editor.DesignElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * Sub class that paints the full selection border with selection handles on it. If only the
 * right and bottom handles are to be painted, then use PartialSelectionBorder sub class.
 * 
 *
 */
public class SelectedBorder extends SelectionHandleBorder
{
    /**
     * Cached border shape.
     */
    private Shape cachedShape = null;

    /**
     * cached Width of cached shape.
     */
    private int cachedWidth = Integer.MIN_VALUE;

    /**
     * cached Height of cached shape.
     */
    private int cachedHeight = Integer.MIN_VALUE;

    /**
     * cached X of cached shape.
     */
    private int cachedX = Integer.MIN_VALUE;

    /**
     * cached Y of cached shape.
     */
    private int cachedY = Integer.MIN_VALUE;

    /**
     * Paints the border. Uses a cached Shape, if width, height, x and y are the same as
     * the one that the shape is based upon. Otherwise, the shape is recalculated. The
     * shape is only painted, if the component is isSelected(). It is painted around the x, y ,
     * width, height rectangle.
     * 
     * @param c The editor panel for which the border is being drawn.
     * @param g The Graphics object to paint to.
     * @param x The x position at which the border starts drawing.
     * @param y The y position at which the border starts drawing.
     * @param width The width available for the border.
     * @param height The height that the border may draw into.
     */
    @Override
    public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
    {
        // An unselected element paints nothing. getBorderInsets then returns 0 as well.
        if( ( ( DesignElement )c ).isSelected() )
        {
            // The width of the border in pixels; getBorderInsets() uses the same value.
            float size = 4;

            Graphics2D g2 = ( Graphics2D )g;
            g2.setColor( handleColor );

            // The 2-pixel stroke is centred on a rectangle inset by size/2. It therefore covers
            // pixels 1 to 3 of the 4-pixel inset.
            g2.fill( getSelectionShape( x, y, width, height, size ) );

            if( ( ( DesignElement )c ).isLayoutEnabled() )
            {
                // Handles are laid out from width and height only, ignoring x and y. getHandleAt
                // receives coordinates in that same frame.
                paintHandles( g2, width, height );
            }
        }
    }

    /**
     * Returns the selection frame shape, recalculated only if position or size changed.
     * 
     * @param x The x position.
     * @param y The y position.
     * @param width The width.
     * @param height The height.
     * @param size The width of the border.
     * @return The selection frame shape.
     */
    private Shape getSelectionShape( int x, int y, int width, int height, float size )
    {
        // The Integer.MIN_VALUE start values force the shape to be built on the first call.
        boolean resized = ( width != cachedWidth || height != cachedHeight );
        boolean moved = ( x != cachedX || y != cachedY );
        if( resized || moved )
        {
            // The outline of the stroke is filled, which gives the frame.
            cachedShape = new BasicStroke( 2 )
                    .createStrokedShape( new Rectangle2D.Double( x + 0.5d * size, y + 0.5d * size, width - size, height
                            - size ) );
            cachedHeight = height;
            cachedWidth = width;
            cachedX = x;
            cachedY = y;
        }
        return cachedShape;
    }

    /**
     * Paints the 8 selection handles.
     * 
     * @param g The Graphics object to paint to.
     * @param width The Component width.
     * @param height The Component height.
     */
    private void paintHandles( Graphics2D g, int width, int height )
    {
        // Layout is redone on every paint, so hit testing follows the current size.
        layoutHandles( width, height );

        Area a;
        for( int i = 0; i < handleAreas.length; i++ )
        {
            a = handleAreas[i];
            if( a != null )
            {
                g.setColor( Color.WHITE );
                g.fill( a );
                g.setColor( Color.BLACK );
                g.draw( a );
            }
        }
    }

    /**
     * Sets up and caches the handleAreas array.
     * 
     * @param w The Component width.
     * @param h The Component height.
     */
    protected void layoutHandles( int w, int h )
    {
        AffineTransform r = new AffineTransform();
        // Each step is half the span left after one 4-pixel handle. For example, w 105 gives a
        // step of 50, so handles sit at 0, 50 and 100, and the last one ends at w − 1.
        r.translate( 0.5d * ( w - 4 - 1 ), 0d );
        AffineTransform s = new AffineTransform();
        s.translate( 0d, 0.5d * ( h - 4 - 1 ) );

        // 0 -> 1 -> 2 -> 3 -> 4 and 0 -> 7 -> 6 -> 5
        handleAreas[0] = new Area( handleShape );
        // Indices run clockwise from the top left. 0 is top left, 1 top middle, 2 top right, 3
        // right middle, 4 bottom right, 5 bottom middle, 6 bottom left, 7 left middle.
        handleAreas[1] = handleAreas[0].createTransformedArea( r );
        handleAreas[2] = handleAreas[1].createTransformedArea( r );
        handleAreas[3] = handleAreas[2].createTransformedArea( s );
        handleAreas[4] = handleAreas[3].createTransformedArea( s );
        handleAreas[7] = handleAreas[0].createTransformedArea( s );
        handleAreas[6] = handleAreas[7].createTransformedArea( s );
        handleAreas[5] = handleAreas[6].createTransformedArea( r );
    }

    /**
     * Returns the margin that the border uses.  It depends upon whether the component is
     * isSelected() or not.
     * 
     * @param c The Component upon which to get the insets.
     * @return The border spacing required on each side of the component (an Insets object).
     */
    @Override
    public Insets getBorderInsets( Component c )
    {
        if( c != null && ( ( DesignElement )c ).isSelected() )
        {
            // 4 matches the frame size used in paintBorder.
            return new Insets( 4, 4, 4, 4 );
        }
        return new Insets( 0, 0, 0, 0 );
    }
}
