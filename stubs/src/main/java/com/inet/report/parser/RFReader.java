/*
 * Stand-in for the report engine's report file reader: reads the summary information, the
 * thumbnail and the translations of a report file, by loading the report.
 */
package com.inet.report.parser;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.SummaryInfo;
import com.inet.report.translation.Translations;

/**
 * Reads the information of a report file.
 */
public class RFReader
{
    private final URL url;

    private Engine engine;

    /**
     * Creates the reader for a report file; the file is read when information is asked for.
     * @param url the location of the report file
     */
    public RFReader( URL url )
    {
        this.url = url;
    }

    private Engine getEngine() throws IOException
    {
        if( engine == null )
        {
            try( InputStream in = url.openStream() )
            {
                engine = RDC.loadEngine( url, in, null, null );
            }
            catch( IOException e )
            {
                throw e;
            }
            catch( Exception e )
            {
                throw new IOException( "The report " + url + " can not be read: " + e, e );
            }
        }
        return engine;
    }

    private SummaryInfo getSummaryInfo() throws IOException
    {
        try
        {
            return getEngine().getSummaryInfo();
        }
        catch( ReportException e )
        {
            throw new IOException( "The report " + url + " can not be read: " + e, e );
        }
    }

    /**
     * Returns the thumbnail of the report.
     * @return the thumbnail as PNG, or null if the report has none
     * @throws IOException if the report can not be read
     */
    public byte[] getThumbnail() throws IOException
    {
        Image image = getSummaryInfo().getThumbnail();
        if( image == null )
        {
            return null;
        }
        BufferedImage buffered = new BufferedImage( image.getWidth( null ), image.getHeight( null ), BufferedImage.TYPE_INT_ARGB );
        buffered.getGraphics().drawImage( image, 0, 0, null );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write( buffered, "png", out );
        return out.toByteArray();
    }

    /**
     * Returns the summary information of the report: Title, Subject, Author, Keywords, Comments and
     * Template, each if set.
     * @return the summary information
     * @throws IOException if the report can not be read
     */
    public Hashtable<String, String> getSummaryMetaInfo() throws IOException
    {
        SummaryInfo info = getSummaryInfo();
        Hashtable<String, String> meta = new Hashtable<>();
        String[][] values = { { "Title", info.getReportTitle() }, { "Subject", info.getSubject() }, { "Author", info.getAuthor() },
                              { "Keywords", info.getKeywords() }, { "Comments", info.getComments() }, { "Template", info.getTemplate() } };
        for( String[] value : values )
        {
            if( value[1] != null )
            {
                meta.put( value[0], value[1] );
            }
        }
        return meta;
    }

    /**
     * Returns the translations of the report.
     * @return the translations
     * @throws IOException if the report can not be read
     */
    public Translations getTranslations() throws IOException
    {
        try
        {
            return getEngine().getTranslations();
        }
        catch( IOException e )
        {
            throw e;
        }
        catch( Exception e )
        {
            throw new IOException( e );
        }
    }
}
