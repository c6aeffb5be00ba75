/*
 * Stand-in for the report engine's engine helpers: finds the engine that a report object belongs
 * to, and holds the texts of the chart labels.
 */
package com.inet.report.util;

import com.inet.classloader.I18nMessages;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.Field;

/**
 * Helpers around the engine of a report.
 */
public class EngineUtils
{
    /**
     * The texts of the chart labels.
     */
    public static final I18nMessages CHART_MSG = new I18nMessages( "com.inet.report.util.ChartMessages", EngineUtils.class );

    /**
     * Returns the engine of the report that holds the data source.
     * @param datasource the data source
     * @return the engine
     */
    public static Engine getEngine( Datasource datasource )
    {
        return datasource.getEngine();
    }

    /**
     * Returns the engine of the report that holds the field.
     * @param field the field
     * @return the engine
     */
    public static Engine getEngineForField( Field field )
    {
        return field.getEngine();
    }
}
