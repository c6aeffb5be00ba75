/*
 * Maps a persistence URL to an entry: openConnection returns a connection that, on first use,
 * resolves the URL's decoded path against the global persistence and then serves reads, writes,
 * size and modification time from that entry. Each accessor calls connect itself, so callers may
 * use them in any order without calling connect first.
 */
package com.inet.persistence.spi;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import com.inet.annotations.InternalApi;
import com.inet.lib.util.EncodingFunctions;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;

/**
 * Handler of the "persistence" URLs: the path of the URL is the path of an entry of the
 * persistence.
 */
@InternalApi
public class PersistenceURLHandler extends URLStreamHandler
{
    @Override
    protected URLConnection openConnection( URL url ) throws IOException
    {
        return new URLConnection( url )
        {
            private PersistenceEntry entry;

            @Override
            public void connect()
            {
                // The entry is resolved only once; later connect calls reuse it.
                if( entry == null )
                {
                    entry = Persistence.getInstance().resolve( EncodingFunctions.decodeUrlPath( url.getPath() ) );
                    connected = true;
                }
            }

            @Override
            public InputStream getInputStream() throws IOException
            {
                connect();
                InputStream in = entry.getInputStream();
                // A missing entry yields a null stream, which is reported as
                // FileNotFoundException, the usual signal for an absent URL resource.
                if( in == null )
                {
                    throw new FileNotFoundException( url.toString() );
                }
                return in;
            }

            @Override
            public OutputStream getOutputStream()
            {
                connect();
                return entry.getOutputStream();
            }

            @Override
            public long getContentLengthLong()
            {
                connect();
                // -1 is the URLConnection value for an unknown length, used here when the entry
                // does not exist.
                return entry.exists() ? entry.size() : -1;
            }

            @Override
            public long getLastModified()
            {
                connect();
                return entry.lastModified();
            }
        };
    }
}
