/*
 * Stand-in for the report engine's report cache. It keeps the reports by key, with the failure of
 * creating the engine of the report, if any. The engine is a renderer that is not rebuilt here, so
 * a cached report has no rendered pages.
 */
package com.inet.report.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.inet.report.ReportException;

/**
 * The cache of the reports that are requested for viewing or export.
 */
public class Cache
{
    private static final Cache CACHE = new Cache();

    /** The cached reports with the failure of creating their engine, or null. */
    private final Map<ReportCacheKey, Throwable> entries = new HashMap<>();

    private Cache()
    {
    }

    /**
     * Returns the report cache.
     * @return the cache
     */
    public static Cache getCache()
    {
        return CACHE;
    }

    /**
     * Returns the key of the report of these properties and puts the report into the cache if it
     * is not there yet; a failure of creating its engine is kept as failure cause.
     * @param properties the report properties
     * @param request the request context, may be null
     * @param factory the factory that creates the engine and the key
     * @param user the user, may be null
     * @return the key
     * @throws ReportException if the factory can not make the key
     */
    public ReportCacheKey getKey( Properties properties, Object request, EngineFactory factory, Object user ) throws ReportException
    {
        ReportCacheKey key = factory.getKey( properties );
        if( key == null )
        {
            key = new ReportCacheKey( properties );
        }
        synchronized( entries )
        {
            if( entries.containsKey( key ) )
            {
                return key;
            }
        }
        Throwable failure = null;
        try
        {
            factory.createEngine( properties );
        }
        catch( Throwable e )
        {
            failure = e;
        }
        synchronized( entries )
        {
            entries.put( key, failure );
        }
        return key;
    }

    private Throwable getEntry( ReportCacheKey key ) throws KeyNotFoundException
    {
        synchronized( entries )
        {
            if( !entries.containsKey( key ) )
            {
                throw new KeyNotFoundException( key );
            }
            return entries.get( key );
        }
    }

    /**
     * Whether the cache holds a report under the key.
     * @param key the key
     * @return true if it exists
     */
    public boolean exists( ReportCacheKey key )
    {
        synchronized( entries )
        {
            return entries.containsKey( key );
        }
    }

    /**
     * Returns the failure of creating the report.
     * @param key the key
     * @return the failure or null
     * @throws ReportException if the key is not found
     */
    public Throwable getFailureCause( ReportCacheKey key ) throws ReportException
    {
        return getEntry( key );
    }

    /**
     * Returns the number of rendered pages.
     * @param key the key
     * @param timeout the time to wait in milliseconds
     * @return 0, no pages are rendered
     * @throws ReportException if the key is not found
     */
    public int getPageCountAndWait( ReportCacheKey key, int timeout ) throws ReportException
    {
        getEntry( key );
        return 0;
    }

    /**
     * Returns the data of a rendered page; page 0 is the group tree and negative numbers are fonts.
     * @param key the key
     * @param page the page number
     * @param timeout the time to wait in milliseconds
     * @return the page data
     * @throws ReportException if the key is not found or the page does not exist
     */
    public byte[] getPageAndWait( ReportCacheKey key, int page, int timeout ) throws ReportException
    {
        getEntry( key );
        throw new PageOutOfRangeException( page, 0 );
    }

    /**
     * Returns the group tree of the report.
     * @param key the key
     * @param timeout the time to wait in milliseconds
     * @param flags the format flags of the group tree
     * @return the group tree data
     * @throws ReportException if the key is not found or the report is not rendered
     */
    public byte[] getGroupTreeAndWait( ReportCacheKey key, int timeout, int flags ) throws ReportException
    {
        return getPageAndWait( key, 0, timeout );
    }

    /**
     * Whether rendering stopped at the page limit.
     * @param key the key
     * @return false, no pages are rendered
     * @throws ReportException if the key is not found
     */
    public boolean isPageLimitExceeded( ReportCacheKey key ) throws ReportException
    {
        getEntry( key );
        return false;
    }

    /**
     * Restarts the time after which the report is removed from the cache.
     * @param key the key
     */
    public void resetCacheTimeout( ReportCacheKey key )
    {
        // the reports stay in the cache until they are deleted
    }

    /**
     * Removes the report from the cache.
     * @param key the key
     * @throws ReportException if the key is not found
     */
    public void delete( ReportCacheKey key ) throws ReportException
    {
        synchronized( entries )
        {
            if( !entries.containsKey( key ) )
            {
                throw new KeyNotFoundException( key );
            }
            entries.remove( key );
        }
    }
}
