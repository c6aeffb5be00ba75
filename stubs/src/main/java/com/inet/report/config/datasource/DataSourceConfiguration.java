/*
 * Stand-in for the report engine's data source configuration: keeps the named settings of a data
 * source (driver, URL, user, password and further properties) in a map of properties, and checks
 * them by opening a JDBC connection.
 */
package com.inet.report.config.datasource;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import com.inet.report.config.datasource.widget.DriverProperty;
import com.inet.report.config.datasource.widget.DriverStyleSheet;

/**
 * The settings of a data source under a name, in one scope of the {@link DataSourceConfigurationManager}:
 * 1 system, 2 user, 4 temporary; 0 for a configuration that lives only in a report layout.
 */
public class DataSourceConfiguration implements Comparable<DataSourceConfiguration>
{
    private static final String URL = "url";
    private static final String USER = "user";
    private static final String PASSWORD = "password";
    private static final String SAVE_PASSWORD = "savePassword";
    private static final String DRIVER = "driverClassName";
    private static final String DATABASE = "databaseClassName";
    private static final String CATALOG = "catalog";
    private static final String DRIVER_LIBRARY = "driverLibrary";
    private static final String ALIAS_TOKEN = "aliasToken";
    private static final String QUOTE = "identifierQuoteString";
    private static final String VALIDATION_QUERY = "validationQuery";
    private static final String ESCAPE_EVERYTHING = "useEscapeEverything";
    private static final String ORDER_BY = "useOrderBy";
    private static final String PARENTHESISE_JOIN = "useParenthesiseForJoin";
    private static final String QUOTE_LOWER_CASE = "useQuoteLowerCase";
    private static final String SQL92 = "useSQL92syntax";
    private static final String WHERE_CLAUSE = "useWhereClause";

    /** The properties that the configuration itself uses; all others are passed to the driver. */
    private static final List<String> OWN_PROPERTIES = Arrays.asList( URL, USER, PASSWORD, SAVE_PASSWORD, DRIVER, DATABASE, CATALOG,
                                                                      DRIVER_LIBRARY, ALIAS_TOKEN, QUOTE, VALIDATION_QUERY, ESCAPE_EVERYTHING,
                                                                      ORDER_BY, PARENTHESISE_JOIN, QUOTE_LOWER_CASE, SQL92, WHERE_CLAUSE );

    private final String name;

    private final int scope;

    private final Properties properties = new Properties();

    /**
     * Creates a configuration that is not saved yet.
     * @param name the name of the configuration
     * @param scope the scope it is saved in by {@link #save()}
     */
    public DataSourceConfiguration( String name, int scope )
    {
        this.name = name == null ? "" : name;
        this.scope = scope;
    }

    /**
     * Returns the name of the configuration.
     * @return the name, never null
     */
    public String getConfigurationName()
    {
        return name;
    }

    /**
     * Returns the scope of the configuration.
     * @return 1 system, 2 user, 4 temporary, 0 layout
     */
    int getScope()
    {
        return scope;
    }

    /**
     * Whether the configuration is defined in a report layout and not in the configuration manager.
     * @return true for a layout data source
     */
    public boolean isLayoutDataSource()
    {
        return scope == 0;
    }

    /**
     * Returns the value of a property.
     * @param key the name of the property
     * @return the value, an empty string if not set
     */
    public String getProperty( String key )
    {
        return properties.getProperty( key, "" );
    }

    /**
     * Sets a property; a null value removes it.
     * @param key the name of the property
     * @param value the value
     */
    public void addProperty( String key, String value )
    {
        if( value == null )
        {
            properties.remove( key );
        }
        else
        {
            properties.setProperty( key, value );
        }
    }

    /**
     * Sets all the given properties.
     * @param props the properties to set
     */
    public void addProperties( Properties props )
    {
        for( String key : props.stringPropertyNames() )
        {
            addProperty( key, props.getProperty( key ) );
        }
    }

    /**
     * Returns a copy of all properties, including the URL, user, password and class names.
     * @return a copy of the properties
     */
    public Properties getProperties()
    {
        Properties copy = new Properties();
        copy.putAll( properties );
        return copy;
    }

    /**
     * Returns the names of the properties that are passed to the driver and not used by the
     * configuration itself.
     * @return the names of the driver specific properties
     */
    public String[] getDriverSpecificProperties()
    {
        List<String> names = new ArrayList<>();
        for( String key : properties.stringPropertyNames() )
        {
            if( !OWN_PROPERTIES.contains( key ) )
            {
                names.add( key );
            }
        }
        return names.toArray( new String[names.size()] );
    }

    /**
     * Sets the default values of the properties of a driver style sheet that are not set yet.
     * @param styleSheet the style sheet of the driver
     */
    public void putStylesheetDefaultValues( DriverStyleSheet styleSheet )
    {
        for( int i = 0; i < styleSheet.getPropertyCount(); i++ )
        {
            DriverProperty property = styleSheet.getDriverProperty( i );
            String value = property.getDefaultValue();
            if( value != null && !properties.containsKey( property.getName() ) )
            {
                addProperty( property.getName(), value );
            }
        }
    }

    /**
     * Returns the JDBC URL.
     * @return the URL, an empty string if not set
     */
    public String getUrl()
    {
        return getProperty( URL );
    }

    /**
     * Sets the JDBC URL.
     * @param url the URL
     */
    public void setUrl( String url )
    {
        addProperty( URL, url );
    }

    /**
     * Returns the user name.
     * @return the user, an empty string if not set
     */
    public String getUser()
    {
        return getProperty( USER );
    }

    /**
     * Sets the user name.
     * @param user the user
     */
    public void setUser( String user )
    {
        addProperty( USER, user );
    }

    /**
     * Returns the password.
     * @return the password, an empty string if not set
     */
    public String getPassword()
    {
        return getProperty( PASSWORD );
    }

    /**
     * Sets the password.
     * @param password the password
     */
    public void setPassword( String password )
    {
        addProperty( PASSWORD, password );
    }

    /**
     * Whether the password is stored with the configuration.
     * @return true if the password is saved
     */
    public boolean isSavePassword()
    {
        return Boolean.parseBoolean( getProperty( SAVE_PASSWORD ) );
    }

    /**
     * Sets whether the password is stored with the configuration.
     * @param savePassword true to save the password
     */
    public void setSavePassword( boolean savePassword )
    {
        addProperty( SAVE_PASSWORD, String.valueOf( savePassword ) );
    }

    /**
     * Whether a password is needed to connect: the configuration names a user.
     * @return true if a password is needed
     */
    public boolean isNeedPassword()
    {
        return getUser().length() > 0;
    }

    /**
     * Returns the class name of the JDBC driver.
     * @return the class name, an empty string if not set
     */
    public String getDriverClassname()
    {
        return getProperty( DRIVER );
    }

    /**
     * Sets the class name of the JDBC driver.
     * @param driverClassname the class name
     */
    public void setDriverClassname( String driverClassname )
    {
        addProperty( DRIVER, driverClassname );
    }

    /**
     * Returns the class name of the report engine's database class.
     * @return the class name, an empty string if not set
     */
    public String getDatabaseClassname()
    {
        return getProperty( DATABASE );
    }

    /**
     * Sets the class name of the report engine's database class.
     * @param databaseClassname the class name
     */
    public void setDatabaseClassname( String databaseClassname )
    {
        addProperty( DATABASE, databaseClassname );
    }

    /**
     * Returns the path or URL of the library that holds the driver.
     * @return the library, an empty string if not set
     */
    public String getDriverLibrary()
    {
        return getProperty( DRIVER_LIBRARY );
    }

    /**
     * Returns the catalog.
     * @return the catalog, an empty string if not set
     */
    public String getCatalog()
    {
        return getProperty( CATALOG );
    }

    /**
     * Sets the catalog.
     * @param catalog the catalog
     */
    public void setCatalog( String catalog )
    {
        addProperty( CATALOG, catalog );
    }

    /**
     * Returns the token that separates the alias from the table name.
     * @return the token, an empty string if not set
     */
    public String getAliasToken()
    {
        return getProperty( ALIAS_TOKEN );
    }

    /**
     * Sets the token that separates the alias from the table name.
     * @param aliasToken the token
     */
    public void setAliasToken( String aliasToken )
    {
        addProperty( ALIAS_TOKEN, aliasToken );
    }

    /**
     * Returns the string that quotes identifiers in SQL.
     * @return the quote string, an empty string if not set
     */
    public String getIdentifierQuoteString()
    {
        return getProperty( QUOTE );
    }

    /**
     * Sets the string that quotes identifiers in SQL.
     * @param quote the quote string
     */
    public void setIdentifierQuoteString( String quote )
    {
        addProperty( QUOTE, quote );
    }

    /**
     * Returns the query that checks a connection.
     * @return the query, an empty string if not set
     */
    public String getValidationQuery()
    {
        return getProperty( VALIDATION_QUERY );
    }

    /**
     * Sets the query that checks a connection.
     * @param validationQuery the query
     */
    public void setValidationQuery( String validationQuery )
    {
        addProperty( VALIDATION_QUERY, validationQuery );
    }

    /**
     * Whether all identifiers are quoted in SQL.
     * @return the flag, default false
     */
    public boolean isUseEscapeEverything()
    {
        return getFlag( ESCAPE_EVERYTHING, false );
    }

    /**
     * Sets whether all identifiers are quoted in SQL.
     * @param value the flag
     */
    public void setUseEscapeEverything( boolean value )
    {
        addProperty( ESCAPE_EVERYTHING, String.valueOf( value ) );
    }

    /**
     * Whether sorting is done by the database with ORDER BY.
     * @return the flag, default true
     */
    public boolean isUseOrderBy()
    {
        return getFlag( ORDER_BY, true );
    }

    /**
     * Sets whether sorting is done by the database with ORDER BY.
     * @param value the flag
     */
    public void setUseOrderBy( boolean value )
    {
        addProperty( ORDER_BY, String.valueOf( value ) );
    }

    /**
     * Whether joins are put in parentheses in SQL.
     * @return the flag, default true
     */
    public boolean isUseParenthesiseForJoin()
    {
        return getFlag( PARENTHESISE_JOIN, true );
    }

    /**
     * Sets whether joins are put in parentheses in SQL.
     * @param value the flag
     */
    public void setUseParenthesiseForJoin( boolean value )
    {
        addProperty( PARENTHESISE_JOIN, String.valueOf( value ) );
    }

    /**
     * Whether lower case identifiers are quoted in SQL.
     * @return the flag, default false
     */
    public boolean isUseQuoteLowerCase()
    {
        return getFlag( QUOTE_LOWER_CASE, false );
    }

    /**
     * Sets whether lower case identifiers are quoted in SQL.
     * @param value the flag
     */
    public void setUseQuoteLowerCase( boolean value )
    {
        addProperty( QUOTE_LOWER_CASE, String.valueOf( value ) );
    }

    /**
     * Whether joins are written in SQL-92 syntax.
     * @return the flag, default true
     */
    public boolean isUseSQL92syntax()
    {
        return getFlag( SQL92, true );
    }

    /**
     * Sets whether joins are written in SQL-92 syntax.
     * @param value the flag
     */
    public void setUseSQL92syntax( boolean value )
    {
        addProperty( SQL92, String.valueOf( value ) );
    }

    /**
     * Whether records are filtered by the database with WHERE.
     * @return the flag, default true
     */
    public boolean isUseWhereClause()
    {
        return getFlag( WHERE_CLAUSE, true );
    }

    /**
     * Sets whether records are filtered by the database with WHERE.
     * @param value the flag
     */
    public void setUseWhereClause( boolean value )
    {
        addProperty( WHERE_CLAUSE, String.valueOf( value ) );
    }

    private boolean getFlag( String key, boolean defaultValue )
    {
        String value = properties.getProperty( key );
        return value == null || value.isEmpty() ? defaultValue : Boolean.parseBoolean( value );
    }

    /**
     * Saves the configuration in its own scope.
     */
    public void save()
    {
        save( scope );
    }

    /**
     * Saves the configuration in the given scope; in another scope than its own a copy is saved.
     * @param targetScope the scope
     */
    public void save( int targetScope )
    {
        DataSourceConfiguration stored = this;
        if( targetScope != scope )
        {
            stored = new DataSourceConfiguration( name, targetScope );
            stored.properties.putAll( properties );
        }
        DataSourceConfigurationManager.store( stored );
    }

    /**
     * Checks the configuration by opening a connection with its driver and running the validation
     * query, if one is set.
     * @throws SQLException if no connection can be opened or the query fails
     */
    public void validate() throws SQLException
    {
        String driverName = getDriverClassname();
        if( driverName.trim().isEmpty() )
        {
            String database = getDatabaseClassname();
            if( database.trim().isEmpty() )
            {
                throw new SQLException( "Neither a driver class nor a database class is set." );
            }
            loadClass( database );
            return;
        }
        Driver driver;
        try
        {
            driver = (Driver)loadClass( driverName ).getDeclaredConstructor().newInstance();
        }
        catch( SQLException e )
        {
            throw e;
        }
        catch( Exception e )
        {
            throw new SQLException( "The driver " + driverName + " can not be loaded: " + e, e );
        }
        Properties props = new Properties();
        for( String key : properties.stringPropertyNames() )
        {
            String value = properties.getProperty( key );
            if( !value.isEmpty() && ( key.equals( USER ) || key.equals( PASSWORD ) || !OWN_PROPERTIES.contains( key ) ) )
            {
                props.setProperty( key, value );
            }
        }
        String url = adaptUrl( getUrl(), props );
        try( Connection connection = driver.connect( url, props ) )
        {
            if( connection == null )
            {
                throw new SQLException( "The driver " + driverName + " does not accept the URL " + url );
            }
            String query = getValidationQuery();
            if( !query.isEmpty() )
            {
                try( Statement statement = connection.createStatement() )
                {
                    statement.execute( query );
                }
            }
        }
    }

    private static Class<?> loadClass( String className ) throws SQLException
    {
        try
        {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            return Class.forName( className, true, loader != null ? loader : DataSourceConfiguration.class.getClassLoader() );
        }
        catch( ClassNotFoundException | LinkageError e )
        {
            throw new SQLException( "The class " + className + " can not be found.", e );
        }
    }

    /**
     * Fills the placeholders of a URL: each "{name}" is replaced with the value of the property "name".
     * @param url the URL with placeholders
     * @param props the properties
     * @return the URL with the values of the properties
     */
    public static String adaptUrl( String url, Properties props )
    {
        if( url == null )
        {
            return null;
        }
        String result = url;
        for( String key : props.stringPropertyNames() )
        {
            result = result.replace( "{" + key + "}", props.getProperty( key ) );
        }
        return result;
    }

    /**
     * Orders configurations by their name, ignoring case.
     * @param other the other configuration
     * @return the order
     */
    @Override
    public int compareTo( DataSourceConfiguration other )
    {
        return name.compareToIgnoreCase( other.name );
    }

    /**
     * Returns the name of the configuration.
     * @return the name
     */
    @Override
    public String toString()
    {
        return name;
    }
}
