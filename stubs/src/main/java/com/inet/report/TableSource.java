/*
 * Stand-in for the report engine's table source: a table, view, procedure or SQL command of a data source with
 * its columns; reads the columns over JDBC.
 */
package com.inet.report;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.inet.report.database.ColumnInfo;

/**
 * A table, view, stored procedure or SQL command of a data source. The type tells which: 1 table or view, 2
 * stored procedure, 3 SQL command.
 */
public class TableSource implements Serializable
{
    private Datasource datasource;

    private String databaseIdentifier;

    private String alias;

    int type;

    private String sql;

    private boolean quoteStringPrompts;

    private final List<DatabaseField> columns = new ArrayList<>();

    private final List<PromptField> inputParameters = new ArrayList<>();

    /**
     * Creates a table source.
     * @param datasource the data source
     * @param databaseIdentifier the name in the database
     * @param alias the alias in the report
     * @param type the type
     */
    TableSource( Datasource datasource, String databaseIdentifier, String alias, int type )
    {
        this.datasource = datasource;
        this.databaseIdentifier = databaseIdentifier;
        this.alias = alias;
        this.type = type;
    }

    /**
     * Checks whether a text can be the alias of a table source.
     * @param alias the alias
     * @throws ReportException if the alias is empty or holds a dot, a brace or a bracket
     */
    public static void checkAliasValidity( String alias ) throws ReportException
    {
        if( alias == null || alias.trim().isEmpty() )
        {
            throw new ReportException( "The alias is empty.", 0 );
        }
        if( alias.matches( ".*[.{}\\[\\]].*" ) )
        {
            throw new ReportException( "The alias " + alias + " must not hold . { } [ or ].", 0 );
        }
    }

    /**
     * Returns the data source.
     * @return the data source
     */
    public Datasource getDatasource()
    {
        return datasource;
    }

    /**
     * Moves this table source into another data source.
     * @param databaseIdentifier the new name in the database, or null to keep the name
     * @param target the data source
     */
    public void setLocation( String databaseIdentifier, Datasource target )
    {
        if( databaseIdentifier != null )
        {
            this.databaseIdentifier = databaseIdentifier;
        }
        if( target != datasource )
        {
            datasource.release( this );
            target.adopt( this );
            datasource = target;
        }
    }

    /**
     * Returns the type: 1 table or view, 2 stored procedure, 3 SQL command.
     * @return the type
     * @throws ReportException never in the stand-in
     */
    public int getType() throws ReportException
    {
        return type;
    }

    /**
     * Returns the name in the database.
     * @return the name
     */
    public String getDatabaseIdentifier()
    {
        return databaseIdentifier;
    }

    /**
     * Sets the name in the database.
     * @param databaseIdentifier the name
     */
    public void setDatabaseIdentifierName( String databaseIdentifier )
    {
        this.databaseIdentifier = databaseIdentifier;
    }

    /**
     * Returns the alias in the report.
     * @return the alias
     */
    public String getAlias()
    {
        return alias;
    }

    /**
     * Changes the alias and the references to the columns in the formulas of the report.
     * @param newAlias the new alias
     * @throws ReportException if the alias is not valid
     */
    public void changeAliasReferences( String newAlias ) throws ReportException
    {
        checkAliasValidity( newAlias );
        Map<DatabaseField, String> oldRefs = new LinkedHashMap<>();
        for( DatabaseField column : columns )
        {
            oldRefs.put( column, column.getRefName() );
        }
        alias = newAlias;
        for( Map.Entry<DatabaseField, String> entry : oldRefs.entrySet() )
        {
            datasource.getEngine().fields.renameReferences( entry.getKey(), entry.getValue() );
        }
    }

    /**
     * Returns the SQL statement of an SQL command.
     * @return the statement or null
     */
    public String getSql()
    {
        return sql;
    }

    /**
     * Sets the SQL statement; the table source becomes an SQL command.
     * @param sql the statement
     */
    public void setSql( String sql )
    {
        this.sql = sql;
        this.type = 3;
    }

    /**
     * Whether prompt values in the statement are quoted as strings.
     * @return true if quoted
     */
    public boolean getQuoteStringPrompts()
    {
        return quoteStringPrompts;
    }

    /**
     * Sets whether prompt values in the statement are quoted as strings.
     * @param quoteStringPrompts true to quote
     */
    public void setQuoteStringPrompts( boolean quoteStringPrompts )
    {
        this.quoteStringPrompts = quoteStringPrompts;
    }

    // ---- columns

    /**
     * Adds a column.
     * @param name the name of the column
     * @param valueType the value type
     * @return the database field of the column
     */
    public DatabaseField addColumn( String name, int valueType )
    {
        DatabaseField field = new DatabaseField( this, name, valueType );
        field.engine = datasource.getEngine();
        columns.add( field );
        field.engine.fields.fire( 0, field );
        return field;
    }

    /**
     * Adds a column with a label.
     * @param name the name of the column
     * @param valueType the value type
     * @param label the label or null
     * @return the database field of the column
     */
    public DatabaseField addColumn( String name, int valueType, String label )
    {
        DatabaseField field = addColumn( name, valueType );
        field.setColumnLabel( label );
        return field;
    }

    /**
     * Whether a column can be removed: nothing refers to it.
     * @param name the name of the column
     * @return true if it can be removed
     * @throws ReportException never in the stand-in
     */
    public boolean canRemoveColumn( String name ) throws ReportException
    {
        DatabaseField field = getDatabaseField( name );
        return field == null || !field.isUsed();
    }

    /**
     * Returns the count of columns.
     * @return the count
     */
    public int getColumnCount()
    {
        return columns.size();
    }

    /**
     * Returns the name of a column.
     * @param index the position
     * @return the name
     */
    public String getColumnName( int index )
    {
        return columns.get( index ).getShortName();
    }

    /**
     * Returns the value type of a column.
     * @param index the position
     * @return the value type
     */
    public int getColumnType( int index )
    {
        return columns.get( index ).getValueType();
    }

    /**
     * Returns the database field of a column.
     * @param index the position
     * @return the field
     */
    public DatabaseField getDatabaseField( int index )
    {
        return columns.get( index );
    }

    /**
     * Returns the database field of a column.
     * @param name the name of the column, with or without the alias
     * @return the field or null
     */
    public DatabaseField getDatabaseField( String name )
    {
        for( DatabaseField column : columns )
        {
            if( column.getShortName().equalsIgnoreCase( name ) || column.getName().equalsIgnoreCase( name ) )
            {
                return column;
            }
        }
        return null;
    }

    /**
     * Returns the database fields of the columns.
     * @return the fields
     */
    public DatabaseField[] getDatabaseFields()
    {
        return columns.toArray( new DatabaseField[columns.size()] );
    }

    /**
     * Reads the columns again from the database. New columns are added, gone columns that nothing refers to are
     * removed.
     * @throws MissedColumnException if gone columns are still used; they are kept
     * @throws ReportException if the columns can not be read
     */
    public void refresh() throws ReportException
    {
        Map<String, Integer> read = new LinkedHashMap<>();
        try
        {
            if( type == 3 )
            {
                try( Connection connection = datasource.getConnection();
                                PreparedStatement statement = connection.prepareStatement( sql ) )
                {
                    ResultSetMetaData md = statement.getMetaData();
                    for( int i = 1; md != null && i <= md.getColumnCount(); i++ )
                    {
                        read.put( md.getColumnLabel( i ), Integer.valueOf( valueTypeOf( md.getColumnType( i ) ) ) );
                    }
                }
            }
            else
            {
                for( ColumnInfo info : datasource.getDataFactory().getColumns( this ) )
                {
                    if( info.getColumnType() != java.sql.DatabaseMetaData.procedureColumnIn )
                    {
                        read.put( info.getName(), Integer.valueOf( valueTypeOf( info.getDataType() ) ) );
                    }
                }
            }
        }
        catch( SQLException e )
        {
            throw ReportExceptionFactory.createReportExceptionWithCause( e );
        }
        List<String> missed = new ArrayList<>();
        for( DatabaseField column : new ArrayList<>( columns ) )
        {
            if( read.remove( column.getShortName() ) == null )
            {
                if( column.isUsed() )
                {
                    missed.add( column.getShortName() );
                }
                else
                {
                    columns.remove( column );
                }
            }
        }
        for( Map.Entry<String, Integer> entry : read.entrySet() )
        {
            addColumn( entry.getKey(), entry.getValue().intValue() );
        }
        if( !missed.isEmpty() )
        {
            throw new MissedColumnException( "Columns of " + alias + " are missing: " + missed, missed );
        }
    }

    /**
     * Returns the value type of a JDBC type.
     * @param sqlType the JDBC type
     * @return the value type
     */
    private static int valueTypeOf( int sqlType )
    {
        switch( sqlType )
        {
            case Types.BIT:
            case Types.BOOLEAN:
                return 8;
            case Types.DATE:
                return 9;
            case Types.TIME:
            case Types.TIME_WITH_TIMEZONE:
                return 10;
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return 15;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return 14;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return 6;
            default:
                return 11;
        }
    }

    // ---- parameters of stored procedures

    /**
     * Sets the parameters of a stored procedure; each becomes a prompt field of the report.
     * @param names the names of the parameters
     * @param valueTypes the value types
     * @param values the values or null
     */
    public void setInputParameter( String[] names, int[] valueTypes, Object[] values )
    {
        Fields fields = datasource.getEngine().fields;
        inputParameters.clear();
        type = 2;
        for( int i = 0; i < names.length; i++ )
        {
            PromptField prompt = fields.getPromptField( names[i] );
            if( prompt == null )
            {
                prompt = fields.addPromptField( names[i], names[i], valueTypes[i] );
            }
            if( !prompt.tableSources.contains( this ) )
            {
                prompt.tableSources.add( this );
                prompt.parameterNames.add( names[i] );
            }
            if( values != null && values[i] != null )
            {
                prompt.setPromptValue( values[i] );
            }
            inputParameters.add( prompt );
        }
    }

    /**
     * Returns the prompt fields of the parameters of a stored procedure.
     * @return the prompt fields
     */
    public List<PromptField> getInputParameters()
    {
        return new ArrayList<>( inputParameters );
    }
}
