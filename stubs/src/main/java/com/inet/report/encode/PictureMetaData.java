/*
 * Stand-in for the report engine's picture metadata: the size and page count of the image or PDF document of a
 * picture element, read from its data when first asked for.
 */
package com.inet.report.encode;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * The size and page count of a picture. Sizes are in twips at 96 dpi (15 twips a pixel).
 */
public class PictureMetaData
{
    /** The start of the data of a compressed object stream. */
    private static final Pattern STREAM = Pattern.compile( "/ObjStm[^>]*>>\\s*stream\\r?\\n" );

    private static final String NUMBER = "\\s*(-?[\\d.]+)";

    private static final Pattern MEDIA_BOX = Pattern.compile( "/MediaBox\\s*\\[" + NUMBER + NUMBER + NUMBER + NUMBER + "\\s*\\]" );

    private static final Pattern PAGE = Pattern.compile( "/Type\\s*/Page(?![A-Za-z])" );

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
        if( new String( data, 0, Math.min( data.length, 5 ), StandardCharsets.ISO_8859_1 ).equals( "%PDF-" ) )
        {
            readPdf();
            return;
        }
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
     * Reads the size of the first page and the page count of a PDF document, also from its compressed object streams.
     * Sizes in points become twips (20 a point).
     */
    private void readPdf()
    {
        String text = new String( data, StandardCharsets.ISO_8859_1 );
        StringBuilder all = new StringBuilder( text );
        Matcher stream = STREAM.matcher( text );
        while( stream.find() )
        {
            Inflater inflater = new Inflater();
            inflater.setInput( data, stream.end(), data.length - stream.end() );
            byte[] buffer = new byte[8192];
            try
            {
                for( int n; ( n = inflater.inflate( buffer ) ) > 0; )
                {
                    all.append( new String( buffer, 0, n, StandardCharsets.ISO_8859_1 ) );
                }
            }
            catch( DataFormatException e )
            {
                // an object stream that is not compressed with deflate is read as it is
            }
            inflater.end();
        }
        Matcher box = MEDIA_BOX.matcher( all );
        if( box.find() )
        {
            width = Math.round( ( Float.parseFloat( box.group( 3 ) ) - Float.parseFloat( box.group( 1 ) ) ) * 20 );
            height = Math.round( ( Float.parseFloat( box.group( 4 ) ) - Float.parseFloat( box.group( 2 ) ) ) * 20 );
        }
        Matcher page = PAGE.matcher( all );
        multiPage = page.find() && page.find();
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
