/*
 * Stand-in for the report engine's description of a table source of a database: catalog, schema,
 * name and type of a table, view or stored procedure.
 */
package com.inet.report.database;

/**
 * A table, view or stored procedure of a database. Types: 0 table, 1 system table, 2 view,
 * 3 other, 11 procedure that returns a result, 20 procedure with unknown result, 21 procedure
 * without result.
 */
public class TableSourceInfo
{
    private final String catalog;

    private final String schema;

    private final String table;

    private final int type;

    /**
     * Creates the description.
     * @param catalog the catalog or null
     * @param schema the schema or null
     * @param table the name
     * @param type the type
     */
    public TableSourceInfo( String catalog, String schema, String table, int type )
    {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.type = type;
    }

    /**
     * Returns the catalog.
     * @return the catalog or null
     */
    public String getCatalog()
    {
        return catalog;
    }

    /**
     * Returns the schema.
     * @return the schema or null
     */
    public String getSchema()
    {
        return schema;
    }

    /**
     * Returns the name of the table, view or procedure.
     * @return the name
     */
    public String getTable()
    {
        return table;
    }

    /**
     * Returns the type.
     * @return the type
     */
    public int getType()
    {
        return type;
    }

    /**
     * Returns the qualified name: catalog, schema and name joined with dots, without the empty ones.
     * @return the qualified name
     */
    public String getName()
    {
        StringBuilder name = new StringBuilder();
        for( String part : new String[] { catalog, schema, table } )
        {
            if( part != null && !part.isEmpty() )
            {
                if( name.length() > 0 )
                {
                    name.append( '.' );
                }
                name.append( part );
            }
        }
        return name.toString();
    }
}
