/*
 * Stand-in for the report engine's picture element: keeps the data of an image read from a file or URL.
 */
package com.inet.report;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * A picture element whose image is part of the report.
 */
public class Picture extends AbstractPictureElement
{
    private final byte[] data;

    /**
     * Creates a picture.
     * @param data the data of the image
     */
    Picture( byte[] data )
    {
        super( 46 );
        this.data = data;
    }

    /**
     * Reads the data of an image.
     * @param location the path or URL of the image
     * @return the data
     * @throws ReportException if it can not be read
     */
    static byte[] read( String location ) throws ReportException
    {
        File file = new File( location );
        try( InputStream in = file.exists() ? Files.newInputStream( file.toPath() ) : new URL( location ).openStream() )
        {
            return in.readAllBytes();
        }
        catch( IOException e )
        {
            throw ReportExceptionFactory.createReportExceptionWithCause( e );
        }
    }

    @Override
    byte[] getImageData()
    {
        return data;
    }

    /**
     * Sets the size of the element to the size of the image, 15 twips a pixel.
     */
    void sizeToImage()
    {
        try
        {
            BufferedImage image = ImageIO.read( new ByteArrayInputStream( data ) );
            if( image != null )
            {
                setWidth( image.getWidth() * 15 );
                setHeight( image.getHeight() * 15 );
            }
        }
        catch( IOException e )
        {
            BaseUtils.debug( e );
        }
    }

    /**
     * Returns the image.
     * @return the image
     */
    public Image getImage()
    {
        return createPreviewImage( null );
    }
}
