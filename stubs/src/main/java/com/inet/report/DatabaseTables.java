/*
 * Stand-in for the report engine's database tables of a report: keeps the data sources with their table sources and
 * the joins between the table sources.
 */
package com.inet.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

/**
 * The data sources, table sources and joins of a report.
 */
public class DatabaseTables implements Serializable
{
    private static final Pattern WHERE = Pattern.compile( "\\bwhere\\b", Pattern.CASE_INSENSITIVE );

    private static final Pattern TAIL = Pattern.compile( "\\b(group\\s+by|having|order\\s+by)\\b", Pattern.CASE_INSENSITIVE );

    private final Engine engine;

    private final List<Datasource> datasources = new ArrayList<>();

    private final List<Join> joins = new ArrayList<>();

    /**
     * Creates the tables of a report with one data source that has no data source configuration yet.
     * @param engine the engine
     */
    DatabaseTables( Engine engine )
    {
        this.engine = engine;
        datasources.add( new Datasource( engine, "" ) );
    }

    /**
     * Changes an SQL statement so that it reads no rows but still tells the columns.
     * @param sql the statement
     * @return the changed statement
     */
    public static String changeWhereToNoRows( String sql )
    {
        Matcher where = WHERE.matcher( sql );
        if( where.find() )
        {
            return sql.substring( 0, where.end() ) + " 1=0 AND" + sql.substring( where.end() );
        }
        Matcher tail = TAIL.matcher( sql );
        if( tail.find() )
        {
            return sql.substring( 0, tail.start() ) + "WHERE 1=0 " + sql.substring( tail.start() );
        }
        return sql + " WHERE 1=0";
    }

    /**
     * Adds a data source for a data source configuration; the saved configuration of this name, if there is one,
     * gives its connection settings. A new report's data source, while it has no configuration and no tables, is
     * the one that is added, so that it stays the report's first data source.
     * @param configurationName the name of the data source configuration
     * @return the data source
     */
    public Datasource createDatasource( String configurationName )
    {
        Datasource first = datasources.size() == 1 ? datasources.get( 0 ) : null;
        boolean unused = first != null && "".equals( first.getDataSourceConfigurationName() ) && first.getTableSourceCount() == 0;
        Datasource datasource = unused ? datasources.remove( 0 ) : new Datasource( engine, configurationName );
        datasource.setDataSourceConfigurationName( configurationName );
        DataSourceConfiguration configuration = DataSourceConfigurationManager.getDataSource( configurationName );
        if( configuration != null )
        {
            datasource.setDataSourceConfiguration( configuration );
        }
        datasources.add( datasource );
        engine.fields.fire( 3, null );
        return datasource;
    }

    /**
     * Returns the count of data sources.
     * @return the count
     */
    public int getDatasourceCount()
    {
        return datasources.size();
    }

    /**
     * Returns a data source.
     * @param index the position
     * @return the data source
     */
    public Datasource getDatasource( int index )
    {
        return datasources.get( index );
    }

    /**
     * Returns a data source by the name of its configuration.
     * @param configurationName the name
     * @return the data source or null
     */
    public Datasource getDatasource( String configurationName )
    {
        for( Datasource datasource : datasources )
        {
            if( datasource.getDataSourceConfigurationName().equals( configurationName ) )
            {
                return datasource;
            }
        }
        return null;
    }

    /**
     * Removes a data source with its tables and their joins.
     * @param datasource the data source
     */
    public void removeDatasource( Datasource datasource )
    {
        if( datasources.remove( datasource ) )
        {
            joins.removeIf( join -> join.getSourceTableSource().getDatasource() == datasource
                            || join.getTargetTableSource().getDatasource() == datasource );
            engine.fields.fire( 3, null );
        }
    }

    /**
     * Finds a table source by its alias in all data sources.
     * @param alias the alias
     * @return the table source or null
     */
    TableSource findTableSource( String alias )
    {
        for( Datasource datasource : datasources )
        {
            TableSource tableSource = datasource.getTableSourceIfExist( alias );
            if( tableSource != null )
            {
                return tableSource;
            }
        }
        return null;
    }

    /**
     * Returns a table source by its alias.
     * @param alias the alias
     * @return the table source
     * @throws ReportException if no data source has a table source with the alias
     */
    public TableSource getTablesource( String alias ) throws ReportException
    {
        TableSource tableSource = findTableSource( alias );
        if( tableSource == null )
        {
            throw new ReportException( "There is no table " + alias + ".", 0 );
        }
        return tableSource;
    }

    /**
     * Returns the names of the columns of a table source.
     * @param alias the alias of the table source
     * @return the column names, empty if there is no such table source
     */
    public String[] getColumnNames( String alias )
    {
        TableSource tableSource = findTableSource( alias );
        String[] names = new String[tableSource == null ? 0 : tableSource.getColumnCount()];
        for( int i = 0; i < names.length; i++ )
        {
            names[i] = tableSource.getColumnName( i );
        }
        return names;
    }

    private List<TableSource> getTableSources()
    {
        List<TableSource> result = new ArrayList<>();
        for( Datasource datasource : datasources )
        {
            for( int i = 0; i < datasource.getTableSourceCount(); i++ )
            {
                result.add( datasource.getTableSource( i ) );
            }
        }
        return result;
    }

    /**
     * Returns the count of the aliases of all table sources, tables as well as SQL commands.
     * @return the count
     */
    public int getSqlAliasCount()
    {
        return getTableSources().size();
    }

    /**
     * Returns the aliases of all table sources, tables as well as SQL commands.
     * @return the aliases
     */
    public String[] getSqlAliasNames()
    {
        return getTableSources().stream().map( TableSource::getAlias ).toArray( String[]::new );
    }

    /**
     * Removes a table source that is an SQL command.
     * @param alias the alias
     */
    public void removeSqlSource( String alias )
    {
        TableSource tableSource = findTableSource( alias );
        if( tableSource != null && tableSource.type == 3 )
        {
            tableSource.getDatasource().drop( tableSource );
        }
    }

    /**
     * Adds a join condition; a join between the two tables is created if there is none.
     * @param sourceAlias the alias of the source table
     * @param sourceColumn the column of the source
     * @param targetAlias the alias of the target table
     * @param targetColumn the column of the target
     * @param joinType the join type, e.g. 0 inner join
     * @param linkType the link type of the condition, e.g. 0 equal
     * @return the join
     * @throws ReportException if a table or column does not exist
     */
    public Join addJoin( String sourceAlias, String sourceColumn, String targetAlias, String targetColumn, int joinType, int linkType ) throws ReportException
    {
        TableSource source = getTablesource( sourceAlias );
        TableSource target = getTablesource( targetAlias );
        DatabaseField sourceField = source.getDatabaseField( sourceColumn );
        DatabaseField targetField = target.getDatabaseField( targetColumn );
        if( sourceField == null || targetField == null )
        {
            throw new ReportException( "There is no column " + ( sourceField == null ? sourceColumn : targetColumn ) + ".", 0 );
        }
        return addJoin( source, sourceField, target, targetField, joinType, linkType );
    }

    /**
     * Adds a join condition; a join between the two tables is created if there is none.
     * @param source the source table
     * @param sourceField the column of the source
     * @param target the target table
     * @param targetField the column of the target
     * @param joinType the join type, e.g. 0 inner join
     * @param linkType the link type of the condition, e.g. 0 equal
     * @return the join
     */
    public Join addJoin( TableSource source, DatabaseField sourceField, TableSource target, DatabaseField targetField, int joinType, int linkType )
    {
        Join join = null;
        for( Join j : joins )
        {
            if( j.getSourceTableSource() == source && j.getTargetTableSource() == target )
            {
                join = j;
            }
        }
        if( join == null )
        {
            join = new Join( source, target, joinType );
            joins.add( join );
        }
        join.sourceFields.add( sourceField );
        join.targetFields.add( targetField );
        join.linkTypes.add( Integer.valueOf( linkType ) );
        return join;
    }

    /**
     * Removes a join condition; a join without conditions is removed.
     * @param source the source table
     * @param sourceField the column of the source
     * @param target the target table
     * @param targetField the column of the target
     */
    public void removeJoin( TableSource source, DatabaseField sourceField, TableSource target, DatabaseField targetField )
    {
        for( Join join : new ArrayList<>( joins ) )
        {
            if( join.getSourceTableSource() == source && join.getTargetTableSource() == target )
            {
                for( int i = 0; i < join.sourceFields.size(); i++ )
                {
                    if( join.sourceFields.get( i ) == sourceField && join.targetFields.get( i ) == targetField )
                    {
                        join.sourceFields.remove( i );
                        join.targetFields.remove( i );
                        join.linkTypes.remove( i );
                        break;
                    }
                }
                if( join.getConditionCount() == 0 )
                {
                    joins.remove( join );
                }
            }
        }
    }

    /**
     * Returns the joins.
     * @return the joins
     */
    public Vector<Join> getJoinsEntries()
    {
        return new Vector<>( joins );
    }

    /**
     * Removes the joins of a table source.
     * @param tableSource the table source
     */
    void removeJoins( TableSource tableSource )
    {
        joins.removeIf( join -> join.getSourceTableSource() == tableSource || join.getTargetTableSource() == tableSource );
    }
}
