/*
 * Serves the tutorials of the designer plugin under /jnlp/designer/tutorials. A request with a
 * subpath gets that file from the designer plugin, or a not-found response. A request without one
 * scans the plugin's archive and returns the names of all entries ending in ".tut", sorted, one
 * per line, as UTF-8 plain text.
 */
package com.inet.designer.plugin;

import com.inet.http.PluginServlet;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.fs.ArchiveFile;
import com.inet.plugin.fs.ResourceFile;
import com.inet.shared.servlet.ServletUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;

import javax.annotation.Nonnull;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Delivers a list of the tutorial files or tutorial files to be loaded via HTTP.
 */
public class TutorialListServlet extends HttpServlet implements PluginServlet
{

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public String getPathSpec()
    {
        return "/jnlp/designer/tutorials";
    }

    /**
     * There is no setup or cleanup; each request reads the plugin data afresh.
     */
    @Override
    public void init( ServletConfig config ) throws ServletException
    {
        // nothing to do
    }

    @Override
    public void destroy()
    {
        // nothing to do
    }

    @Override
    public void service( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
    {
        String path = request.getPathInfo();
        ServerPluginManager pm = ServerPluginManager.getInstance();

        // Any path longer than "/" is treated as a file request, so an entry name taken from the
        // list can be requested back below this path.
        if( path != null && path.length() > 1 )
        {
            ResourceFile file = pm.getPluginFile( "designer", path.substring( 1 ) );
            if( file != null )
            {
                ServletUtils.sendStaticContent( file, request, response );
            }
            else
            {
                ServletUtils.sendFileNotExist( request, response );
            }
            return;
        }

        ResourceFile location = pm.getPluginDescription( "designer" ).getLocation();
        List<String> tutorials = new ArrayList<>();
        // try-with-resources closes the archive even when reading an entry fails.
        try (ArchiveFile jar = location.createArchiveFile())
        {
            ZipEntry next;
            while( ( next = jar.getNextEntry() ) != null )
            {
                String name = next.getName();
                // The match uses the full entry name, so tutorials in subfolders are listed with
                // their folder path.
                if( name.endsWith( ".tut" ) )
                {
                    tutorials.add( name );
                }
            }
        }

        // A null comparator sorts in natural String order; for example, "b.tut" and "a.tut" become
        // "a.tut\nb.tut". With no tutorials, the body is empty and its length is 0.
        tutorials.sort( null );
        String content = String.join( "\n", tutorials );
        response.setContentType( "text/plain; charset=utf-8" );
        // The content length is the UTF-8 byte count, not the character count.
        byte[] data = content.getBytes( StandardCharsets.UTF_8 );
        response.setContentLength( data.length );
        response.getOutputStream().write( data );
    }
}
