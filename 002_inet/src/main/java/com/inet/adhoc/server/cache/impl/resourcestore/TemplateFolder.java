/*
 * Presents a flat list of archive entry names as a folder tree. Each folder keeps a path prefix
 * ending in '/' and finds its files and child folders by prefix matching on the shared list,
 * creating new objects on every call. It also acts as its own filter, accepting every name.
 */
package com.inet.adhoc.server.cache.impl.resourcestore;

import com.inet.adhoc.server.cache.intf.CacheDirectory;
import com.inet.adhoc.server.cache.intf.CacheFilter;
import com.inet.adhoc.server.cache.intf.CachedResource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * A template folder inside the designer plugin. It also serves as a filter that accepts every entry.
 *
 */
public class TemplateFolder implements CacheDirectory, CacheFilter
{
    @Nonnull
    private String path;

    /**
     * This list is shared by every folder of one tree and read on each call, so entries added
     * later still show up in listings.
     */
    @Nonnull
    private List<String> entries;

    private TemplateFolder parent;

    TemplateFolder( @Nonnull List<String> entries, @Nonnull String path, TemplateFolder parent )
    {
        this.entries = entries;
        this.path = path;
        this.parent = parent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        // The path ends in '/', so the name lies between that slash and the one before it. For
        // "templates/sub/", end is 13 and the previous slash is at 9, giving "sub"; the root
        // "templates/" yields "templates".
        int end = path.length() - 1;
        int start = path.lastIndexOf( '/', end - 1 ) + 1;
        return path.substring( start, end );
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
    public List<? extends CachedResource> getResources()
    {
        int size = path.length();
        List<CachedResource> list = new ArrayList<>();
        for( String e : entries )
        {
            // Only direct files match: the entry must carry this prefix and have no further '/'
            // after it, so "templates/a/x.rpt" is left to folder "templates/a/".
            if( e.startsWith( path ) && e.indexOf( '/', size ) < 0 )
            {
                list.add( new TemplateResource( this, e ) );
            }
        }
        return list;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<? extends CacheDirectory> getSubDirectories()
    {
        Set<String> unique = new HashSet<>();
        List<CacheDirectory> list = new ArrayList<>();
        int size = path.length();
        for( String e : entries )
        {
            if( e.startsWith( path ) )
            {
                int sub = e.indexOf( '/', size );
                if( sub > 0 )
                {
                    // The entry is cut just after the first slash past the prefix, so every entry
                    // under "templates/a/" gives the same child path, and the set drops the
                    // repeats.
                    String subPath = e.substring( 0, sub + 1 );
                    if( unique.add( subPath ) )
                    {
                        list.add( new TemplateFolder( entries, subPath, this ) );
                    }
                }
            }
        }
        return list;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CachedResource getResource( String name )
    {
        String resourcePath = path + name;
        return entries.contains( resourcePath ) ? new TemplateResource( this, resourcePath ) : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CacheFilter getFilter()
    {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void done()
    {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean accept( String name )
    {
        return true;
    }
}
