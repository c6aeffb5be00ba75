/*
 * Stand-in for the report engine's data factory: the database access of a data source. It keeps
 * the data source configuration and reads the table structure from the JDBC metadata; it reads no
 * report data, since the engine renders nothing.
 */
package com.inet.report.database;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.inet.report.Datasource;
import com.inet.report.ReportException;
import com.inet.report.TableSource;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.database.sql.SqlSyntax;

/**
 * The database access of a data source; the database classes extend it.
 */
public abstract class DataFactory implements SqlSyntax
{
    private static final Pattern IDENTIFIER = Pattern.compile( "[\\p{L}_][\\p{L}\\p{N}_$]*" );

    private DataSourceConfiguration configuration;

    /**
     * Returns the configuration of the data source.
     * @return the configuration or null
     */
    public DataSourceConfiguration getConfiguration()
    {
        return configuration;
    }

    /**
     * Sets the configuration of the data source that uses this factory.
     * @param configuration the configuration
     */
    public void setConfiguration( DataSourceConfiguration configuration )
    {
        this.configuration = configuration;
    }

    /**
     * Whether SQL commands can be used as table sources.
     * @return true, the database is accessed with SQL
     */
    public boolean supportsCommands()
    {
        return true;
    }

    /**
     * Returns the SQL syntax of the database.
     * @return the syntax
     */
    public SqlSyntax getSqlSyntax()
    {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getValidateMessage( String name )
    {
        if( name == null || !IDENTIFIER.matcher( name ).matches() )
        {
            return "\"" + name + "\" is not a valid SQL name: it must start with a letter or _ and hold only letters, digits, _ and $.";
        }
        return null;
    }

    /**
     * Reads the tables, views and stored procedures of a catalog from the database metadata.
     * @param datasource the data source whose connection is used
     * @param catalog the catalog, or null for all
     * @return the table sources by their qualified name
     * @throws ReportException if no connection can be opened
     * @throws SQLException if the metadata can not be read
     */
    public Map<String, TableSourceInfo> getTableSourceInfos( Datasource datasource, String catalog ) throws ReportException, SQLException
    {
        Map<String, TableSourceInfo> infos = new LinkedHashMap<>();
        try( Connection connection = datasource.getConnection() )
        {
            DatabaseMetaData md = connection.getMetaData();
            try( ResultSet rs = md.getTables( catalog, null, "%", null ) )
            {
                while( rs.next() )
                {
                    String type = String.valueOf( rs.getString( 4 ) );
                    int code = "TABLE".equals( type ) ? 0 : "SYSTEM TABLE".equals( type ) ? 1 : "VIEW".equals( type ) ? 2 : 3;
                    TableSourceInfo info = new TableSourceInfo( rs.getString( 1 ), rs.getString( 2 ), rs.getString( 3 ), code );
                    infos.put( info.getName(), info );
                }
            }
            try( ResultSet rs = md.getProcedures( catalog, null, "%" ) )
            {
                while( rs.next() )
                {
                    int result = rs.getShort( 8 );
                    int code = result == DatabaseMetaData.procedureReturnsResult ? 11 : result == DatabaseMetaData.procedureNoResult ? 21 : 20;
                    TableSourceInfo info = new TableSourceInfo( rs.getString( 1 ), rs.getString( 2 ), rs.getString( 3 ), code );
                    infos.put( info.getName(), info );
                }
            }
        }
        return infos;
    }

    /**
     * Reads the parameters and result columns of a stored procedure, or the columns of a table,
     * from the database metadata.
     * @param tableSource the table source, named by its database identifier "catalog.schema.name"
     * @return the columns
     * @throws ReportException if no connection can be opened
     * @throws SQLException if the metadata can not be read
     */
    public List<ColumnInfo> getColumns( TableSource tableSource ) throws ReportException, SQLException
    {
        String[] parts = tableSource.getDatabaseIdentifier().split( "\\." );
        String name = parts[parts.length - 1];
        String schema = parts.length > 1 ? parts[parts.length - 2] : null;
        String catalog = parts.length > 2 ? parts[parts.length - 3] : null;
        List<ColumnInfo> columns = new ArrayList<>();
        try( Connection connection = tableSource.getDatasource().getConnection() )
        {
            DatabaseMetaData md = connection.getMetaData();
            try( ResultSet rs = md.getProcedureColumns( catalog, schema, name, "%" ) )
            {
                while( rs.next() )
                {
                    columns.add( new ColumnInfo( rs.getString( 4 ), rs.getShort( 5 ), rs.getInt( 6 ) ) );
                }
            }
            if( columns.isEmpty() )
            {
                try( ResultSet rs = md.getColumns( catalog, schema, name, "%" ) )
                {
                    while( rs.next() )
                    {
                        columns.add( new ColumnInfo( rs.getString( 4 ), DatabaseMetaData.procedureColumnResult, rs.getInt( 5 ) ) );
                    }
                }
            }
        }
        return columns;
    }
}
