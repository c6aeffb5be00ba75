package com.inet.designer.editor;

import com.inet.designer.ZoomModel;
import com.inet.designer.util.MeasureUnit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A ruler beside the design view. The horizontal ruler spans the width of the report, a vertical ruler the height of
 * one band. It marks the position of the mouse and the extent of the selected elements.
 */
public class RulerBar extends JComponent implements MouseListener, MouseMotionListener, ChangeListener
{

    /**
     * Orientation of a horizontal ruler.
     */
    public static final int HORIZONTAL = 0;

    /**
     * Orientation of a vertical ruler.
     */
    public static final int VERTICAL = 1;

    /**
     * The alpha of 60 of 255 is translucent, and the selection is painted before the scale, so the
     * ticks stay visible over it.
     */
    private static final Color SELECTION_COLOR = new Color( 0, 0, 128, 60 );

    private final int orientation;

    private MeasureUnit unit;

    private final ZoomModel zoomModel;

    /**
     * The length of the ruler in pixels.
     */
    private int length;

    /**
     * Pixels between the start of the ruler and its zero point.
     */
    private int offset;

    /**
     * The pixel position of this ruler's zero point in the design view.
     */
    private int origin;

    /**
     * The mouse position in pixels of the design view, or -1 if the mouse is outside of it.
     */
    private int mouse = -1;

    /**
     * The selected range in twips of the design view, or null if nothing is selected.
     */
    private Rectangle selection;

    /**
     * Creates a ruler.
     * 
     * @param orientation {@link #HORIZONTAL} or {@link #VERTICAL}
     * @param unit the unit of the scale
     * @param zoomModel the zoom of the design view
     */
    public RulerBar( int orientation, MeasureUnit unit, ZoomModel zoomModel )
    {
        this.orientation = orientation;
        this.unit = unit;
        this.zoomModel = zoomModel;
        setFont( new Font( "SansSerif", Font.PLAIN, 9 ) );
        setOpaque( true );
    }

    /**
     * Sets the unit of the scale.
     * 
     * @param unit the unit
     */
    public void setScale( MeasureUnit unit )
    {
        this.unit = unit;
        repaint();
    }

    /**
     * Sets the length of the ruler.
     * 
     * @param length the length in pixels
     */
    public void setLength( int length )
    {
        this.length = length;
        revalidate();
        repaint();
    }

    /**
     * Sets the distance between the start of the ruler and its zero point.
     * 
     * @param offset the offset in pixels
     */
    public void setOffset( int offset )
    {
        this.offset = offset;
        repaint();
    }

    /**
     * Sets the position of the zero point of this ruler in the design view.
     * 
     * @param origin the position in pixels
     */
    public void setOrigin( int origin )
    {
        // No repaint here; the new origin shows at the next paint, e.g. one caused by the mouse or
        // the selection.
        this.origin = origin;
    }

    @Override
    public Dimension getPreferredSize()
    {
        if( orientation == HORIZONTAL ) {
            return new Dimension( length, 20 );
        }
        return new Dimension( 25, length );
    }

    private double getZoom()
    {
        double zoom = zoomModel.getZoom();
        // A zoom of 0 or below falls back to 1; otherwise every step would map to 0 pixels and the
        // step search would never end.
        return zoom > 0 ? zoom : 1;
    }

    private int toPixels( int twips )
    {
        return DesignView.scaleToPixels( twips, getZoom() );
    }

    @Override
    protected void paintComponent( Graphics g )
    {
        Rectangle clip = g.getClipBounds();
        if( clip == null ) {
            clip = new Rectangle( 0, 0, getWidth(), getHeight() );
        }
        g.setColor( getBackground() != null ? getBackground() : Color.LIGHT_GRAY );
        g.fillRect( clip.x, clip.y, clip.width, clip.height );
        boolean horizontal = orientation == HORIZONTAL;
        int depth = horizontal ? getHeight() : getWidth();
        int extent = horizontal ? getWidth() : getHeight();

        // the selected range
        if( selection != null ) {
            // Vertically the selection is in design view coordinates, so the origin is subtracted
            // to make it relative to this band's zero point.
            int start = horizontal ? toPixels( selection.x ) : toPixels( selection.y ) - origin;
            int size = toPixels( horizontal ? selection.width : selection.height );
            g.setColor( SELECTION_COLOR );
            if( horizontal ) {
                // At least one pixel, so a selection of zero width or height still shows as a
                // line.
                g.fillRect( offset + start, 0, Math.max( size, 1 ), depth );
            } else {
                g.fillRect( 0, offset + start, depth, Math.max( size, 1 ) );
            }
        }

        // the scale: a labelled tick for every major step, at least 40 pixels apart
        double twipsPerUnit = unit.getScale();
        double step = 1;
        // steps of 1, 2, 5, 10, 20, 50, ...
        for( int k = 0; toPixels( (int)Math.round( step * twipsPerUnit ) ) < 40; k++ ) {
            step *= k % 3 == 1 ? 2.5 : 2;
        }
        // Five minor ticks per step; every fifth tick (i % 5 == 0) is a major one.
        double minor = step / 5;
        g.setColor( getForeground() != null ? getForeground() : Color.BLACK );
        for( int i = 0;; i++ ) {
            // Each position is computed from i, not added up from the previous tick, so rounding
            // errors do not accumulate along the ruler.
            int pos = offset + toPixels( (int)Math.round( i * minor * twipsPerUnit ) );
            if( pos > extent ) {
                break;
            }
            boolean major = i % 5 == 0;
            int tick = major ? depth / 2 : depth / 4;
            if( horizontal ) {
                g.drawLine( pos, depth - tick, pos, depth );
            } else {
                g.drawLine( depth - tick, pos, depth, pos );
            }
            // The zero point gets a tick but no label.
            if( major && i > 0 ) {
                String label = unit.getFormat().format( i * minor );
                if( horizontal ) {
                    g.drawString( label, pos + 2, depth / 2 );
                } else {
                    g.drawString( label, 1, pos + 10 );
                }
            }
        }

        // the mouse position
        if( mouse >= 0 ) {
            // The mouse is in design view pixels; vertically it is made relative to the band
            // through the origin, matching the selection.
            int pos = offset + mouse - ( horizontal ? 0 : origin );
            g.setColor( Color.RED );
            if( horizontal ) {
                g.drawLine( pos, 0, pos, depth );
            } else {
                g.drawLine( 0, pos, depth, pos );
            }
        }
    }

    /**
     * Follows a change of the selection of the design view.
     * 
     * @param e the event, its source is the selection
     */
    @Override
    public void stateChanged( ChangeEvent e )
    {
        if( e.getSource() instanceof SelectionManager ) {
            SelectionManager selectionManager = (SelectionManager)e.getSource();
            // An empty selection clears the band rather than drawing the zero rectangle from
            // getBounds.
            selection = selectionManager.isEmpty() ? null : selectionManager.getBounds();
            repaint();
        }
    }

    private void trackMouse( MouseEvent e )
    {
        mouse = orientation == HORIZONTAL ? e.getX() : e.getY();
        repaint();
    }

    @Override
    public void mouseMoved( MouseEvent e )
    {
        trackMouse( e );
    }

    @Override
    public void mouseDragged( MouseEvent e )
    {
        trackMouse( e );
    }

    @Override
    public void mouseExited( MouseEvent e )
    {
        mouse = -1;
        repaint();
    }

    @Override
    public void mouseEntered( MouseEvent e )
    {
        trackMouse( e );
    }

    @Override
    public void mouseClicked( MouseEvent e )
    {
        // nothing to do
    }

    @Override
    public void mousePressed( MouseEvent e )
    {
        // nothing to do
    }

    @Override
    public void mouseReleased( MouseEvent e )
    {
        // nothing to do
    }
}
