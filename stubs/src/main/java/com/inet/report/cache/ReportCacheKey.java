/*
 * Stand-in for the report engine's cache key: identifies a report in the cache by the properties
 * it was requested with.
 */
package com.inet.report.cache;

import java.util.Properties;

/**
 * The key of a report in the {@link Cache}: equal properties give equal keys.
 */
public class ReportCacheKey
{
    private final Properties properties = new Properties();

    /**
     * Creates the key for these properties; later changes of the properties do not change the key.
     * @param properties the report properties
     */
    public ReportCacheKey( Properties properties )
    {
        this.properties.putAll( properties );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof ReportCacheKey && properties.equals( ((ReportCacheKey)obj).properties );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return properties.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return "ReportCacheKey" + properties;
    }
}
