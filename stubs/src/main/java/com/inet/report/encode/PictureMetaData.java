/*
 * Stand-in for the report engine's picture metadata: the size and page count of the image of a
 * picture element, read from the image data when first asked for.
 */
package com.inet.report.encode;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * The size and page count of a picture. Sizes are in twips at 96 dpi (15 twips a pixel).
 */
public class PictureMetaData
{
    private final byte[] data;

    private final boolean autoScaledAndAligned;

    private boolean read;

    private int width;

    private int height;

    private boolean multiPage;

    /**
     * Creates the metadata of an image; the image is read when the first value is asked for.
     * @param data the image data
     * @param autoScaledAndAligned whether the picture element scales and aligns the image itself
     */
    public PictureMetaData( byte[] data, boolean autoScaledAndAligned )
    {
        this.data = data;
        this.autoScaledAndAligned = autoScaledAndAligned;
    }

    private synchronized void read()
    {
        if( read )
        {
            return;
        }
        read = true;
        try( ImageInputStream in = ImageIO.createImageInputStream( new ByteArrayInputStream( data ) ) )
        {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders( in );
            if( readers != null && readers.hasNext() )
            {
                ImageReader reader = readers.next();
                try
                {
                    reader.setInput( in );
                    width = reader.getWidth( 0 ) * 15;
                    height = reader.getHeight( 0 ) * 15;
                    multiPage = reader.getNumImages( true ) > 1;
                }
                finally
                {
                    reader.dispose();
                }
            }
        }
        catch( IOException e )
        {
            // an image that can not be read has no size
        }
    }

    /**
     * Returns the width of the image.
     * @return the width in twips, 0 if the image can not be read
     */
    public int getWidth()
    {
        read();
        return width;
    }

    /**
     * Returns the height of the image.
     * @return the height in twips, 0 if the image can not be read
     */
    public int getHeight()
    {
        read();
        return height;
    }

    /**
     * Whether the image has more than one page, like a multi-page TIFF.
     * @return true for several pages
     */
    public boolean isMultiPage()
    {
        read();
        return multiPage;
    }

    /**
     * Creates a thumbnail of the image that fits into the given size, keeping its proportions.
     * @param width the largest width in pixels
     * @param height the largest height in pixels
     * @return the thumbnail, or null if the image can not be read
     * @throws IOException if the image data can not be read
     */
    public Image createThumbnail( int width, int height ) throws IOException
    {
        BufferedImage image = ImageIO.read( new ByteArrayInputStream( data ) );
        if( image == null )
        {
            return null;
        }
        double scale = Math.min( (double)width / image.getWidth(), (double)height / image.getHeight() );
        int w = Math.max( 1, (int)(image.getWidth() * scale) );
        int h = Math.max( 1, (int)(image.getHeight() * scale) );
        return image.getScaledInstance( w, h, Image.SCALE_SMOOTH );
    }

    /**
     * Whether the picture element scales and aligns the image itself.
     * @return the flag
     */
    public boolean isAutoScaledAndAligned()
    {
        return autoScaledAndAligned;
    }
}
