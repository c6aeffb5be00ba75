/*
 * Draws a spinner of capsule-shaped segments placed evenly around the panel's center, in shades
 * from dark to light. A Swing timer asks for a repaint every delay milliseconds, and each paint
 * moves the shade ramp forward by one segment, so the dark head appears to turn. The image buffer,
 * segment shapes and colors are built on the first paint from the panel's size at that moment. The
 * timer runs from construction until stopTimer is called.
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

/**
 * Swing control to show a progress spinner.
 */
class SpinnerPanel extends JPanel implements ActionListener {

    private BufferedImage buffer;

    private Color[] colors;

    private Area[] segments;

    private int segmentCount;

    private Timer timer;

    /**
     * Offset into colors, kept between 0 and segmentCount - 1 and advanced once per paint.
     */
    private int frame = 0;

    /**
     * Constructor for SpinnerPanel.
     */
    public SpinnerPanel() {
        this( 12 );
    }

    /**
     * Constructor for SpinnerPanel.
     * 
     * @param segmentCount number of spinner segments
     */
    public SpinnerPanel( int segmentCount ) {
        this( segmentCount, 66 );
    }

    /**
     * Constructor for SpinnerPanel.
     * 
     * @param segmentCount number of spinner segments
     * @param delay delay between animation frames in ms
     */
    public SpinnerPanel( int segmentCount, int delay ) {
        this.segmentCount = segmentCount;
        // The timer starts at once, so the spinner animates as soon as it is shown.
        timer = new Timer( delay, this );
        timer.start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paint( Graphics g ) {
        super.paint( g );

        // Built on the first paint rather than in the constructor, because the width and height
        // are zero until the panel has been laid out.
        if( buffer == null ) {
            createBuffer();
        }
        if( segments == null ) {
            segments = createSegments( segmentCount );
        }
        if( colors == null ) {
            colors = createColors();
        }

        Graphics2D bufferGraphics = (Graphics2D)buffer.getGraphics();
        bufferGraphics.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
                                         RenderingHints.VALUE_ANTIALIAS_ON );
        bufferGraphics.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS,
                                         RenderingHints.VALUE_FRACTIONALMETRICS_ON );

        bufferGraphics.setColor( Color.BLACK );

        for( int i = 0; i < segments.length; i++ ) {
            // colors holds the shade ramp twice, so i + frame is at most 2n - 2 and stays in
            // range; with 12 segments at frame 3, segment 0 gets colors[3].
            bufferGraphics.setColor( colors[i + frame] );
            bufferGraphics.fill( segments[i] );
        }

        g.drawImage( buffer, 0, 0, this );

        // Wraps after n frames, so one full turn of the ramp takes segmentCount repaints.
        if( frame == segments.length - 1 ) {
            frame = 0;
        } else {
            frame++;
        }
    }

    private Color[] createColors() {
        Color[] colors = new Color[segments.length * 2];
        for( int i = 0; i < segments.length; i++ ) {
            // Integer division gives i=0 → 96, i=1 → 160, i=2 → 182 and i=11 → 214, so the first
            // shade is darkest and the rest lighten quickly.
            int c = 224 - 128 / (i + 1);
            colors[i] = new Color( c, c, c );
            colors[segments.length + i] = colors[i];
        }
        return colors;
    }

    private void createBuffer() {
        buffer = new BufferedImage( getWidth(), getHeight(), BufferedImage.TYPE_4BYTE_ABGR );
    }

    private Area[] createSegments( int segmentCount ) {
        Area[] segments = new Area[segmentCount];
        // Integer halves of the size give the center.
        Point2D.Double center = new Point2D.Double( getWidth() / 2, getHeight() / 2 );
        double base = getWidth() * 0.25; // base length in pixels
        double baseUnit = base / 4.0; // default base unit

        // Angle between segments: for the default 12 segments this is 2π/12, or 30 degrees.
        double circleOnFifthBaseUnit = Math.PI * 2 / segmentCount;

        for( double i = 0; i < segmentCount; i++ ) {
            Area segment = createSegment();

            AffineTransform toCenter =
            AffineTransform.getTranslateInstance( center.getX(), center.getY() );
            AffineTransform toCircle =
            AffineTransform.getTranslateInstance( baseUnit / 0.25, -baseUnit );
            AffineTransform rotate =
            AffineTransform.getRotateInstance( -i * circleOnFifthBaseUnit, center.getX(), center.getY() );

            AffineTransform allInOne = new AffineTransform();
            allInOne.concatenate( toCenter );
            allInOne.concatenate( toCircle );

            segment.transform( allInOne ); // translate to center, move to circle
            // Rotation is applied after the translation and pivots about the center, stepping
            // segments by a negative angle.
            segment.transform( rotate ); // rotate by angle

            segments[(int)i] = segment;
        }
        return segments;
    }

    private Area createSegment() {
        double base = getWidth() * 0.25; // base length in pixels
        double baseUnit = base / 4.0; // default base unit
        double segmentWidth = 2.0 * baseUnit; // width of segment end points including padding

        // base is always 4 baseUnits and segmentWidth is 2, so shrinkFactor is always 2 and widen
        // is 0.8, whatever the width.
        double shrinkFactor = (base - segmentWidth) / baseUnit;
        double widen = shrinkFactor / 2.5;

        // The capsule is a bar 2 baseUnits long and 0.8 baseUnit high, capped at each end by
        // circles 0.8 baseUnit across; at width 42 the bar is about 5.25 by 2.1 pixels.
        Rectangle2D.Double segmentPart = new Rectangle2D.Double( baseUnit * widen / 2.0, 0, baseUnit * shrinkFactor, baseUnit * widen );
        Ellipse2D.Double circle1 = new Ellipse2D.Double( 0, 0, baseUnit * widen, baseUnit * widen );
        Ellipse2D.Double circle2 =
        new Ellipse2D.Double( baseUnit * shrinkFactor + baseUnit * widen / 2.0, 0, baseUnit * widen, baseUnit * widen );

        Area segment = new Area( segmentPart );
        segment.add( new Area( circle1 ) );
        segment.add( new Area( circle2 ) );

        return segment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed( ActionEvent e ) {
        // Each tick only requests a repaint; the frame itself advances inside paint.
        repaint();
    }

    /**
     * Called by ProgressPanel.stopSpinner; after this the timer no longer triggers repaints.
     */
    void stopTimer() {
        timer.stop();
    }

}
