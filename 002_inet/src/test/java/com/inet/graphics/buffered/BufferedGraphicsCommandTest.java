/*
 * Checks that images recorded on a BufferedGraphics2D are replayed onto a smaller target with the
 * lower image hint set. Drawing calls go through BufferedGraphics2D into a
 * BufferedGraphicsProvider, which keeps them as commands. The provider's drawTo replays those
 * commands onto a real Graphics2D. The provider can also write its commands to a data stream, and
 * a second provider can read them back.
 */
package com.inet.graphics.buffered;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

import com.inet.cache.image.RenderingHintLowerImage;
import com.inet.graphics.buffered.BufferedGraphicsCommand.MethodNames;

/**
 * Images drawn on the buffered graphics are replayed smaller than their size with the lower image hint.
 */
public class BufferedGraphicsCommandTest
{
    /** Replays the drawing onto a white image of 100 x 100 with the lower image hint. */
    private static BufferedImage replay( BufferedGraphicsProvider provider )
    {
        // Fills the target white first, so any pixel the replay leaves untouched reads as white.
        BufferedImage target = new BufferedImage( 100, 100, BufferedImage.TYPE_INT_RGB );
        Graphics2D g = target.createGraphics();
        g.setColor( Color.WHITE );
        g.fillRect( 0, 0, 100, 100 );
        g.setRenderingHint( RenderingHintLowerImage.KEY, 1 );
        provider.drawTo( g );
        g.dispose();
        return target;
    }

    @Test
    void drawsTheWholeImageIntoItsDestination()
    {
        // The source has a green left half (x 0 to 499) and a blue right half (x 500 to 999).
        BufferedImage image = new BufferedImage( 1000, 1000, BufferedImage.TYPE_INT_RGB );
        Graphics2D ig = image.createGraphics();
        ig.setColor( Color.GREEN );
        ig.fillRect( 0, 0, 500, 1000 );
        ig.setColor( Color.BLUE );
        ig.fillRect( 500, 0, 500, 1000 );
        ig.dispose();
        BufferedGraphicsProvider provider = new BufferedGraphicsProvider();
        // The whole 1000 x 1000 source goes into a 100 x 100 destination, a scale of 1/10. Target
        // x 25 maps to source x 250, which is green, and x 75 maps to 750, which is blue.
        new BufferedGraphics2D( provider ).drawImage( image, 0, 0, 100, 100, 0, 0, 1000, 1000, null );

        BufferedImage target = replay( provider );

        assertEquals( Color.GREEN.getRGB(), target.getRGB( 25, 50 ) );
        assertEquals( Color.BLUE.getRGB(), target.getRGB( 75, 50 ) );
    }

    @Test
    void lowersAGrayImageWithAlpha()
    {
        // as ImageIO reads a gray PNG with alpha: an image of the custom type
        ComponentColorModel model = new ComponentColorModel( ColorSpace.getInstance( ColorSpace.CS_GRAY ), true, false,
                                                             Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE );
        // A non-standard colour model gives an image of the custom type.
        BufferedImage image = new BufferedImage( model, model.createCompatibleWritableRaster( 400, 400 ), false, null );
        Graphics2D ig = image.createGraphics();
        ig.setColor( Color.BLACK );
        // Fills the whole image with opaque black, which also sets the alpha samples to fully
        // opaque.
        ig.fillRect( 0, 0, 400, 400 );
        ig.dispose();
        BufferedGraphicsProvider provider = new BufferedGraphicsProvider();
        new BufferedGraphics2D( provider ).drawImage( image, 0, 0, 100, 100, null );

        BufferedImage target = replay( provider );

        // The 400 x 400 image is drawn into 100 x 100, a factor of 4. The centre must stay black,
        // not turn white or lose its alpha.
        assertEquals( Color.BLACK.getRGB(), target.getRGB( 50, 50 ) );
    }

    @Test
    void readsARenderableImageCommandFromTheStream() throws Exception
    {
        BufferedImage image = new BufferedImage( 10, 10, BufferedImage.TYPE_INT_RGB );
        Graphics2D ig = image.createGraphics();
        ig.setColor( Color.BLUE );
        ig.fillRect( 0, 0, 10, 10 );
        ig.dispose();
        BufferedGraphicsProvider written = new BufferedGraphicsProvider();
        // A 10 x 10 blue image moved by 20,20 covers pixels 20 to 29. So 25,25 must be blue and
        // 10,10 must stay white.
        written.add( 0, MethodNames.DRAW_RENDERABLE_IMAGE, image, AffineTransform.getTranslateInstance( 20, 20 ) );
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        written.writeTo( new DataOutputStream( bytes ) );

        BufferedGraphicsProvider provider = new BufferedGraphicsProvider();
        // The command is read back into a fresh provider, with a BufferedGraphics2D on that same
        // provider, so the replay below shows only what came through the stream.
        provider.readFrom( new DataInputStream( new ByteArrayInputStream( bytes.toByteArray() ) ), new BufferedGraphics2D( provider ) );
        BufferedImage target = replay( provider );

        assertEquals( Color.BLUE.getRGB(), target.getRGB( 25, 25 ) );
        assertEquals( Color.WHITE.getRGB(), target.getRGB( 10, 10 ) );
    }
}
