package com.inet.designer.editor.border;

import com.inet.designer.editor.DesignElement;
import com.inet.designer.editor.DesignView;
import com.inet.designer.editor.OutlineStroke;
import com.inet.lib.util.ColorUtils;
import com.inet.report.Box;
import com.inet.report.Element;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Border that paints the lines and the drop shadow of a box element.
 * 
 *
 */
public class BoxBorder extends BaseBorder
{

    /**
     * Default constr.
     */
    public BoxBorder()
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
        Graphics2D g2 = ( Graphics2D )a_g;
        DesignElement de = ( DesignElement )a_comp;
        Box box = ( Box )de.getElement();
        DesignView editor = de.getEditor();
        // The box line width is in element units. This converts it to pixels at the current editor
        // scale.
        double lineWidth = editor.toPixels( box.getLineWidth() );

        // dotted lines may not be less than one pixel in width
        // if the line style is none, then the line width does not matter.
        if( box.getLineStyle() == 0 )
        {
            // With no line, the width must not widen the scaled width or the outline position.
            lineWidth = 0;
        }
        else if( lineWidth == 0f )
        {
            // A visible style whose width rounds to 0 pixels is drawn 1 pixel wide.
            lineWidth = 1f;
        }

        double scaledWidth = getScaledWidth( box.getLineStyle(), lineWidth );
        int cornerWidth = editor.toPixels( box.getCornerEllipseWidth() );
        int cornerHeight = editor.toPixels( box.getCornerEllipseHeight() );
        // The shadow is 60 element units. getBorderInsets and getEditorInsets use the same 60, so
        // painting and layout agree.
        int shadowMargin = editor.toPixels( 60 );

        // Strokes are centred on the path, so the outline is moved in by half the scaled width to
        // stay inside the area. For example, scaled width 3 at x 0 with width 100 gives a
        // rectangle from 1.5 with width 97.
        double lineX = x + .5d * scaledWidth;
        double lineY = y + .5d * scaledWidth;
        double rectWidth = width - scaledWidth;
        double rectHeight = height - scaledWidth;

        Color oldColor = a_g.getColor();
        Color lineColor = ColorUtils.toJavaColor( de.getElement().getForeColor() );
        // Without a fore color nothing is painted, not even the shadow.
        if( lineColor == null )
        {
            // none
            return;
        }

        if( box.isDropShadow() )
        {
            // drop shadow
            a_g.setColor( new Color( lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue(), 128 ) );
            // The shadow takes the bottom-right margin, so the outline shrinks by the same amount.
            rectWidth -= shadowMargin;
            rectHeight -= shadowMargin;

            double ew = 0.0d;
            double eh = 0.0d;
            if( cornerWidth > 0 )
            {
                // Shadow corners are rounded only when cornerWidth is set. A box with only a
                // corner height gets a square shadow.
                ew = cornerWidth + scaledWidth;
                eh = cornerHeight + scaledWidth;
            }
            fillBorderRing( g2, x, y, width - shadowMargin, height - shadowMargin, ew, eh, shadowMargin, lineWidth );
        }

        a_g.setColor( lineColor );

        double dmOffset = 0d;
        Stroke oldStroke = g2.getStroke();
        Stroke stroke;
        switch( box.getLineStyle() )
        {
            case 1 : // single
                // use BasicStroke
                stroke = new BasicStroke( ( float )lineWidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER );
                break;

            case 2 : // double
                stroke = new OutlineStroke( ( float )lineWidth );
                // The double style draws its outline shifted by half a pixel.
                dmOffset = 0.5d;
                break;

            case 3 : // dashed
                float[] pattern = { 5f * ( float )lineWidth, 5 * ( float )lineWidth };
                stroke = new BasicStroke( ( float )lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                                          pattern, 0f );
                break;

            case 4 : // dotted
                pattern = new float[] { 1f * ( float )lineWidth, 1f * ( float )lineWidth };
                stroke = new BasicStroke( ( float )lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                                          pattern, 0f );
                break;

            case 0 : // none
            default :
                return;
        }

        g2.setStroke( stroke );
        if( cornerWidth > 0 || cornerHeight > 0 )
        {
            // The position is truncated to whole pixels before the offset is added.
            g2.draw( new RoundRectangle2D.Double( ( int )lineX + dmOffset, ( int )lineY + dmOffset, rectWidth,
                                                  rectHeight, cornerWidth, cornerHeight ) );
        }
        else
        {
            g2.draw( new Rectangle2D.Double( ( int )lineX + dmOffset, ( int )lineY + dmOffset, rectWidth, rectHeight ) );
        }
        // Restores stroke and color so painting after the border is unaffected.
        g2.setStroke( oldStroke );
        a_g.setColor( oldColor );
    }

    /**
     * @see javax.swing.border.Border#getBorderInsets(Component)
     */
    @Override
    public Insets getBorderInsets( Component c )
    {
        // The height/width of the drop shadow.
        DesignElement de = ( DesignElement )c;
        Element e = de.getElement();
        int sm = 0;
        if( e.isDropShadow() )
        {
            sm = de.getEditor().toPixels( 60 );
        }
        // The shadow takes space only at the bottom and right.
        return new Insets( 0, 0, sm, sm );
    }

    /**
     * @see com.inet.designer.editor.border.BaseBorder#getEditorInsets(java.awt.Component)
     */
    @Override
    public Insets getEditorInsets( Component a_comp )
    {
        DesignElement de = ( DesignElement )a_comp;
        Box box = ( Box )de.getElement();
        double xs = 0d;

        if( box.getLineStyle() != 0 )
        {
            // Half the raw width, in element units; it is not converted like the painted width.
            xs = ( ( double )box.getLineWidth() / 2d );
        }
        double sw = getScaledWidth( box.getLineStyle(), box.getLineWidth() );
        // The fraction is truncated before conversion. For example, single width 20 gives 20 − 10
        // = 10, double width 20 gives 60 − 10 = 50, and single width 15 gives 7.
        int iw = de.getEditor().toPixels( ( int )( sw - xs ) );
        // The height/width of the drop shadow.
        int sm = 0;
        if( box.isDropShadow() )
        {
            sm = de.getEditor().toPixels( 60 );
        }
        return new Insets( iw, iw, iw + sm, iw + sm );
    }
}
