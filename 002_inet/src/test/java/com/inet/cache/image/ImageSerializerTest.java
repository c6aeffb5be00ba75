/*
 * Writes a PNG in the raw format the test builds, a four-byte length followed by the PNG bytes. It
 * then reads that back through a stream that delivers at most 16 bytes per read and reports
 * nothing available. ImageSerializer.read must still collect the full PNG, byte for byte.
 */
package com.inet.cache.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * The serializer of the cached images reads the images of the raw format of older versions.
 */
public class ImageSerializerTest
{
    @Test
    void readsARawImageFromAStreamThatDeliversFewBytesPerRead() throws Exception
    {
        BufferedImage image = new BufferedImage( 40, 30, BufferedImage.TYPE_INT_RGB );
        for( int x = 0; x < 40; x++ )
        {
            // Gives the image varied pixels, so the PNG is much longer than one 16-byte read.
            image.setRGB( x, x % 30, 0xFF8040 + x );
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write( image, "png", png );
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream( raw );
        // DataOutputStream writes the length as a big-endian int ahead of the data.
        out.writeInt( png.size() );
        out.write( png.toByteArray() );

        // as a decompressing stream: a few bytes for each read and nothing announced as available
        FilterInputStream trickle = new FilterInputStream( new ByteArrayInputStream( raw.toByteArray() ) )
        {
            @Override
            public int read( byte[] b, int off, int len ) throws IOException
            {
                // Each read returns at most 16 bytes, so a reader must loop until it has the full
                // length.
                return super.read( b, off, Math.min( len, 16 ) );
            }

            @Override
            public int available()
            {
                // With available() at 0, BufferedInputStream also stops after one short read, so
                // the short reads reach the serializer.
                return 0;
            }
        };
        SerializableImage read = new ImageSerializer().read( new BufferedInputStream( trickle ) );

        // The raw data must equal the PNG bytes exactly: no bytes lost and none extra.
        assertArrayEquals( png.toByteArray(), read.getRawData() );
    }
}
