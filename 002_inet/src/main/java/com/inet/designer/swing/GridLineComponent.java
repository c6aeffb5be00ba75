/*
 * Paints a single cross-tab grid line centred across this component, horizontal when the component
 * is at least as wide as it is tall and vertical otherwise. The style, width and colour come from
 * the current CrossTabGridLineFormat. While the grid is inactive, or its colour converts to null,
 * a thin light-grey dotted line is drawn instead. update replaces the format and the active flag,
 * and setSelected toggles a grey highlight; both repaint.
 */
package com.inet.designer.swing;

import com.inet.designer.editor.DesignView;
import com.inet.lib.util.ColorUtils;
import com.inet.report.CrossTabGridLineFormat;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;

import javax.swing.JComponent;

/**
 * Component that represents a <code>CrossTabGridLineFormat</code> object.
 * 
 */
public class GridLineComponent extends JComponent
{

    private final int index;

    private CrossTabGridLineFormat gridLineFormat;

    private boolean selected;

    /**
     * This stays false until update is called, so a freshly built component draws the inactive
     * dotted line and never shows the selection highlight.
     */
    private boolean active;

    /**
     * @param index the index of this grid line
     * @param gridLineFormat the format of the grid line
     */
    public GridLineComponent( int index, CrossTabGridLineFormat gridLineFormat )
    {
        this.index = index;
        this.gridLineFormat = gridLineFormat;
        this.selected = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void paintComponent( Graphics g )
    {
        super.paintComponent( g );
        // The grey background marks the selection only while the grid is active.
        if( selected && active )
        {
            g.setColor( new Color( 0xcc, 0xcc, 0xcc ) );
            g.fillRect( 0, 0, getWidth(), getHeight() );
        }
        Graphics2D g2 = ( Graphics2D )g;
        int width = DesignView.unitsToPixels( gridLineFormat.width );
        // A width of zero would give an invisible solid line and a dash array of all zeros, which
        // BasicStroke rejects, so at least one pixel is used.
        if( width == 0 )
        {
            width = 1;
        }
        Color color = ColorUtils.toJavaColor( gridLineFormat.color );
        Stroke stroke = null;
        if( active && color != null )
        {
            g2.setColor( color );
            switch( gridLineFormat.style )
            {
                // Dotted lines ignore the format's colour and width and use a light-grey 1-pixel
                // stroke with 2 pixels on and 10 off.
                case 0: // dotted
                    g2.setColor( Color.LIGHT_GRAY );
                    float[] dash11 = {2, 10};
                    stroke = new BasicStroke( 1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, dash11, 0 );
                    break;
                case 1: // solid
                    stroke = new BasicStroke( width );
                    break;
                case 2: // double
                    stroke = new BasicStroke( width );
                    break;
                case 3: // dashed
                    // Example: width 2 gives a dash array of {10}, so 10 pixels on and 10 off.
                    // Style 4 below with width 2 gives {4}.
                    float[] dash3 = {width * 5};
                    stroke = new BasicStroke( width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, dash3, 0 );
                    break;
                case 4:
                    float[] dash4 = {width * 2};
                    stroke = new BasicStroke( width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, dash4, 0 );
                    break;
                default:
                    stroke = new BasicStroke();
            }
        }
        else
        {
            g2.setColor( Color.LIGHT_GRAY );
            float[] dash2 = {2, 10};
            stroke = new BasicStroke( 1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, dash2, 0 );
        }
        if( isHorizontal() )
        {
            g2.setStroke( stroke );
            // Double lines are two strokes, one pixel either side of the centre. With a height of
            // 10 they lie at y 6 and 4, and with an odd height of 9 integer division puts them at
            // 5 and 3.
            if( gridLineFormat.style == 2 )
            {
                g2.draw(
                    new Line2D.Double( 0, getHeight() / 2 + 1, getWidth(), getHeight() / 2 + 1 ) );
                g2.draw(
                    new Line2D.Double( 0, getHeight() / 2 - 1, getWidth(), getHeight() / 2 - 1 ) );
            }
            else
            {
                g2.draw( new Line2D.Double( 0, getHeight() / 2, getWidth(), getHeight() / 2 ) );
            }
        }
        else
        {
            g2.setStroke( stroke );
            if( gridLineFormat.style == 2 )
            {
                g2.draw(
                    new Line2D.Double( getWidth() / 2 - 1, 0, getWidth() / 2 - 1, getHeight() ) );
                g2.draw(
                    new Line2D.Double( getWidth() / 2 + 1, 0, getWidth() / 2 + 1, getHeight() ) );
            }
            else
            {
                g2.draw( new Line2D.Double( getWidth() / 2, 0, getWidth() / 2, getHeight() ) );
            }

        }
    }

    /**
     * @return true if horizontal
     */
    private boolean isHorizontal()
    {
        // A square component counts as horizontal.
        return getHeight() <= getWidth();
    }

    /**
     * @return index
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * @param selected The selected to set.
     */
    public void setSelected( boolean selected )
    {
        this.selected = selected;
        repaint();
    }

    /**
     * @param gridLineFormat the new format of the grid line
     * @param gridActive whether the grid is active
     */
    public void update( CrossTabGridLineFormat gridLineFormat, boolean gridActive )
    {
        this.gridLineFormat = gridLineFormat;
        this.active = gridActive;
        repaint();
    }

}
