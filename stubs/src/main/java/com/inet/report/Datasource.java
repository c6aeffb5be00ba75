/*
 * Stand-in for the report engine's data source of a report: keeps the connection settings of its data source
 * configuration and its table sources; connects with JDBC.
 */
package com.inet.report;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.database.DataFactory;
import com.inet.report.i18n.ReportErrorCode;

/**
 * A data source of a report. It reads its table sources over a JDBC connection.
 */
public class Datasource implements Serializable
{
    private final Engine engine;

    private String configurationName;

    private transient DataSourceConfiguration configuration;

    private String url;

    private String username;

    private String password;

    private String host;

    private String catalog;

    private String driverClassName;

    private String databaseClassName;

    private transient Database dataFactory;

    private transient List<Connection> connections;

    private final List<TableSource> tableSources = new ArrayList<>();

    /**
     * Creates a data source.
     * @param engine the engine
     * @param configurationName the name of the data source configuration
     */
    Datasource( Engine engine, String configurationName )
    {
        this.engine = engine;
        this.configurationName = configurationName;
    }

    /**
     * Returns the engine of the report.
     * @return the engine
     */
    public Engine getEngine()
    {
        return engine;
    }

    // ---- configuration

    /**
     * Returns the name of the data source configuration.
     * @return the name
     */
    public String getDataSourceConfigurationName()
    {
        return configurationName;
    }

    /**
     * Sets the name of the data source configuration.
     * @param configurationName the name
     */
    public void setDataSourceConfigurationName( String configurationName )
    {
        this.configurationName = configurationName;
    }

    /**
     * Returns the data source configuration.
     * @return the configuration or null if none was set and, for a loaded report, none of its name is known
     */
    public DataSourceConfiguration getDataSourceConfiguration()
    {
        return configuration;
    }

    /**
     * Reads the data source of a saved report; it takes the configuration of its name again.
     * @param in the stream
     * @throws IOException if the stream can not be read
     * @throws ClassNotFoundException if a class of the stream is unknown
     */
    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        configuration = DataSourceConfigurationManager.getDataSource( configurationName );
    }

    /**
     * Takes over the name and the connection settings of a data source configuration.
     * @param configuration the configuration
     */
    public void setDataSourceConfiguration( DataSourceConfiguration configuration )
    {
        this.configuration = configuration;
        this.configurationName = configuration.getConfigurationName();
        this.url = configuration.getUrl();
        this.username = configuration.getUser();
        this.password = configuration.getPassword();
        this.host = configuration.getProperty( "datasource_host" );
        this.catalog = configuration.getCatalog();
        this.driverClassName = configuration.getDriverClassname();
        this.databaseClassName = configuration.getDatabaseClassname();
        this.dataFactory = null;
    }

    /**
     * Returns the JDBC URL.
     * @return the URL
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * Returns the user name.
     * @return the user name
     */
    public String getUsername()
    {
        return username;
    }

    /**
     * Returns the password.
     * @return the password
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * Sets the password.
     * @param password the password
     */
    public void setPassword( String password )
    {
        this.password = password;
    }

    /**
     * Returns the host of the database.
     * @return the host
     */
    public String getHost()
    {
        return host;
    }

    /**
     * Returns the catalog.
     * @return the catalog
     */
    public String getCatalog()
    {
        return catalog;
    }

    /**
     * Returns the SQL dialect of the database, chosen by the database class of the configuration.
     * @return the data factory
     */
    public DataFactory getDataFactory()
    {
        if( dataFactory == null )
        {
            String name = databaseClassName == null ? "" : databaseClassName;
            dataFactory = name.endsWith( "DatabaseOracle" ) ? new DatabaseOracle()
                            : name.endsWith( "DatabaseSAPDB" ) ? new DatabaseSAPDB() : new Database();
            dataFactory.setConfiguration( configuration );
        }
        return dataFactory;
    }

    // ---- connections

    /**
     * Opens a new connection with the JDBC driver of the configuration.
     * @return the connection
     * @throws ReportException if no connection can be made
     */
    public Connection getConnection() throws ReportException
    {
        try
        {
            if( driverClassName != null && !driverClassName.trim().isEmpty() )
            {
                Class.forName( driverClassName.trim() );
            }
            if( url == null )
            {
                throw new ReportException( "The data source " + configurationName + " has no URL.", 0 );
            }
            // the driver gets the properties of the configuration that are its own, such as a database folder
            Properties info = new Properties();
            for( String key : configuration != null ? configuration.getDriverSpecificProperties() : new String[0] )
            {
                info.setProperty( key, configuration.getProperty( key ) );
            }
            if( username != null )
            {
                info.setProperty( "user", username );
            }
            if( password != null )
            {
                info.setProperty( "password", password );
            }
            Connection connection = DriverManager.getConnection( url, info );
            if( connections == null )
            {
                connections = new ArrayList<>();
            }
            connections.add( connection );
            return connection;
        }
        catch( SQLException e )
        {
            throw ReportExceptionFactory.createReportExceptionWithCause( e, ReportErrorCode.SqlError, e.getMessage() );
        }
        catch( ClassNotFoundException e )
        {
            throw ReportExceptionFactory.createReportExceptionWithCause( e );
        }
    }

    /**
     * Whether a connection can be made.
     * @return true if a connection can be made
     */
    public boolean hasValidConnection()
    {
        try( Connection connection = getConnection() )
        {
            return connection.isValid( 5 );
        }
        catch( ReportException | SQLException e )
        {
            return false;
        }
    }

    /**
     * Closes the connections this data source opened.
     */
    public void closeConnection()
    {
        if( connections != null )
        {
            for( Connection connection : connections )
            {
                try
                {
                    connection.close();
                }
                catch( SQLException e )
                {
                    BaseUtils.debug( e );
                }
            }
            connections.clear();
        }
    }

    // ---- table sources

    /**
     * Adds a table, view or procedure; the alias is the last part of its name.
     * @param name the name in the database
     * @return the table source
     */
    public TableSource createTableSource( String name )
    {
        String alias = name.substring( name.lastIndexOf( '.' ) + 1 );
        String unique = alias;
        for( int i = 1; engine.databaseTables.findTableSource( unique ) != null; i++ )
        {
            unique = alias + '_' + i;
        }
        return createTableSource( name, unique );
    }

    /**
     * Adds a table, view or procedure.
     * @param name the name in the database
     * @param alias the alias in the report
     * @return the table source
     */
    public TableSource createTableSource( String name, String alias )
    {
        TableSource tableSource = new TableSource( this, name, alias, 1 );
        tableSources.add( tableSource );
        return tableSource;
    }

    /**
     * Adds an SQL command and reads its columns.
     * @param alias the alias in the report
     * @param sql the SQL statement
     * @param quoteStringPrompts whether prompt values in the statement are quoted as strings
     * @return the table source
     * @throws ReportException if the columns can not be read
     */
    public TableSource createTableSourceCommand( String alias, String sql, boolean quoteStringPrompts ) throws ReportException
    {
        TableSource tableSource = new TableSource( this, alias, alias, 3 );
        tableSource.setSql( sql );
        tableSource.setQuoteStringPrompts( quoteStringPrompts );
        tableSource.refresh();
        tableSources.add( tableSource );
        return tableSource;
    }

    /**
     * Returns the count of table sources.
     * @return the count
     */
    public int getTableSourceCount()
    {
        return tableSources.size();
    }

    /**
     * Returns a table source.
     * @param index the position
     * @return the table source
     */
    public TableSource getTableSource( int index )
    {
        return tableSources.get( index );
    }

    /**
     * Returns a table source by its alias.
     * @param alias the alias
     * @return the table source
     * @throws ReportException if there is no table source with the alias
     */
    public TableSource getTableSource( String alias ) throws ReportException
    {
        TableSource tableSource = getTableSourceIfExist( alias );
        if( tableSource == null )
        {
            throw new ReportException( "There is no table " + alias + ".", 0 );
        }
        return tableSource;
    }

    /**
     * Returns a table source by its alias.
     * @param alias the alias
     * @return the table source or null
     */
    public TableSource getTableSourceIfExist( String alias )
    {
        for( TableSource tableSource : tableSources )
        {
            if( tableSource.getAlias().equalsIgnoreCase( alias ) )
            {
                return tableSource;
            }
        }
        return null;
    }

    /**
     * Returns the aliases of the table sources.
     * @return the aliases
     */
    public String[] getAliasList()
    {
        return tableSources.stream().map( TableSource::getAlias ).toArray( String[]::new );
    }

    /**
     * Removes a table source with its joins.
     * @param tableSource the table source
     * @throws ReportException never in the stand-in
     */
    public void removeTableSource( TableSource tableSource ) throws ReportException
    {
        drop( tableSource );
    }

    /**
     * Removes a table source with its joins.
     * @param tableSource the table source
     */
    void drop( TableSource tableSource )
    {
        if( tableSources.remove( tableSource ) )
        {
            engine.databaseTables.removeJoins( tableSource );
            engine.fields.fire( 3, null );
        }
    }

    /**
     * Moves a table source into this data source.
     * @param tableSource the table source
     */
    void adopt( TableSource tableSource )
    {
        tableSources.add( tableSource );
    }

    /**
     * Forgets a table source that moves into another data source.
     * @param tableSource the table source
     */
    void release( TableSource tableSource )
    {
        tableSources.remove( tableSource );
    }

    /**
     * Builds the SQL statements with which this data source reads the columns of its table sources: one for the
     * tables and views, and the statement of each SQL command.
     * @param quote whether identifiers are quoted
     * @return the statements
     * @throws SQLException if the database can not be asked how to quote; never in the stand-in
     */
    public List<String> getSql( boolean quote ) throws SQLException
    {
        List<String> result = new ArrayList<>();
        List<String> columns = new ArrayList<>();
        List<String> tables = new ArrayList<>();
        for( TableSource tableSource : tableSources )
        {
            if( tableSource.type == 3 )
            {
                result.add( tableSource.getSql() );
                continue;
            }
            String alias = quote ? '"' + tableSource.getAlias() + '"' : tableSource.getAlias();
            tables.add( tableSource.getDatabaseIdentifier() + ' ' + alias );
            for( int i = 0; i < tableSource.getColumnCount(); i++ )
            {
                columns.add( alias + '.' + ( quote ? '"' + tableSource.getColumnName( i ) + '"' : tableSource.getColumnName( i ) ) );
            }
        }
        if( !columns.isEmpty() )
        {
            result.add( 0, "SELECT " + String.join( ", ", columns ) + " FROM " + String.join( ", ", tables ) );
        }
        return result;
    }

    @Override
    public String toString()
    {
        return configurationName;
    }
}
