/*
 * Stand-in for the report engine's database helpers: names of table sources, table aliases and
 * running SQL statements.
 */
package com.inet.report.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.inet.report.Datasource;
import com.inet.report.ReportException;
import com.inet.report.TableSource;
import com.inet.report.config.datasource.DataSourceConfiguration;

/**
 * Helpers for the database access of data sources.
 */
public class DatabaseUtils
{
    /**
     * Whether the data factory connects with a JDBC driver: its configuration names a driver class.
     * @param dataFactory the data factory, may be null
     * @return true if a JDBC driver is used
     */
    public static boolean useJdbcDriver( DataFactory dataFactory )
    {
        DataSourceConfiguration config = dataFactory == null ? null : dataFactory.getConfiguration();
        return config != null && !config.getDriverClassname().trim().isEmpty();
    }

    /**
     * Runs an SQL statement.
     * @param statement the statement to run it with
     * @param sql the SQL, run as given
     * @param timeout the query timeout in seconds, or null for none
     * @return the result set, or null if the statement gives an update count
     * @throws SQLException if the statement fails
     */
    public static ResultSet executeQuery( Statement statement, String sql, Integer timeout ) throws SQLException
    {
        if( timeout != null )
        {
            statement.setQueryTimeout( timeout );
        }
        return statement.execute( sql ) ? statement.getResultSet() : null;
    }

    /**
     * Splits the name of a source into its catalog, schema and name. Parts may be quoted with the
     * identifier quote string of the configuration, or with ".
     * @param config the configuration of the data source, may be null
     * @param sourceName the name, for example "database.public.table" or "public.table"
     * @return catalog, schema and name, a missing catalog or schema null, for example { null, "public", "table" }
     */
    public static String[] parseSourceName( DataSourceConfiguration config, String sourceName )
    {
        String quote = config == null || config.getIdentifierQuoteString().trim().isEmpty() ? "\"" : config.getIdentifierQuoteString().trim();
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        for( int i = 0; i < sourceName.length(); i++ )
        {
            if( sourceName.startsWith( quote, i ) )
            {
                quoted = !quoted;
                i += quote.length() - 1;
            }
            else if( sourceName.charAt( i ) == '.' && !quoted )
            {
                parts.add( part.toString() );
                part.setLength( 0 );
            }
            else
            {
                part.append( sourceName.charAt( i ) );
            }
        }
        parts.add( part.toString() );
        while( parts.size() < 3 )
        {
            parts.add( 0, null );
        }
        return parts.toArray( new String[parts.size()] );
    }

    /**
     * Makes an alias usable for a table source of the data source: characters that separate the
     * parts of a name or are not allowed in names are replaced with _.
     * @param datasource the data source
     * @param alias the wanted alias
     * @return the alias
     */
    public static String getTableAlias( Datasource datasource, String alias )
    {
        return alias.trim().replaceAll( "[.\\s\"'`\\[\\]]", "_" );
    }

    /**
     * Returns the type of a table source as kept by the data source.
     * @param tableSource the table source
     * @return the type
     * @throws SQLException if the database can not be asked
     * @throws ReportException if the table source is not valid
     */
    public static int getTypeIntern( TableSource tableSource ) throws SQLException, ReportException
    {
        return tableSource.getType();
    }
}
