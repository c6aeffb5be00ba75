// Stand-in for the ad hoc reporting server's data view template that is stored as data: an id, a
// name, a description, the access list and the presets as JSON text by key. Holds the joins of the
// tables of its source.
package com.inet.report.adhoc.server.api.dataview;

import java.util.Map;

import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.report.adhoc.server.api.renderer.RendererPropertyKey;

/**
 * A data view template stored as data.
 */
public class PersistenceTemplateDataViewDefaults implements TemplateDataViewDefaults
{
    /**
     * A join of two tables of the source on one column each.
     */
    public static class Join
    {
        private final String fromTableAlias;

        private final String fromColumn;

        private final String toTableAlias;

        private final String toColumn;

        /**
         * Creates an inner join on equal values.
         *
         * @param fromTableAlias the first table
         * @param fromColumn the column of the first table
         * @param toTableAlias the second table
         * @param toColumn the column of the second table
         */
        public Join( String fromTableAlias, String fromColumn, String toTableAlias, String toColumn )
        {
            this.fromTableAlias = fromTableAlias;
            this.fromColumn = fromColumn;
            this.toTableAlias = toTableAlias;
            this.toColumn = toColumn;
        }

        /**
         * Returns the first table.
         *
         * @return the alias of the table
         */
        public String getFromTableAlias()
        {
            return fromTableAlias;
        }

        /**
         * Returns the column of the first table.
         *
         * @return the column name
         */
        public String getFromColumn()
        {
            return fromColumn;
        }

        /**
         * Returns the second table.
         *
         * @return the alias of the table
         */
        public String getToTableAlias()
        {
            return toTableAlias;
        }

        /**
         * Returns the column of the second table.
         *
         * @return the column name
         */
        public String getToColumn()
        {
            return toColumn;
        }

        /**
         * Returns the join type as the report engine numbers them.
         *
         * @return 0, an inner join
         */
        public int getJoinType()
        {
            return 0;
        }

        /**
         * Returns the comparison of the join columns as the report engine numbers them.
         *
         * @return 0, equal values
         */
        public int getLinkType()
        {
            return 0;
        }
    }

    private final GUID                               id;

    private final String                             name;

    private final String                             description;

    private final DataViewAccessList                 accessList;

    private final Map<RendererPropertyKey<?>, String> properties;

    /**
     * Creates the template.
     *
     * @param id the id
     * @param name the name
     * @param description the description
     * @param accessList the users and groups that may use it
     * @param properties the presets as JSON text by key
     */
    public PersistenceTemplateDataViewDefaults( GUID id, String name, String description, DataViewAccessList accessList, Map<RendererPropertyKey<?>, String> properties )
    {
        this.id = id;
        this.name = name;
        this.description = description;
        this.accessList = accessList;
        this.properties = properties;
    }

    /**
     * Returns the id.
     *
     * @return the id
     */
    public GUID getId()
    {
        return id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getExtensionName()
    {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription()
    {
        return description;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DataViewAccessList getAccessList()
    {
        return accessList;
    }

    /**
     * Reads a preset from its JSON text.
     *
     * @param key the key of the preset
     * @param <T> the value type
     * @return the value or null if the template has no such preset
     */
    @Override
    public <T> T get( RendererPropertyKey<T> key )
    {
        String json = properties.get( key );
        return json == null ? null : new Json().fromJson( json, key.getType() );
    }
}
