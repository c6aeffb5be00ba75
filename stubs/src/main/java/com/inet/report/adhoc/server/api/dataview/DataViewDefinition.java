// Stand-in for the ad hoc reporting server's definition of the source of a data view: its type (for
// example "datasource") and its settings.
package com.inet.report.adhoc.server.api.dataview;

import java.util.Map;

/**
 * The source of a data view.
 */
public class DataViewDefinition
{
    private final String              type;

    private final Map<String, String> settings;

    /**
     * Creates the definition.
     *
     * @param type the type of the source
     * @param settings the settings of the source
     */
    public DataViewDefinition( String type, Map<String, String> settings )
    {
        this.type = type;
        this.settings = settings;
    }

    /**
     * Returns the type of the source.
     *
     * @return the type
     */
    public String getType()
    {
        return type;
    }

    /**
     * Returns the settings of the source.
     *
     * @return the settings
     */
    public Map<String, String> getSettings()
    {
        return settings;
    }
}
