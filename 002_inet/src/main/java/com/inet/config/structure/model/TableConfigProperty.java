package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Base class for tables.
 */
@JsonData
public class TableConfigProperty extends ConfigProperty
{

    private ConfigProperty[] columns;

    /**
     * Null when the shorter constructor is used; the client then decides column widths.
     */
    private int[] columnSizes;

    private ConfigAction[] actions;

    private String configActionsLabel;

    /**
     * Off by default; only setSortable turns it on.
     */
    private boolean sortable = false;

    /**
     * Null unless setEmptyLabel is called.
     */
    private String emptyLabel;

    /**
     * @param sortid sort number
     * @param name internal name of the property
     * @param type table type, prefixed with "Table"
     * @param label visible text
     * @param tooltip tooltip text
     * @param table the table rows
     * @param columns the column definitions
     * @param actions the table actions
     * @param actionsLabel label of the actions
     */
    public TableConfigProperty( int sortid,
                                @Nonnull String name,
                                @Nonnull String type,
                                String label,
                                String tooltip,
                                List<String[]> table,
                                ConfigProperty[] columns,
                                ConfigAction[] actions,
                                String actionsLabel )
    {
        // Delegates with columnSizes set to null.
        this( sortid, name, type, label, tooltip, table, columns, null, actions, actionsLabel );
    }

    /**
     * @param sortid sort number
     * @param name internal name of the property
     * @param type table type, prefixed with "Table"
     * @param label visible text
     * @param tooltip tooltip text
     * @param table the table rows
     * @param columns the column definitions
     * @param columnSizes the column sizes
     * @param actions the table actions
     * @param actionsLabel label of the actions
     */
    public TableConfigProperty( int sortid,
                                @Nonnull String name,
                                @Nonnull String type,
                                String label,
                                String tooltip,
                                List<String[]> table,
                                ConfigProperty[] columns,
                                int[] columnSizes,
                                ConfigAction[] actions,
                                String actionsLabel )
    {
        // The type is always prefixed, so passing "Foo" gives "TableFoo"; passing a type that
        // already starts with "Table" gives "TableTable...". The rows list becomes the value and
        // the tooltip is passed, with no placeholder.
        super( sortid, name, "Table" + type, label, table, tooltip, null );
        // The arrays are stored by reference; no check is made that columnSizes has as many
        // entries as columns.
        this.columnSizes = columnSizes;
        this.columns = columns;
        this.actions = actions;
        this.configActionsLabel = actionsLabel;
    }

    /**
     * @return the columns
     */
    public ConfigProperty[] getColumns()
    {
        return columns;
    }

    /**
     * @return the actions
     */
    public ConfigAction[] getActions()
    {
        return actions;
    }

    /**
     * @return the actionsLabel
     */
    public String getActionsLabel()
    {
        return configActionsLabel;
    }

    /**
     * @return the columnSizes
     */
    public int[] getColumnSizes()
    {
        return columnSizes;
    }

    /**
     * @param sortable the sortable to set
     */
    public void setSortable( boolean sortable )
    {
        this.sortable = sortable;
    }

    /**
     * @param emptyLabel the emptyLabel to set
     */
    public void setEmptyLabel( String emptyLabel )
    {
        this.emptyLabel = emptyLabel;
    }
}
