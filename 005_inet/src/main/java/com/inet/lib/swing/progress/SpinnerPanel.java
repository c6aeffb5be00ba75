/*
 * Animated busy indicator. A Swing timer repaints the panel at a fixed interval. Each paint fills
 * a ring of capsule-shaped spokes in grey shades, shifted one step further around the ring. The
 * spokes, shades and off-screen image are built lazily on the first paint from the panel's size at
 * that time. The frame field holds the current shift.
 */
package com.inet.lib.swing.progress;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.Timer;

class SpinnerPanel extends JPanel implements ActionListener
{

    private BufferedImage image;

    private Color[] colors;

    private Area[] spokes;

    private int spokeCount;

    private Timer timer;

    /**
     * The rotation offset cycles from 0 to spokes.length - 1 and advances once per paint,
     * including repaints not triggered by the timer.
     */
    private int frame = 0;

    public SpinnerPanel()
    {
        this( 12 );
    }

    public SpinnerPanel( int spokeCount )
    {
        this( spokeCount, 66 );
    }

    public SpinnerPanel( int spokeCount, int repaintInterval )
    {
        this.spokeCount = spokeCount;
        // The panel is its own timer listener, so each tick only calls repaint(). The timer runs
        // from construction until stopAnimation.
        timer = new Timer( repaintInterval, this );
        timer.start();
    }

    @Override
    public void paint( Graphics g )
    {
        super.paint( g );

        // All three are built once from the size at the first paint. A later resize does not
        // rebuild them.
        if( image == null )
            createImage();
        if( spokes == null )
            spokes = createSpokes( spokeCount );
        if( colors == null )
            colors = createColors();

        Graphics2D g2d = (Graphics2D)image.getGraphics();
        g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        g2d.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON );
        g2d.setColor( Color.BLACK );

        for( int i = 0; i < spokes.length; i++ )
        {
            // With 12 spokes and frame 3, spoke 0 gets colors[3] and spoke 11 gets colors[14],
            // which equals colors[2]. The doubled array wraps the shades without a modulo.
            g2d.setColor( colors[i + frame] );
            g2d.fill( spokes[i] );
        }
        g.drawImage( image, 0, 0, this );

        if( frame == spokes.length - 1 )
            frame = 0;
        else
            frame++;
    }

    private Color[] createColors()
    {
        Color[] colors = new Color[spokes.length * 2];

        for( int i = 0; i < spokes.length; i++ )
        {
            // Integer division gives the first shades the biggest steps: i=0 gives 96, i=1 gives
            // 160, i=2 gives 182 and i=11 gives 214. This leaves one dark spoke, and the rest fade
            // toward light grey.
            int color = 224 - ( 128 / ( i + 1 ) );
            colors[i] = new Color( color, color, color );
            colors[spokes.length + i] = colors[i];
        }

        return colors;
    }

    private void createImage()
    {
        image = new BufferedImage( getWidth(), getHeight(), BufferedImage.TYPE_4BYTE_ABGR );
    }

    private Area[] createSpokes( int count )
    {
        Area[] spokes = new Area[count];

        Point2D.Double center = new Point2D.Double( getWidth() / 2, getHeight() / 2 );
        final double fatness = 0.25;
        final double length = 0.25;
        // For width 48, radius is 12 and spokeThickness is 3. Each spoke is moved 4*3 = 12 pixels
        // right of the centre and 3 pixels up, then rotated about the centre by -i*angle, which is
        // 30 degrees per step for 12 spokes.
        double radius = (double)getWidth() * fatness;
        final double spokeThickness = radius / 4.0;
        double angle = 2.0 * Math.PI / (double)( count );

        for( double i = 0.0; i < count; i += 1.0 )
        {
            Area area = createSpoke();
            AffineTransform defaultPos = AffineTransform.getTranslateInstance( center.getX(), center.getY() );
            AffineTransform startPosInCircle = AffineTransform.getTranslateInstance( spokeThickness / length, -spokeThickness );
            AffineTransform rotate = AffineTransform.getRotateInstance( -i * angle, center.getX(), center.getY() );

            AffineTransform ft = new AffineTransform();
            ft.concatenate( defaultPos );
            ft.concatenate( startPosInCircle );

            area.transform( ft );
            area.transform( rotate );
            spokes[(int)i] = area;
        }

        return spokes;
    }

    private Area createSpoke()
    {
        final double fatness = 0.25;
        double radius = (double)getWidth() * fatness;

        final double spokeThickness = radius / 4.0;
        // spokeLength is a ratio, not pixels. Because radius is 4 * spokeThickness, spokeLength is
        // always 2 and weight is 0.8.
        final double spokeLength = ( radius - 2.0 * spokeThickness ) / spokeThickness;
        final double weight = spokeLength / 2.5;

        // For spokeThickness 3 this gives a capsule 9.6 long and 2.4 high: a 6-wide bar from
        // x=1.2, plus circles of diameter 2.4 at x=0 and x=7.2.
        Rectangle2D.Double s1 = new Rectangle2D.Double( spokeThickness * weight / 2.0, 0, spokeLength * spokeThickness, spokeThickness * weight );
        Ellipse2D.Double e1 = new Ellipse2D.Double( 0, 0, spokeThickness * weight, spokeThickness * weight );
        Ellipse2D.Double e2 = new Ellipse2D.Double( spokeLength * spokeThickness + spokeThickness * weight / 2.0, 0, spokeThickness * weight, spokeThickness * weight );

        Area area = new Area( s1 );
        area.add( new Area( e1 ) );
        area.add( new Area( e2 ) );

        return area;
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        repaint();
    }

    void stopAnimation()
    {
        timer.stop();
    }
}
