package com.inet.designer.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JButton;

/**
 * A simple button which shows a triangle based on the direction. If the button
 * is disabled the triangle is painted in light gray.
 */
public class TriangleButton extends JButton {

    private int direction;

    private int size;

    private int[] xPoints = new int[3];

    private int[] yPoints = new int[3];

    /**
     * Create a new TriangleButton witch is pointing up, with a width of 16.
     */
    public TriangleButton() {
        // Defaults to direction 4 (pointing up) and width 16. Height 0 makes the three-argument
        // constructor fall back to the current height.
        this( 4, 16, 0 );
    }

    /**
     * Create a new TriangleButton witch is pointing to the assigned direction,
     * with a width of 16.
     * 
     * @param direction 3 for a triangle pointing down, 4 for a triangle pointing up
     */
    public TriangleButton( int direction ) {
        this( direction, 16 );
    }

    /**
     * Create a new TriangleButton witch is pointing to the assigned direction,
     * with a size based on the given with.
     * 
     * @param direction 3 for a triangle pointing down, 4 for a triangle pointing up
     * @param width
     */
    public TriangleButton( int direction, int width ) {
        this( direction, width, 0 );
    }

    /**
     * Create a new TriangleButton witch is pointing to the assigned direction,
     * with a size of the Button based on the given parameters.
     * 
     * @param direction 3 for a triangle pointing down, 4 for a triangle pointing up
     * @param width
     * @param height
     */
    public TriangleButton( int direction, int width, int height ) {
        this.direction = direction;
        this.size = 3;
        // A width or height of 0 or less takes the component's current size instead. Before layout
        // that is 0, so the minimum, preferred and actual size get a 0 there.
        if( width <= 0 ) {
            width = getWidth();
        }
        if( height <= 0 ) {
            height = getHeight();
        }
        setMinimumSize( new Dimension( width, height ) );
        setPreferredSize( new Dimension( width, height ) );
        setSize( new Dimension( width, height ) );

    }

    /**
     * Set the size of the offset.
     * 
     * @param size
     */
    public void setOffset( int size ) {
        this.size = size;
    }

    /**
     * Paint the triangle based on the direction and the offset
     */
    @Override
    protected void paintComponent( Graphics g ) {
        super.paintComponent( g );
        // The triangle is always 4 pixels tall and centred vertically. With a height of 20,
        // offset1 is 8 and offset2 is 12. Width is reduced by one so the right corner stays inside
        // the component.
        int width = getWidth() - 1;
        int height = 4;
        int offset1 = getHeight() / 2 - height / 2;
        int offset2 = getHeight() / 2 + height / 2;
        switch( direction ) {
            case 4:
                // pointing up
                xPoints[0] = size;
                yPoints[0] = offset2;
                xPoints[1] = width - size;
                yPoints[1] = offset2;
                xPoints[2] = width / 2;
                yPoints[2] = offset1;
                break;
            case 3:
                // pointing down
                xPoints[0] = size;
                yPoints[0] = offset1;
                xPoints[1] = width - size;
                yPoints[1] = offset1;
                xPoints[2] = width / 2;
                yPoints[2] = offset2;
                break;
            // Other directions leave the point arrays unchanged. They start as all zeros, so only
            // 3 and 4 draw a triangle.
            default:
                break;
        }
        if( isEnabled() ) {
            g.setColor( getForeground() );
        } else {
            g.setColor( Color.lightGray.darker() );
        }
        g.fillPolygon( xPoints, yPoints, xPoints.length );
    }

}
