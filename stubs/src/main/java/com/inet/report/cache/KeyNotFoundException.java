/*
 * Stand-in for the report engine's exception that the cache holds no report under a key.
 */
package com.inet.report.cache;

import com.inet.report.ReportException;

/**
 * The {@link Cache} holds no report under the key, for example because it was removed.
 */
public class KeyNotFoundException extends ReportException
{
    /**
     * Creates the exception.
     * @param key the key that was not found
     */
    public KeyNotFoundException( ReportCacheKey key )
    {
        super( "The cache holds no report for " + key, 0 );
    }
}
