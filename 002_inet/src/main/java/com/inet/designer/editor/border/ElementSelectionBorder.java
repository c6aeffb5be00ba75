package com.inet.designer.editor.border;

import com.inet.designer.editor.DesignElement;
import com.inet.designer.editor.LineEditor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * Selection border for line editors: a frame plus one handle at each end of the line.
 */
public class ElementSelectionBorder extends SelectionHandleBorder
{

    /**
     * Default constr.
     */
    public ElementSelectionBorder()
    {
    }

    /**
     * Paints the border.
     * 
     * @param a_comp The Component to draw for.
     * @param a_g The Graphics object to draw to.
     * @param x The x position at which the border starts drawing.
     * @param y The y position at which the border starts drawing.
     * @param width The width available for the border.
     * @param height The height that the border may draw into.
     * @see javax.swing.border.AbstractBorder#paintBorder(java.awt.Component,
     *      java.awt.Graphics, int, int, int, int)
     */
    @Override
    public void paintBorder( Component a_comp, Graphics a_g, int x, int y, int width, int height )
    {
        if( ( ( DesignElement )a_comp ).isSelected() )
        {
            Graphics2D g2 = ( Graphics2D )a_g;
            g2.setColor( handleColor );
            Stroke oldStroke = g2.getStroke();
            // The insets depend on the line's orientation, so the frame follows them.
            Insets inset = getBorderInsets( a_comp );
            g2.setStroke( new BasicStroke( 2 ) );
            // The frame is inset by half the inset on each side. For example, a horizontal line
            // has left and right 4 and top and bottom 2, giving a rectangle from x + 2, y + 1.
            g2.draw( new Rectangle2D.Double( x + .5d * inset.left, y + .5d * inset.top, width - .5d * inset.left - .5d
                    * inset.right, height - .5d * inset.top - .5d * inset.bottom ) );
            g2.setStroke( oldStroke );

            // The cast requires a LineEditor. BorderFactory2 gives this border only to line
            // editors.
            if( ( ( LineEditor )a_comp ).isLayoutEnabled() )
            {
                paintSideHandles( g2, width, height, ( ( LineEditor )a_comp ).isHorizontal() );
            }
        }
    }

    /**
     * Paints the side handles.
     *  
     * @param g The Graphics object to paint to.
     * @param width The Component width.
     * @param height The Component height.
     * @param isHorizontal whether the line is horizontal
     */
    private void paintSideHandles( Graphics2D g, int width, int height, boolean isHorizontal )
    {
        AffineTransform r = new AffineTransform();
        // Same step as SelectedBorder: half the span left after one 4-pixel handle.
        r.translate( 0.5d * ( width - 4 - 1 ), 0d );
        AffineTransform s = new AffineTransform();
        s.translate( 0d, 0.5d * ( height - 4 - 1 ) );

        if( isHorizontal )
        {
            // Horizontal: handle 7 at the left middle, then two steps to handle 3 at the right
            // middle.
            handleAreas[7] = new Area( handleShape ).createTransformedArea( s );
            handleAreas[3] = handleAreas[7].createTransformedArea( r );
            handleAreas[3] = handleAreas[3].createTransformedArea( r );
        }
        else
        // vertical
        {
            // Vertical: handle 1 at the top middle, then two steps to handle 5 at the bottom
            // middle.
            handleAreas[1] = new Area( handleShape ).createTransformedArea( r );
            handleAreas[5] = handleAreas[1].createTransformedArea( s );
            handleAreas[5] = handleAreas[5].createTransformedArea( s );
        }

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
     * @see javax.swing.border.Border#getBorderInsets(java.awt.Component)
     */
    @Override
    public Insets getBorderInsets( Component c )
    {
        if( c != null && ( ( LineEditor )c ).isSelected() )
        {
            LineEditor le = ( LineEditor )c;
            // The width of the border in pixels.
            int h = 2;
            int v = 2;

            // the sides carrying the handles get the larger inset
            if( le.isHorizontal() )
            {
                // The sides that carry the handles get 4. For a horizontal line those are left and
                // right.
                h = 4;
            }
            else
            {
                v = 4;
            }
            return new Insets( v, h, v, h );
        }
        return new Insets( 0, 0, 0, 0 );
    }

}
