package com.inet.designer.editor.border;

import com.inet.designer.editor.DesignElement;
import com.inet.lib.util.ColorUtils;
import com.inet.report.Element;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/**
 * The border used to render a DesignElement in the designer.
 * 
 *
 */
public class BorderRenderer extends BaseBorder
{

    /**
     * Default constructor.
     */
    public BorderRenderer()
    {
    }

    /**
     * Paints the border.
     * 
     * @param c The editor Component for which the border is being drawn.
     * @param g The Graphics object to paint to.
     * @param x The x position at which the border starts drawing.
     * @param y The y position at which the border starts drawing.
     * @param width The width available for the border.
     * @param height The height that the border may draw into.
     */
    @Override
    public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
    {
        DesignElement de = ( DesignElement )c;
        // Lines are drawn at a fixed nominal width of 20 units, whatever the element's own
        // settings.
        int lineWidth = de.getEditor().toPixels( 20 );
        int shadowMargin = de.getEditor().toPixels( 60 );
        Element element = de.getElement();

        paintLines( g, element, x, y, width, height, lineWidth, shadowMargin );
    }

    /**
     * Draws a side line. For the line style none (0) or an unknown style nothing is drawn.
     * 
     * @param g The Graphics object. The fore color must already be set.
     * @param x1 The startpoint.
     * @param y1 The startpoint.
     * @param x2 The endpoint.
     * @param y2 The endpoint.
     * @param lineStyle The style of the line.
     * @param lineWidth The pixel-width of the line.
     */
    private static void drawSideLine( Graphics2D g, double x1, double y1, double x2, double y2, int lineStyle,
                                        int lineWidth )
    {
        Stroke stroke, oldStroke;
        oldStroke = g.getStroke();
        switch( lineStyle )
        {

            case 1 : // single
                // A single line and the outer line of a double line are drawn the same way. The
                // inner double line comes from drawSolidLine.
                stroke = new BasicStroke( lineWidth );
                break;

            case 2 : // double
                stroke = new BasicStroke( lineWidth );
                break;

            case 3 : // dashed
                // Dashes are 3 widths long and gaps 5 widths, scaled with the line.
                float[] pattern = { 3f * lineWidth, 5f * lineWidth };
                stroke = new BasicStroke( lineWidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL, 10f, pattern, 0f );
                break;
            case 4 : // dotted
                // A zero-length dash with square caps paints a square dot one line width wide,
                // repeating every 2 widths.
                pattern = new float[] { 0f * lineWidth, 2f * lineWidth };
                stroke = new BasicStroke( lineWidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL, 10f, pattern, 0f );
                break;

            default :
                return;
        }
        g.setStroke( stroke );

        g.draw( new Line2D.Double( x1, y1, x2, y2 ) );
        // Restores the stroke so the caller's later drawing is unaffected.
        g.setStroke( oldStroke );
    }

    /**
     * Draws the inner line of a double line. Other line styles draw nothing.
     * 
     * @param g The Graphics object.
     * @param x1 The startpoint.
     * @param y1 The startpoint.
     * @param x2 The endpoint.
     * @param y2 The endpoint.
     * @param lineStyle The style of the line.
     * @param lineWidth The pixel-width of the line.
     */
    private static void drawSolidLine( Graphics2D g, double x1, double y1, double x2, double y2, int lineStyle,
                                        int lineWidth )
    {
        Stroke stroke, oldStroke;
        oldStroke = g.getStroke();
        switch( lineStyle )
        {
            case 2 : // double
                stroke = new BasicStroke( lineWidth );
                break;

            default :
                return;
        }

        g.setStroke( stroke );
        g.draw( new Line2D.Double( x1, y1, x2, y2 ) );

        g.setStroke( oldStroke );
    }

    /**
     * Determines the line adjustment width for a line: the scaled width minus the line width,
     * or 0 if there is no line.
     * 
     * @param lineStyle The style of the line.
     * @param lineWidth The width of the line.
     * @return line adjustment width.
     */
    public static double getLineAdjustment( int lineStyle, int lineWidth )
    {
        double w = getScaledWidth( lineStyle, lineWidth );
        if( w > 0d )
        {
            // For double this is 3·lw − lw = 2·lw, the distance from the outer line to the inner
            // one. For example, lw 2 gives 4. All other styles give 0.
            return ( w - lineWidth );
        }
        return 0d;
    }

    /**
     * @see javax.swing.border.Border#getBorderInsets(Component)
     */
    @Override
    public Insets getBorderInsets( Component c )
    {
        DesignElement de = ( DesignElement )c;
        return de.getEditor().toPixelInsets( getLineInsets( de ) );
    }

    /**
     * Returns the line insets, not yet converted to pixels.
     * 
     * @param de The element editor.
     * @return The line insets.
     */
    public Insets getLineInsets( DesignElement de )
    {
        // Adds 15 units to each side that has a line.
        return computeInsets( de, 15 );
    }

    /**
     * @see com.inet.designer.editor.border.BaseBorder#getEditorInsets(java.awt.Component)
     */
    @Override
    public Insets getEditorInsets( Component c )
    {
        DesignElement de = ( DesignElement )c;
        // The editor insets subtract 10 units per lined side instead of adding 15.
        return de.getEditor().toPixelInsets( computeInsets( de, -10 ) );
    }

    /**
     * Computes the insets.
     * 
     * @param de The element editor.
     * @param correction The value added to each side that has a line.
     * @return An Insets object.
     */
    private Insets computeInsets( DesignElement de, int correction )
    {
        Element e = de.getElement();

        int sc = 0;
        if( e.isDropShadow() )
        {
            // The shadow adds 60 units at the bottom and right only.
            sc = 60;
        }

        // the basic drawing "line width"
        int lineWidth = 20;

        // dotted lines may not be less than one pixel in width
        if( lineWidth < 1 )
        {
            lineWidth = 1;
        }

        // Example per side: single gives 20 + 15 = 35 line insets and 20 − 10 = 10 editor insets.
        // Double gives 75 and 50. None gives 0.
        int i = getSideInset( e.getTopLineStyle(), lineWidth, correction );
        int j = getSideInset( e.getLeftLineStyle(), lineWidth, correction );
        int k = getSideInset( e.getBottomLineStyle(), lineWidth, correction );
        int l = getSideInset( e.getRightLineStyle(), lineWidth, correction );

        return new Insets( i, j, k + sc, l + sc );
    }

    /**
     * Calculates an inset.
     * 
     * @param lineStyle The style of the line.
     * @param lineWidth The width of the line.
     * @param correction The value added if the side has a line.
     * @return The new inset.
     */
    private int getSideInset( int lineStyle, int lineWidth, int correction )
    {
        int i = 0;
        if( lineStyle != 0 )
        {
            i = correction;
        }

        // A side with style 0 gets 0 whatever the correction. An unknown nonzero style gets only
        // the correction, because its scaled width is 0.
        return ( ( int )getScaledWidth( lineStyle, lineWidth ) + i );
    }

    /**
     * Paints the element lines.
     * 
     * @param a_g The Graphics object to paint to.
     * @param a_element The element.
     * @param x The x position at which the border starts drawing.
     * @param y The y position at which the border starts drawing.
     * @param width The width available for the border.
     * @param height The height that the border may draw into.
     * @param lw The line width.
     * @param sm The shadow margin.
     */
    public static void paintLines( Graphics a_g, Element a_element, int x, int y, int width, int height, int lw, int sm )
    {
        Graphics2D g2 = ( Graphics2D )a_g;

        Color lineColor = ColorUtils.toJavaColor( a_element.getForeColor() );
        if( lineColor == null )
        {
            return;
        }

        // At least 1 pixel, so lines and their patterns stay visible when zoomed out.
        if( lw < 1 )
        {
            lw = 1;
        }

        // Line centres sit half a width inside each edge, truncated to whole pixels.
        double rax = ( int )( x + 0.5d * lw );
        double ray = ( int )( y + 0.5d * lw );
        double rbx = ( int )( x + width - 0.5d * lw );
        double rby = ( int )( y + height - 0.5d * lw );

        if( a_element.isDropShadow() )
        {
            // drop shadow
            a_g.setColor( new Color( lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue(), 128 ) );
            // The shadow reserves sm at the right and bottom, so the lines move in.
            rbx -= sm;
            rby -= sm;
            // The ring starts half a line width up and left, so the shadow's inner edge lines up
            // with the line edges.
            fillBorderRing( g2, x - 0.5d * lw, y - 0.5d * lw, width - sm, height - sm, 0d, 0d, sm, lw );
        }

        a_g.setColor( lineColor );

        // Sides are drawn clockwise from the top. Adjacent sides share corner points, so the
        // corners close.
        drawSideLine( g2, rax, ray, rbx, ray, a_element.getTopLineStyle(), lw );
        drawSideLine( g2, rbx, ray, rbx, rby, a_element.getRightLineStyle(), lw );
        drawSideLine( g2, rbx, rby, rax, rby, a_element.getBottomLineStyle(), lw );
        drawSideLine( g2, rax, rby, rax, ray, a_element.getLeftLineStyle(), lw );

        // double line: inner line
        double ila = rax + getLineAdjustment( a_element.getLeftLineStyle(), lw );
        // An inner coordinate moves inward by 2·lw only on a double side. For example, rax 1 with
        // lw 2 gives ila 5. On other sides it stays on the outer line.
        double ita = ray + getLineAdjustment( a_element.getTopLineStyle(), lw );
        double irb = rbx - getLineAdjustment( a_element.getRightLineStyle(), lw );
        double ibb = rby - getLineAdjustment( a_element.getBottomLineStyle(), lw );

        // Only double sides draw here. Their inner lines reach to the inner line of a double
        // neighbour, or to the outer line of any other neighbour.
        drawSolidLine( g2, ila, ita, ila, ibb, a_element.getLeftLineStyle(), lw );
        drawSolidLine( g2, ila, ibb, irb, ibb, a_element.getBottomLineStyle(), lw );
        drawSolidLine( g2, irb, ibb, irb, ita, a_element.getRightLineStyle(), lw );
        drawSolidLine( g2, irb, ita, ila, ita, a_element.getTopLineStyle(), lw );

        a_g.setColor( lineColor );
    }

}
