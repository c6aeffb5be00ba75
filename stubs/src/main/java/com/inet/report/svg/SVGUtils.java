/*
 * Stand-in for the report engine's helpers of the SVG export: writes the page that shows the
 * exported SVG pages. The engine's SVG viewer is not part of this program; the page just shows
 * the pages one below the other.
 */
package com.inet.report.svg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import com.inet.report.util.RenderDataUtils;

/**
 * Helpers of the SVG export.
 */
public class SVGUtils
{
    /**
     * No instances.
     */
    private SVGUtils()
    {
    }

    /**
     * Returns the seconds after which the exported page reloads itself, from the export property
     * "autorefresh".
     * @param exportProperties the properties of the export
     * @return the seconds, 0 if the page does not reload
     */
    public static int getAutoRefresh( Properties exportProperties )
    {
        String value = exportProperties.getProperty( "autorefresh" );
        if( value == null || value.trim().isEmpty() )
        {
            return 0;
        }
        try
        {
            return Math.max( 0, Integer.parseInt( value.trim() ) );
        }
        catch( NumberFormatException e )
        {
            return 0;
        }
    }

    /**
     * Returns the HTML page that shows the pages of an SVG export, which are the files "1.svg" to
     * "[pageCount].svg" beside it.
     * @param pageCount the count of pages
     * @param asFileData true to return the page as a file of the export (name, length and data, named
     *            [fileName].html), false for the page alone
     * @param fileName the name of the export without extension
     * @param autoRefresh the seconds after which the page reloads, 0 for never
     * @return the data
     * @throws IOException if writing fails
     */
    public static byte[] getSvgViewerPackage( int pageCount, boolean asFileData, String fileName, int autoRefresh ) throws IOException
    {
        StringBuilder html = new StringBuilder( "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n" );
        if( autoRefresh > 0 )
        {
            html.append( "<meta http-equiv=\"refresh\" content=\"" ).append( autoRefresh ).append( "\">\n" );
        }
        html.append( "<title>" ).append( escape( fileName ) ).append( "</title>\n</head>\n<body>\n" );
        for( int page = 1; page <= pageCount; page++ )
        {
            html.append( "<div><img src=\"" ).append( page ).append( ".svg\" alt=\"" ).append( page ).append( "\"></div>\n" );
        }
        html.append( "</body>\n</html>\n" );
        byte[] data = html.toString().getBytes( StandardCharsets.UTF_8 );
        if( !asFileData )
        {
            return data;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        RenderDataUtils.writeFileData( out, fileName + ".html", data );
        return out.toByteArray();
    }

    /**
     * Escapes the characters that HTML text may not hold.
     * @param text the text
     * @return the escaped text
     */
    private static String escape( String text )
    {
        return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
    }
}
