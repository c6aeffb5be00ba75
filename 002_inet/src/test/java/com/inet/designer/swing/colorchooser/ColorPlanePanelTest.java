/*
 * Checks that the colour plane draws the current hue, even when the hue changes before the first
 * paint or many times while an earlier plane is still rendering. Both tests paint the panel
 * straight into a 150 x 150 image rather than onto a screen. They then read the pixel at 140,140
 * and expect green. Rendering runs on ColorPlanePanel.ImageRenderThread threads, so each test
 * waits for those threads before it paints or asserts.
 */
package com.inet.designer.swing.colorchooser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The saturation/brightness plane of the color chooser.
 */
public class ColorPlanePanelTest
{
    @Test
    void aHueChangeBeforeTheFirstPaintIsShownByTheFirstPaint() throws Exception
    {
        // Collects exceptions thrown on other threads, such as the render thread, so that a crash
        // there fails this test instead of only being printed.
        List<Throwable> failures = Collections.synchronizedList( new ArrayList<>() );
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler catches uncaught exceptions from every thread that has no handler of
        // its own.
        Thread.setDefaultUncaughtExceptionHandler( ( thread, ex ) -> failures.add( ex ) );
        try
        {
            HsbColorModel model = new HsbColorModel( Color.RED );
            ColorPlanePanel panel = new ColorPlanePanel( model );
            panel.setSize( 150, 150 );
            // painted here, off the event thread, so not into the buffer of a window that the event thread paints
            panel.setDoubleBuffered( false );
            // the hue changes before the panel is painted
            model.setHsb( 1 / 3f, 1, 1 );
            // Takes a snapshot of all live threads and waits up to 10 seconds for each render
            // thread, so the render started by the hue change has finished before the list of
            // failures is checked.
            for( Thread thread : Thread.getAllStackTraces().keySet() )
            {
                if( thread instanceof ColorPlanePanel.ImageRenderThread )
                {
                    thread.join( 10000 );
                }
            }
            assertEquals( Collections.emptyList(), failures );

            BufferedImage image = new BufferedImage( 150, 150, BufferedImage.TYPE_INT_RGB );
            Graphics2D g = image.createGraphics();
            panel.paint( g );
            g.dispose();
            // bottom right of the plane: full saturation and brightness of the new hue, green
            Color corner = new Color( image.getRGB( 140, 140 ) );
            assertTrue( corner.getGreen() > 200 && corner.getRed() < 60 && corner.getBlue() < 60, corner.toString() );
        }
        finally
        {
            // Restores the earlier handler so that later tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler( old );
        }
    }

    @Test
    void aHueChangeStopsTheRenderOfTheHueBefore() throws Exception
    {
        HsbColorModel model = new HsbColorModel( Color.RED );
        ColorPlanePanel panel = new ColorPlanePanel( model );
        panel.setSize( 150, 150 );
        panel.setDoubleBuffered( false );
        BufferedImage image = new BufferedImage( 150, 150, BufferedImage.TYPE_INT_RGB );
        Graphics2D g = image.createGraphics();
        panel.paint( g );
        // the hue slider is dragged from red to green, each step while the plane of the step before renders
        int rendering = 0;
        // The hue goes from 1/90 up to 30/90, which is 1/3, the same green as in the first test.
        for( int i = 1; i <= 30; i++ )
        {
            model.setHsb( i / 90f, 1, 1 );
            // Records the largest number of render threads that were alive together after any
            // single step.
            rendering = Math.max( rendering, renderThreads().size() );
        }
        for( Thread thread : renderThreads() )
        {
            thread.join( 10000 );
        }
        // At most one render may be alive at a time, which shows that each new hue stopped the
        // render of the hue before it.
        assertTrue( rendering <= 1, rendering + " renders at once" );

        panel.paint( g );
        g.dispose();
        Color corner = new Color( image.getRGB( 140, 140 ) );
        assertTrue( corner.getGreen() > 200 && corner.getRed() < 60 && corner.getBlue() < 60, corner.toString() );
    }

    private static List<Thread> renderThreads()
    {
        // The array has 10 extra slots because activeCount is only an estimate, and enumerate
        // silently drops threads that do not fit. Only threads of the current thread group are
        // listed.
        Thread[] threads = new Thread[Thread.activeCount() + 10];
        List<Thread> found = new ArrayList<>();
        for( int i = 0, count = Thread.enumerate( threads ); i < count; i++ )
        {
            if( threads[i] instanceof ColorPlanePanel.ImageRenderThread && threads[i].isAlive() )
            {
                found.add( threads[i] );
            }
        }
        return found;
    }
}
