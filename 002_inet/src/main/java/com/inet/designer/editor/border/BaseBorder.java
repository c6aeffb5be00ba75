package com.inet.designer.editor.border;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

/**
 * The base class of all borders used in the editor.
 *
 */
public abstract class BaseBorder extends AbstractBorder
{
    /**
     * Returns the width scaled for the given line style.
     * 
     * @param lineStyle The line style code.
     * @param width The line width.
     * @return The scaled width, 0 for no line.
     */
    static double getScaledWidth( int lineStyle, double width )
    {
        // Style 0 (none) and every unknown style fall through to 0, which means "no line".
        double scaledWidth = 0d;
        switch( lineStyle )
        {
            case 1 : // single
            case 3 : // dashed
            case 4 : // dotted
                scaledWidth = 1d * width;
                break;

            case 2 : // double
                // A double line spans three widths: two lines plus the gap between them. For
                // example, width 20 gives 60.
                scaledWidth = 3d * width;
                break;
        }

        return scaledWidth;
    }

    /**
     * Returns the editor insets.  Sometimes, the editor insets differ from the "normal"
     * insets.  Border implementations must override this method and provide their own
     * method of computing the insets, if necessary.
     * 
     * @param a_comp The component for which to compute the insets.
     * @return The editor insets.
     */
    public Insets getEditorInsets( Component a_comp )
    {
        // By default the editor insets equal the normal insets. Subclasses override this when
        // editing needs different spacing.
        return getBorderInsets( a_comp );
    }

    /**
     * Fills a "ring" around the given rectangle.
     * 
     * @param g The Graphics object to paint to (as a Graphics2D).
     * @param x The x-coord of the outer rectangle.
     * @param y The y-coord of the outer rectangle.
     * @param width The width of the outer rectangle.
     * @param height The height of the outer rectangle.
     * @param cornerWidth The corner width.
     * @param cornerHeight The corner height.
     * @param sm The offset at which to fill the rectangle.
     * @param lw The line width to compensate for.
     */
    static void fillBorderRing( Graphics2D g, double x, double y, double width, double height, double cornerWidth,
                                        double cornerHeight, double sm, double lw )
    {
        RectangularShape r, ro;
        // A rounded outline is used only when a corner size is set. Otherwise the shape is a plain
        // rectangle.
        if( cornerWidth > 0 || cornerHeight > 0 )
        {
            r = new RoundRectangle2D.Double( x, y, width, height, cornerWidth, cornerHeight );
            // The inner shape is shrunk by half a line width on each side. It stays at the
            // original position.
            ro = new RoundRectangle2D.Double( x + 0.5d * lw, y + 0.5d * lw, width - lw, height - lw, cornerWidth - 0.5d
                * lw, cornerHeight - 0.5d * lw );
        }
        else
        {
            r = new Rectangle2D.Double( x, y, width, height );
            ro = new Rectangle2D.Double( x + 0.5d * lw, y + 0.5d * lw, width - lw, height - lw );
        }

        Area a = new Area( r );
        Area ao = new Area( ro );
        AffineTransform af = new AffineTransform();
        // Only the outer shape is shifted by sm. Subtracting the unshifted inner shape leaves the
        // strip that sticks out at the right and bottom. For example, with x 0, width 100, lw 2
        // and sm 5, the outer shape covers 5..105 and the inner covers 1..99, so 99..105 is
        // filled.
        af.translate( sm, sm );
        a.transform( af );
        a.subtract( ao );
        g.fill( a );
    }
}
