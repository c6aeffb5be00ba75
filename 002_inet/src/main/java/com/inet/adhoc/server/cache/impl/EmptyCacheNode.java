/*
 * Directory node that holds nothing. It has no resources, no subdirectories, no filter and a
 * timestamp of zero, so a caller walking a cache tree finds it as a leaf with nothing to offer.
 */
package com.inet.adhoc.server.cache.impl;

import com.inet.adhoc.server.cache.intf.CacheDirectory;
import com.inet.adhoc.server.cache.intf.CacheFilter;
import com.inet.adhoc.server.cache.intf.CachedResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Empty cache directory
 *
 */
public class EmptyCacheNode implements CacheDirectory
{
    private String name;

    /**
     * {@inheritDoc}
     */
    @Override
    public CachedResource getResource( String name )
    {
        // Every name lookup misses, because the node holds no resources.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<CachedResource> getResources()
    {
        // A fresh list is returned on each call, so a caller may add to it without affecting other
        // callers.
        return new ArrayList<>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<CacheDirectory> getSubDirectories()
    {
        return new ArrayList<>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getTimestamp()
    {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CacheFilter getFilter()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void done()
    {
        // nothing to do
    }
}
