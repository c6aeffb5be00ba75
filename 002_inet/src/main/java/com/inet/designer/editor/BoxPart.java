/*
 * Edit part for box elements. When the box has a visible background color, paintBackground fills
 * the area inside the combined border insets, as a rectangle or a rounded rectangle. When the
 * background is missing or fully transparent, containsPoint reports hits only in a frame near the
 * edge, so the area inside does not catch clicks or drops.
 */
package com.inet.designer.editor;

import com.inet.designer.editor.border.CompoundEditorBorder;
import com.inet.lib.util.ColorUtils;
import com.inet.report.Box;
import com.inet.report.Element;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Edit part for boxes. It paints the background of the box; a box without background only reacts near its border.
 */
public class BoxPart extends LinkedElement
{

    public BoxPart( Band band, Element formatElement, DesignView editor )
    {
        super( band, formatElement, editor );
    }

    @Override
    public boolean containsPoint( int px, int py )
    {
        // With an opaque background, the result is always the one from the superclass.
        boolean contains = super.containsPoint( px, py );
        Color backColor = ColorUtils.toJavaColor( getElement().getBackColor() );
        // A null color and an alpha of 0 are both treated as no background.
        if( backColor == null || backColor.getAlpha() == 0 )
        {
            Insets insets = getInsets();
            Insets border = getBorder().getBorderInsets( this );
            insets.left += border.left;
            insets.right += border.right;
            insets.top += border.top;
            insets.bottom += border.bottom;
            // ensure minimal click/drop-able area
            if( insets.left < 5 )
                insets.left = 5;
            if( insets.right < 5 )
                insets.right = 5;
            if( insets.top < 5 )
                insets.top = 5;
            if( insets.bottom < 5 )
                insets.bottom = 5;
            // Inner area whose points are not hits. A 100x60 box with no insets and a 1 px border
            // has every side raised to 5, giving (5, 5, 90, 50): the point (50, 30) misses, and
            // (2, 30) keeps the superclass result.
            Rectangle area = new Rectangle();
            area.x = insets.left;
            area.y = insets.top;
            area.width = getWidth() - ( insets.left + insets.right );
            area.height = getHeight() - ( insets.top + insets.bottom );
            if( area.contains( px, py ) )
            {
                return false;
            }
        }
        return contains;
    }

    @Override
    public void updateBounds( Rectangle bounds )
    {
        super.updateBounds( bounds );
    }

    @Override
    protected void paintBackground( Graphics2D g )
    {
        Box box = (Box)getElement();
        Color backColor = ColorUtils.toJavaColor( box.getBackColor() );
        if( backColor != null && backColor.getAlpha() != 0 )
        {
            g.setColor( backColor );
            // The cast requires the border to be a CompoundEditorBorder; any other border throws
            // ClassCastException here.
            CompoundEditorBorder border = (CompoundEditorBorder)getBorder();
            Insets ins = border.getCombinedInsets( this );

            int w = getWidth() - ( ins.left + ins.right );
            int h = getHeight() - ( ins.top + ins.bottom );

            // Corner sizes are converted from report units to pixels at the current zoom; if both
            // are 0 or less, a plain rectangle is filled, otherwise they become the arc width and
            // height.
            int rx = getEditor().toPixels( box.getCornerEllipseWidth() );
            int ry = getEditor().toPixels( box.getCornerEllipseHeight() );

            if( rx <= 0 && ry <= 0 )
            {
                g.fill( new Rectangle2D.Double( ins.left, ins.top, w, h ) );
            }
            else
            {
                RoundRectangle2D r = new RoundRectangle2D.Double( ins.left, ins.top, w, h, rx, ry );
                g.fill( r );
            }
        }
    }
}
