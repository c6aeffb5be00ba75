/*
 * Stand-in for the report engine's interface of checkers of the properties with which a report is requested.
 */
package com.inet.report;

import java.util.Properties;

/**
 * Checks and completes the properties with which a report is requested.
 */
public interface PropertiesChecker
{
    /**
     * Checks the properties before the engine is created.
     * @param props the properties
     * @param req the request or null
     * @throws ReportException if the properties are not allowed
     */
    void checkProperties( Properties props, Object req ) throws ReportException;

    /**
     * Checks the properties for a created engine.
     * @param engine the engine
     * @param props the properties
     * @param req the request or null
     * @throws ReportException if the properties are not allowed
     */
    void checkProperties( Engine engine, Properties props, Object req ) throws ReportException;
}
