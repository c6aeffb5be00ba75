package com.inet.designer.plugin;

import com.inet.http.utils.MimeTypes;
import com.inet.report.util.ServletUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ServletResources provides methods to send Servlet responses.
 */
public class ServletResources
{

    /**
     * Sends a resource for the request to the client.
     *
     * @param servlet the calling servlet
     * @param req a HttpServletRequest
     * @param res a HttpServletResponse
     * @param resourceName The name of the resource to be found
     * @exception IOException if sending fails
     */
    public static void sendResource( HttpServlet servlet, HttpServletRequest req, HttpServletResponse res, String resourceName ) throws IOException
    {
        // Every failure below answers with the same not-found response.
        URL url = ServletUtils.getServletResource( resourceName );
        if( url == null )
        {
            com.inet.shared.servlet.ServletUtils.sendFileNotExist( req, res );
            return;
        }

        String path = url.getPath();
        String lcPath = url.getPath().toLowerCase();
        // The directory check applies only to file URLs; other protocols never count as
        // directories.
        boolean localFiles = "file".equals( url.getProtocol() );
        boolean directory = localFiles && new File( path ).isDirectory();

        // Report, JSP and XML files and local directories are never delivered, and answer as not
        // found.
        if( lcPath.endsWith( ".rpt" ) || lcPath.endsWith( ".jsp" ) || lcPath.endsWith( ".xml" ) || directory )
        {
            com.inet.shared.servlet.ServletUtils.sendFileNotExist( req, res );
            return;
        }

        // Files without a known MIME type are refused.
        String contentType = MimeTypes.getMimeType( url.getFile() );
        if( contentType != null )
        {
            res.setContentType( contentType );
            com.inet.shared.servlet.ServletUtils.sendStaticContent( url.openConnection(), req, res );
        }
        else
        {
            com.inet.shared.servlet.ServletUtils.sendFileNotExist( req, res );
        }
    }

}
