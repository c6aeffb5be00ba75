/*
 * Stand-in for the report engine's factory of driver style sheets. The engine's catalog of style
 * sheets for known database drivers is not part of this program, so this factory knows none and
 * the dialogs fall back to the general data source dialog.
 */
package com.inet.report.config.datasource.widget;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.inet.report.config.datasource.DataSourceConfiguration;

/**
 * Finds the driver style sheets for a locale. No style sheets are known here.
 */
public class DriverStyleSheetFactory
{
    private static final Map<Locale, DriverStyleSheetFactory> INSTANCES = new HashMap<>();

    /**
     * Returns the factory for a locale.
     * @param locale the locale of the texts
     * @return the factory
     */
    public static synchronized DriverStyleSheetFactory getInstance( Locale locale )
    {
        return INSTANCES.computeIfAbsent( locale, l -> new DriverStyleSheetFactory() );
    }

    /**
     * Returns the style sheet with this display name.
     * @param displayName the display name of the driver
     * @return null, no style sheet is known
     */
    public DriverStyleSheet getDriverStylesheet( String displayName )
    {
        return null;
    }

    /**
     * Returns the style sheet of the driver of a configuration.
     * @param config the configuration
     * @return null, no style sheet is known
     */
    public DriverStyleSheet getDriverStylesheetByDataSourceConfiguration( DataSourceConfiguration config )
    {
        return null;
    }
}
