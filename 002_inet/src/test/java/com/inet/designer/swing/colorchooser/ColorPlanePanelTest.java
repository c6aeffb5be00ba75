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
        List<Throwable> failures = Collections.synchronizedList( new ArrayList<>() );
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler( ( thread, ex ) -> failures.add( ex ) );
        try
        {
            HsbColorModel model = new HsbColorModel( Color.RED );
            ColorPlanePanel panel = new ColorPlanePanel( model );
            panel.setSize( 150, 150 );
            // the hue changes before the panel is painted
            model.setHsb( 1 / 3f, 1, 1 );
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
            Thread.setDefaultUncaughtExceptionHandler( old );
        }
    }
}
