// Stand-in for the remote web interface's page service: serves the HTML template of a module with
// its placeholders "${NAME}" replaced and its scripts added before the end of the head, serves
// static files, and answers errors with a status code.
package com.inet.remote.gui.angular;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.inet.error.BaseErrorCode;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the pages and files of modules.
 */
public class AngularContentService
{
    private AngularContentService()
    {
    }

    /**
     * Serves the HTML template of a module.
     *
     * @param req the request
     * @param resp the response
     * @param replacements the values of the placeholders ${NAME}
     * @param metaData the page
     * @throws IOException if the template can not be read or the answer not be written
     */
    public static void serveTemplate( HttpServletRequest req, HttpServletResponse resp, Map<String, String> replacements, ModuleMetaData metaData ) throws IOException
    {
        if( metaData.getTemplate() == null )
        {
            resp.sendError( HttpServletResponse.SC_NOT_FOUND );
            return;
        }
        String html;
        try( InputStream in = metaData.getTemplate().openStream() )
        {
            html = new String( in.readAllBytes(), StandardCharsets.UTF_8 );
        }
        for( Map.Entry<String, String> entry : replacements.entrySet() )
        {
            html = html.replace( "${" + entry.getKey() + "}", entry.getValue() );
        }
        StringBuilder scripts = new StringBuilder();
        for( String js : metaData.getJsPaths() )
        {
            scripts.append( "<script src=\"" ).append( metaData.getPath() ).append( '/' ).append( js ).append( "\"></script>\n" );
        }
        int head = html.indexOf( "</head>" );
        html = head < 0 ? scripts + html : html.substring( 0, head ) + scripts + html.substring( head );
        resp.setContentType( "text/html; charset=utf-8" );
        resp.getOutputStream().write( html.getBytes( StandardCharsets.UTF_8 ) );
    }

    /**
     * Serves a static file.
     *
     * @param req the request
     * @param resp the response
     * @param resource the file, null if it does not exist
     * @param modulePath the path of the module
     * @param cache true if the client may cache the file
     * @throws IOException if the file can not be read or the answer not be written
     */
    public static void serveStaticContent( HttpServletRequest req, HttpServletResponse resp, URL resource, String modulePath, boolean cache ) throws IOException
    {
        if( resource == null )
        {
            resp.sendError( HttpServletResponse.SC_NOT_FOUND );
            return;
        }
        String type = URLConnection.guessContentTypeFromName( resource.getPath() );
        if( type != null )
        {
            resp.setContentType( type );
        }
        resp.setHeader( "Cache-Control", cache ? "max-age=86400" : "no-cache" );
        try( InputStream in = resource.openStream() )
        {
            OutputStream out = resp.getOutputStream();
            in.transferTo( out );
        }
    }

    /**
     * Answers a request that can not be served.
     *
     * @param req the request
     * @param resp the response
     * @param path the requested path
     * @param modulePath the path of the module
     * @param errorCode the reason
     * @param cause the cause or null
     * @throws IOException if the answer can not be written
     */
    public static void handleError( HttpServletRequest req, HttpServletResponse resp, String path, String modulePath, BaseErrorCode errorCode, Throwable cause ) throws IOException
    {
        resp.sendError( HttpServletResponse.SC_NOT_FOUND, errorCode + ": " + modulePath + "/" + path );
    }
}
