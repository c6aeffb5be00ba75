/*
 * Sends one resource, looked up by path through getServletResource, to an HTTP response. The
 * file-not-found answer is given for a missing resource, a path ending in .rpt, .jsp or .xml in
 * any letter case, a file-system directory, or a file without a known MIME type. Otherwise the
 * content is streamed from a connection to the resource URL, with that MIME type set.
 */
package com.inet.designer.plugin;

import com.inet.http.utils.MimeTypes;
import com.inet.shared.servlet.ServletUtils;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.annotation.SuppressFBWarnings;

/**
 * Serve a static resource into the response.
 */
public class StaticResourceServer
{

    /**
     * Sends a static resource to the response.
     *
     * @param cls - the calling servlet
     * @param request servlet request
     * @param response servlet response
     * @param resource - local path to resource
     * @throws java.io.IOException - exception
     */
    @SuppressFBWarnings( value = { "PATH_TRAVERSAL_IN",
            "URLCONNECTION_SSRF_FD" }, justification = "getServletResource() make the security check" )
    public static void serveResource( HttpServlet cls, HttpServletRequest request, HttpServletResponse response,
            String resource ) throws IOException
    {
        URL url = com.inet.report.util.ServletUtils.getServletResource( resource );
        if( url == null )
        {
            ServletUtils.sendFileNotExist( request, response );
        }
        else
        {
            String path = url.getPath();
            // Lowercasing makes the extension checks match .XML or .Jsp as well.
            String urlStr = url.getPath().toLowerCase();
            // Only file URLs are tested for being a directory; for other protocols isDir stays
            // false.
            boolean isDir = "file".equals( url.getProtocol() ) && new File( path ).isDirectory();

            // check for illegal access
            if( urlStr.endsWith( ".rpt" ) || urlStr.endsWith( ".jsp" ) || urlStr.endsWith( ".xml" ) || isDir )
            {
                ServletUtils.sendFileNotExist( request, response );
            }
            else
            {
                String type = MimeTypes.getMimeType( url.getFile() );
                if( type == null )
                {
                    ServletUtils.sendFileNotExist( request, response );
                }
                else
                {
                    response.setContentType( type );
                    URLConnection urlConnection = url.openConnection();
                    ServletUtils.sendStaticContent( urlConnection, request, response );
                }
            }
        }
    }

}
