/*
 * Represents a single archive entry of the designer plugin as a cached resource. Its content is
 * read from the plugin file at its full entry path, either directly through getStream or through a
 * "designer-template" URL. The handler for that URL is registered once when the class loads and
 * resolves the URL path the same way.
 */
package com.inet.adhoc.server.cache.impl.resourcestore;

import com.inet.adhoc.server.cache.intf.CachedResource;
import com.inet.designer.util.DesignerLog;
import com.inet.lib.io.URLProtocolManager;
import com.inet.plugin.ServerPluginManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.annotation.Nonnull;

/**
 * A template file inside the designer plugin.
 *
 */
public class TemplateResource implements CachedResource
{
    private String path;

    private TemplateFolder parent;

    TemplateResource( @Nonnull TemplateFolder parent, String path )
    {
        this.parent = parent;
        this.path = path;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        // Returns the text after the last slash, so "templates/a/x.rpt" gives "x.rpt".
        int index = path.lastIndexOf( '/' );
        return path.substring( index + 1 );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getTimestamp()
    {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getStream()
    {
        // On an IOException the error is logged and null is returned instead of throwing.
        try
        {
            return ServerPluginManager.getInstance().getPluginFile( "designer", path ).getInputStream();
        }
        catch( IOException e )
        {
            DesignerLog.logError( e );
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getUrl() throws MalformedURLException
    {
        // The URL has no host and port -1, so its path is the entry path itself, which the handler
        // below passes back to the plugin file lookup.
        return new URL( "designer-template", null, -1, path );
    }

    static
    {
        URLProtocolManager.register( "designer-template", new TemplateStreamHandler() );
    }

    private static class TemplateStreamHandler extends URLStreamHandler
    {
        /**
         * {@inheritDoc}
         */
        @Override
        protected URLConnection openConnection( URL u ) throws IOException
        {
            return new URLConnection( u )
            {
                @Override
                public void connect() throws IOException
                {
                    // Nothing needs opening ahead of time; the stream is fetched only when it is
                    // requested.
                    connected = true;
                }

                @Override
                public InputStream getInputStream() throws IOException
                {
                    return ServerPluginManager.getInstance().getPluginFile( "designer", getURL().getPath() ).getInputStream();
                }
            };
        }
    }
}
