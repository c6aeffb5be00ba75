package com.inet.adhoc.server.visualdb;

import com.inet.report.Engine;

/**
 * A factory that creates a {@link VisualDbService}.
 */
public interface VisualDbFactory
{

    /**
     * Create a new instance for a given engine.
     * 
     * @param engine the engine.
     * @return the new instance.
     * @throws VisualDbException
     */
    VisualDbService create( Engine engine ) throws VisualDbException;

}
