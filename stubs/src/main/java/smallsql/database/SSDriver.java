// Stand-in for the JDBC driver of the SmallSQL database (smallsql.database.SSDriver), which the sample database
// plugin names for its data source "Sample Database". It hands the work to the H2 database: the folder of the
// property "dbpath" holds one SQL script for each table, <table>.sdb, and every connection gets a database of its
// own in memory that these scripts fill. With the property "readonly" set to true, the connection belongs to a user
// who may only read; changes made over a writable connection end with it and are not written to the folder.
package smallsql.database;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Logger;

import org.h2.tools.RunScript;

/**
 * The JDBC driver for URLs that start with {@code jdbc:smallsql}. It opens the database of the folder that the
 * connection property {@code dbpath} names, read-only if the property {@code readonly} is true.
 */
public class SSDriver implements Driver
{
    private static final String URL_PREFIX = "jdbc:smallsql";

    private static final Driver H2         = org.h2.Driver.load();

    static
    {
        try
        {
            DriverManager.registerDriver( new SSDriver() );
        }
        catch( SQLException e )
        {
            throw new ExceptionInInitializerError( e );
        }
    }

    /**
     * Opens the database of the folder that the property {@code dbpath} names.
     *
     * @param url the URL, which starts with {@code jdbc:smallsql}
     * @param info the properties: {@code dbpath} the folder of the database, {@code readonly} true for a connection
     *            that only reads
     * @return the connection, or null if the URL is not for this driver
     * @throws SQLException if the folder holds no database or a script fails
     */
    @Override
    public Connection connect( String url, Properties info ) throws SQLException
    {
        if( !acceptsURL( url ) )
        {
            return null;
        }
        String dbpath = info.getProperty( "dbpath", "" );
        File[] scripts = new File( dbpath ).listFiles( ( dir, name ) -> name.endsWith( ".sdb" ) );
        if( scripts == null || scripts.length == 0 )
        {
            throw new SQLException( "There is no database in the folder '" + dbpath + "'." );
        }
        Arrays.sort( scripts );
        // identifiers keep the case in which they were written and are found in any case
        String h2Url = "jdbc:h2:mem:" + UUID.randomUUID() + ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
        Connection owner = H2.connect( h2Url, new Properties() );
        try
        {
            for( File script : scripts )
            {
                try( Reader reader = new FileReader( script, StandardCharsets.UTF_8 ) )
                {
                    RunScript.execute( owner, reader );
                }
            }
            if( !Boolean.parseBoolean( info.getProperty( "readonly" ) ) )
            {
                return owner;
            }
            try( Statement statement = owner.createStatement() )
            {
                statement.execute( "CREATE USER reader PASSWORD ''" );
                statement.execute( "GRANT SELECT ON SCHEMA PUBLIC TO reader" );
            }
            Properties reader = new Properties();
            reader.setProperty( "user", "reader" );
            // the database stays in memory as long as one of its connections is open
            Connection connection = H2.connect( h2Url, reader );
            owner.close();
            return connection;
        }
        catch( SQLException | IOException | RuntimeException e )
        {
            owner.close();
            throw new SQLException( "The database in the folder '" + dbpath + "' can not be opened: " + e.getMessage(), e );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean acceptsURL( String url )
    {
        return url != null && url.startsWith( URL_PREFIX );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DriverPropertyInfo[] getPropertyInfo( String url, Properties info )
    {
        DriverPropertyInfo dbpath = new DriverPropertyInfo( "dbpath", info.getProperty( "dbpath" ) );
        dbpath.description = "the folder of the database";
        dbpath.required = true;
        DriverPropertyInfo readonly = new DriverPropertyInfo( "readonly", info.getProperty( "readonly", "false" ) );
        readonly.description = "true to open the database only for reading";
        readonly.choices = new String[] { "true", "false" };
        return new DriverPropertyInfo[] { dbpath, readonly };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMajorVersion()
    {
        // This stub reports the version numbers of the bundled H2 driver, unlike the SmallSQL
        // driver, which reports its own.
        return H2.getMajorVersion();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMinorVersion()
    {
        return H2.getMinorVersion();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean jdbcCompliant()
    {
        // Compliance is likewise taken from H2 here, not from SmallSQL.
        return H2.jdbcCompliant();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
