/*
 * Stand-in for the report engine's default engine factory: loads the report file that the
 * property "report" names, and keys the report by its properties.
 */
package com.inet.report.cache;

import java.io.File;
import java.util.Properties;

import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportException;

/**
 * Creates engines from the report file named by the property "report".
 */
public class EngineFactoryImpl implements EngineFactory
{
    /**
     * Loads the report file that the property "report" names.
     * @param properties the report properties
     * @return the engine of the report
     * @throws ReportException if the report can not be loaded
     */
    @Override
    public Engine createEngine( Properties properties ) throws ReportException
    {
        return RDC.loadEngine( new File( properties.getProperty( "report", "" ) ), properties.getProperty( "export_fmt" ) );
    }

    /**
     * Returns a key made of the properties.
     * @param properties the report properties
     * @return the key
     */
    @Override
    public ReportCacheKey getKey( Properties properties ) throws ReportException
    {
        return new ReportCacheKey( properties );
    }
}
