package com.inet.adhoc.server.handler;

import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.cache.EngineFactory;

import java.io.Serializable;
import java.util.Properties;

/**
 * Nearly a copy of {@link EngineFactory}, but serializable.
 */
public interface EngineProvider extends EngineFactory, Serializable {

    /**
     * create a new Engine.
     *
     * @param properties the report engine properties
     * @return a new instance of the Engine
     * @throws ReportException Thrown if there is an error while creating the report engine.
     */
    public Engine createEngine( Properties properties ) throws ReportException;
}
