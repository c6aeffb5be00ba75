/*
 * Stand-in for the report engine's runtime helpers: turns an error into the data that is sent in
 * place of a report.
 */
package com.inet.report.util;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Helpers for errors while a report is served.
 */
public class RuntimeUtilities
{
    /**
     * Returns the error as text in UTF-8; for an HTML export as an HTML page.
     * @param th the error
     * @param properties the report properties with the export format "export_fmt"
     * @return the error data
     */
    public static byte[] getErrorData( Throwable th, Properties properties )
    {
        String message = th.getMessage() != null ? th.getMessage() : th.toString();
        String format = properties.getProperty( "export_fmt", "" );
        if( format.startsWith( "htm" ) )
        {
            message = "<html><body><p>" + message.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ) + "</p></body></html>";
        }
        return message.getBytes( StandardCharsets.UTF_8 );
    }
}
