// Stand-in for the ad hoc reporting server's template of a data view: a registered extension with a
// name, a description, the users who may use it, and presets (table columns, groups, crosstab,
// chart, filter) by key.
package com.inet.report.adhoc.server.api.dataview;

import com.inet.report.adhoc.server.api.renderer.DataField;
import com.inet.report.adhoc.server.api.renderer.GroupData;
import com.inet.report.adhoc.server.api.renderer.RendererPropertyKey;
import com.inet.report.adhoc.server.api.renderer.table.TableColumnData;
import com.inet.report.adhoc.server.api.renderer.table.TableSortingData;

/**
 * The template of a data view.
 */
public interface TemplateDataViewDefaults
{
    /** Setting of the source: the tables, as JSON. */
    String                                   TEMPLATESOURCE_TABLES_KEY  = "tables";

    /** Setting of the source: the name of the data source. */
    String                                   TEMPLATESOURCE_DATASOURCE  = "datasource";

    /** Setting of the source: the columns, as JSON. */
    String                                   TEMPLATESOURCE_COLUMNS_KEY = "columns";

    /** Setting of the source: the joins of the tables, as JSON. */
    String                                   TEMPLATESOURCE_JOINS_KEY   = "joins";

    /** Preset: the source of the data. */
    RendererPropertyKey<DataViewDefinition>  TEMPLATESOURCE_KEY         = new RendererPropertyKey<>( "templatesource", DataViewDefinition.class );

    /** Preset: the filter. */
    RendererPropertyKey<DataFilter>          FILTER_DEFINITION          = new RendererPropertyKey<>( "filter", DataFilter.class );

    /** Preset: the columns of the table. */
    RendererPropertyKey<TableColumnData[]>   TABLE_COLUMNS              = new RendererPropertyKey<>( "table.columns", TableColumnData[].class );

    /** Preset: the groups of the table. */
    RendererPropertyKey<GroupData[]>         TABLE_GROUPS               = new RendererPropertyKey<>( "table.groups", GroupData[].class );

    /** Preset: the sorting of the table. */
    RendererPropertyKey<TableSortingData[]>  TABLE_SORTING              = new RendererPropertyKey<>( "table.sorting", TableSortingData[].class );

    /** Preset: the column groups of the crosstab. */
    RendererPropertyKey<GroupData[]>         CROSSTAB_COLUMNS           = new RendererPropertyKey<>( "crosstab.columns", GroupData[].class );

    /** Preset: the row groups of the crosstab. */
    RendererPropertyKey<GroupData[]>         CROSSTAB_ROWS              = new RendererPropertyKey<>( "crosstab.rows", GroupData[].class );

    /** Preset: the summarized fields of the crosstab. */
    RendererPropertyKey<DataField[]>         CROSSTAB_DATA              = new RendererPropertyKey<>( "crosstab.data", DataField[].class );

    /** Preset: the groups around the crosstab. */
    RendererPropertyKey<GroupData[]>         CROSSTAB_GROUPS            = new RendererPropertyKey<>( "crosstab.groups", GroupData[].class );

    /** Preset: the category of the chart. */
    RendererPropertyKey<GroupData>           CHART_CATEGORY             = new RendererPropertyKey<>( "chart.category", GroupData.class );

    /** Preset: the summarized fields of the chart. */
    RendererPropertyKey<DataField[]>         CHART_DATA_FIELDS          = new RendererPropertyKey<>( "chart.datafields", DataField[].class );

    /**
     * A column of a data view.
     */
    class Column
    {
        private final String key;

        private final String displayName;

        private final int    dataType;

        /**
         * Creates the column.
         *
         * @param key the field, for example "Orders.OrderDate" or "@frame1_score" for a formula
         * @param displayName the name shown, or null
         * @param dataType the value type as the report engine numbers them (for example 6 number,
         *            11 string, 15 date-time)
         */
        public Column( String key, String displayName, int dataType )
        {
            this.key = key;
            this.displayName = displayName;
            this.dataType = dataType;
        }

        /**
         * Returns the field.
         *
         * @return the key
         */
        public String getKey()
        {
            return key;
        }

        /**
         * Returns the name shown.
         *
         * @return the display name or null
         */
        public String getDisplayName()
        {
            return displayName;
        }

        /**
         * Returns the value type.
         *
         * @return the type number of the report engine
         */
        public int getDataType()
        {
            return dataType;
        }
    }

    /**
     * Returns the name of the template.
     *
     * @return the name
     */
    String getExtensionName();

    /**
     * Returns the description.
     *
     * @return the description or null
     */
    String getDescription();

    /**
     * Returns the users and groups that may use the template.
     *
     * @return the access list
     */
    DataViewAccessList getAccessList();

    /**
     * Returns a preset.
     *
     * @param key the key of the preset
     * @param <T> the value type
     * @return the value or null if the template has no such preset
     */
    <T> T get( RendererPropertyKey<T> key );
}
