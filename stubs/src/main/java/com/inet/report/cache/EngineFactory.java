/*
 * Stand-in for the report engine's engine factory: what the report cache asks for the engine of a
 * report and for the key under which it keeps the report.
 */
package com.inet.report.cache;

import java.util.Properties;

import com.inet.report.Engine;
import com.inet.report.ReportException;

/**
 * Creates the engines of the reports that the {@link Cache} keeps.
 */
public interface EngineFactory
{
    /**
     * Creates an engine for the report that the properties name.
     * @param properties the report properties
     * @return the new engine
     * @throws ReportException if the engine can not be created
     */
    Engine createEngine( Properties properties ) throws ReportException;

    /**
     * Returns the key under which the cache keeps the report of these properties.
     * @param properties the report properties
     * @return the key, or null to let the cache make one from the properties
     * @throws ReportException if the key can not be made
     */
    ReportCacheKey getKey( Properties properties ) throws ReportException;
}
