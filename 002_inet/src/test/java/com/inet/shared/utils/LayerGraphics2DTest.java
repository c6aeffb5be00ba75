/*
 * Tests LayerGraphics2D over an image-backed graphics, checking that a later clip or transform
 * replaces the earlier one, even inside an added layer.
 */
package com.inet.shared.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The graphics that draws through layers keeps the clip and the transformation that are set.
 */
public class LayerGraphics2DTest
{
    private static LayerGraphics2D create()
    {
        LayerGraphics2D graphics = new LayerGraphics2D();
        // A 100 by 100 ARGB image supplies the Graphics2D that the tests draw and clip through.
        graphics.setGraphics( new BufferedImage( 100, 100, BufferedImage.TYPE_INT_ARGB ).createGraphics() );
        return graphics;
    }

    @Test
    void setClipReplacesTheClip()
    {
        LayerGraphics2D graphics = create();
        graphics.setClip( 0, 0, 10, 10 );
        // These rectangles do not overlap, so an intersected clip would be empty; expecting
        // exactly the second rectangle shows replacement.
        graphics.setClip( 20, 20, 10, 10 );
        assertEquals( new Rectangle( 20, 20, 10, 10 ), graphics.getClipBounds() );
    }

    @Test
    void transformInALayerIsTheOneThatWasSet()
    {
        LayerGraphics2D graphics = create();
        graphics.setInitialInformation( new Rectangle2D.Double( 0, 0, 100, 100 ), new AffineTransform() );
        graphics.translate( 5, 5 );
        graphics.addLayer( false, false, new BlendComposite( BlendComposite.BlendingMode.NORMAL, 1f, null ) );
        graphics.setTransform( AffineTransform.getScaleInstance( 2, 2 ) );
        // The expected result is scale 3 alone, so neither the earlier translate(5,5) nor scale 2
        // may combine with it.
        graphics.setTransform( AffineTransform.getScaleInstance( 3, 3 ) );
        assertEquals( AffineTransform.getScaleInstance( 3, 3 ), graphics.getTransform() );
    }
}
