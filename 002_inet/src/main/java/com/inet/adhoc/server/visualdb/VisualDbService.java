package com.inet.adhoc.server.visualdb;

import com.inet.adhoc.base.model.Database2;
import com.inet.adhoc.base.model.DataSource;
import com.inet.adhoc.base.model.JoinList;
import com.inet.adhoc.base.model.QueryParameter;
import com.inet.adhoc.base.model.RefreshResult;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.server.database.ModelValidationException;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.SQLField;
import com.inet.report.formula.javafunctions.MethodProvider;

import java.util.List;

/**
 * A service that describes databases and builds the data part of a report.
 */
public interface VisualDbService
{

    /**
     * Open a datasource and create a database description.
     * 
     * @param tableId the id
     * @param open the open flag
     * @return the database description
     * @throws ReportException
     */
    Database2 openDatasource( String tableId, boolean open ) throws ReportException;

    /**
     * Remove a datasource by the given name.
     * 
     * @param datasourceName the name of the datasource
     * @throws ReportException
     */
    void removeDatasource( String datasourceName ) throws ReportException;

    /**
     * Refresh a datasource: read its database description anew, not from the cache.
     * 
     * @param datasourceName the name of the datasource
     * @param merge the merge flag
     * @return the database description
     * @throws ReportException
     */
    Database2 refreshDatasource( String datasourceName, boolean merge ) throws ReportException;

    /**
     * Merge the data of two DataSource objects.
     * 
     * @param base1 the first datasource
     * @param base2 the second data source
     * @param append1 the first flag
     * @param append2 the second flag
     * @return the merged database object
     * @throws ReportException
     */
    Database2 mergeDatasources( DataSource base1, DataSource base2, boolean append1, boolean append2 )
        throws ReportException;

    /**
     * List the names of the datasources.
     * 
     * @return the datasource names.
     */
    String[] listDatasourceNames() throws ReportException;

    /**
     * Get the SQL statement of the tables of a data source.
     * 
     * @param datasourceName the name of the data source
     * @return the SQL statement
     * @throws ReportException
     */
    String getSql( String datasourceName ) throws ReportException;

    /**
     * Find the column information for the TableSource2 element.
     * 
     * @param tableSource2 the table source
     * @return the column information for the given TableSource2 element.
     * @throws ReportException
     */
    TableSource2 findColumn( TableSource2 tableSource2 ) throws ReportException;

    /**
     * Add a new column.
     * 
     * @param column the column to add.
     * @param columns list of existing columns.
     * @return the resulting column.
     * @throws ReportException
     * @throws ModelValidationException
     */

    TableSource2 addColumn( TableSource2 column, List<TableSource2> columns )
        throws ReportException, ModelValidationException;

    /**
     * Remove a column.
     * 
     * @param element the column to remove.
     * @throws ReportException
     */

    void removeColumn( TableSource2 element ) throws ReportException;

    /**
     * Change a command: give it the datasource, alias, SQL statement and prompt quoting of the new command.
     * 
     * @param oldCommand the command to change
     * @param newCommand the changed command
     * @return the refresh result
     * @throws ReportException
     */
    RefreshResult changeCommand( TableSource2 oldCommand, TableSource2 newCommand ) throws ReportException;

    /**
     * Change a table source that is not a command: move it to another datasource, give it another alias or database
     * identifier.
     * 
     * @param tableSource the table source to change
     * @param datasourceName the name of the datasource
     * @param alias the alias
     * @param databaseIdentifier the database identifier
     * @param parameters
     * @return the refresh result
     * @throws ReportException
     */
    RefreshResult changeTableSource( TableSource2 tableSource, String datasourceName, String alias, String databaseIdentifier, List<QueryParameter> parameters )
        throws ReportException;

    /**
     * Update the tables.
     * 
     * @param data list of connected tables
     * @throws ReportException
     */
    void updateTable( JoinList data ) throws ReportException;

    /**
     * Create a report Engine instance.
     * 
     * @param create the create flag
     * @return the report Engine.
     */
    Engine createEngine( boolean create );

    /**
     * Return the Engine instance of this service.
     * 
     * @return the Engine.
     */
    Engine getEngine2();

    /**
     * Get the current table structure.
     * 
     * @return the table structure.
     * @throws ReportException
     */
    JoinList getTable() throws ReportException;

    /**
     * Checks that the data source can be connected with the password that is kept for it.
     * 
     * @param datasourceName the name of the data source configuration.
     * @throws ReportException if the connection fails
     */
    void checkPassword( String datasourceName ) throws ReportException;

    /**
     * Sets the password of a data source, connects with it and keeps it.
     * 
     * @param datasourceName the name of the data source configuration
     * @param password the password
     * @throws ReportException if the connection fails
     */
    void setPassword( String datasourceName, String password ) throws ReportException;

    /**
     * List the available datasources.
     * 
     * @return the list of {@link DataSource} ojects
     * @throws ReportException
     */
    List<DataSource> listDatasources() throws ReportException;

    /**
     * Reset the state of the service.
     */
    void resetState();

    /**
     * Check if the service can be used.
     * 
     * @return {@code true} if ready to use, false otherwise.
     */
    boolean isReady();

    /**
     * Adds a new {@link SQLField} to the engine.
     * 
     * @param fieldName the field name
     * @param statement the SQL statement of the field
     * @return the field
     * @throws ReportException
     */

    SQLField addSqlField( String fieldName, String statement ) throws ReportException;

    /**
     * Sets the SQL statement of a {@link SQLField}.
     * 
     * @param field the field.
     * @param statement the SQL statement.
     * @return the field
     * @throws ReportException
     */
    SQLField setSqlField( SQLField field, String statement ) throws ReportException;

    /**
     * Duplicates the given field under a new name.
     * 
     * @param field the source field
     * @param name the new name.
     * @return the copy.
     * @throws ReportException
     */
    SQLField duplicateSqlField( SQLField field, String name ) throws ReportException;

    /**
     * Enable a datasource whose database description is already cached.
     * 
     * @param datasourceName the name of the datasource
     * @param resolveFields whether the fields are resolved
     * @return the database description, or null if it is not cached
     * @throws ReportException
     */
    Database2 enableDatasource( String datasourceName, boolean resolveFields ) throws ReportException;

    /**
     * Refresh the columns of the given table source from its data source.
     * 
     * @param tableSource the table source
     * @return the refresh result.
     * @throws ReportException
     */
    RefreshResult refreshTableSource( TableSource2 tableSource ) throws ReportException;

    /**
     * Replace columns. Each group holds a column and its replacement, which can be null; the joins on the column are
     * removed.
     * 
     * @param fieldGroups the groups of fields
     * @throws ReportException
     */
    void replaceColumns( List<ReportField[]> fieldGroups ) throws ReportException;

    /**
     * Check the names.
     * 
     * @param names
     * @throws ReportException
     */
    List<String> checkNames( List<NamedFlag> names ) throws ReportException;

    /**
     * Resolve a table source element.
     * 
     * @param tableSource the source.
     * @return the resolved source.
     * @throws ReportException
     * @throws ModelValidationException
     * @throws IllegalArgumentException
     */
    TableSource2 resolveColumn( TableSource2 tableSource )
        throws ReportException, ModelValidationException, IllegalArgumentException;

    /**
     * Get the formula expander classes that are set in the configuration.
     * 
     * @return the expander classes.
     * @throws ReportException
     */
    String getExpanderClasses() throws ReportException;

    /**
     * Get the root name.
     * 
     * @return the root name.
     */
    String getRootName();

    /**
     * Get access to the available functions.
     * 
     * @return the function provider.
     * @throws ReportException
     */
    MethodProvider getFunctionProvider() throws ReportException;

    /**
     * Validate a name against the SQL syntax of a data source.
     * 
     * @param name the name.
     * @param datasourceName the name of the data source
     * @return the message why the name is not valid, or null if it is valid.
     * @throws ReportException
     */
    String getSqlValidateMessage( String name, String datasourceName ) throws ReportException;

    /**
     * An object that can be used as a param for {@link VisualDbService#checkNames(java.util.List)}.
     */
    /**
     * Checks whether the data sources of this service belong to a remote report server.
     *
     * @return true, if the data sources are those of a remote server
     */
    boolean isRemote();

    public static class NamedFlag
    {
        private final String name;

        private final boolean flag;

        /**
         * Create a new instance.
         * 
         * @param name the name
         * @param flag the associated flag.
         */
        public NamedFlag( String name, boolean flag )
        {
            super();
            this.name = name;
            this.flag = flag;
        }

        /**
         * Get the name of the flagged object.
         * 
         * @return the name.
         */
        public String getName()
        {
            return name;
        }

        /**
         * Get the flag of the flagged object..
         * 
         * @return the flag.
         */
        public boolean isFlag()
        {
            return flag;
        }

        /**
         * hashCode is not overridden, so hash-based collections will not treat equal instances as
         * duplicates.
         */
        @Override
        public boolean equals( Object obj )
        {
            if( !( obj instanceof NamedFlag ) )
            {
                return false;
            }
            NamedFlag other = (NamedFlag)obj;
            if( other.flag != this.flag )
            {
                return false;
            }
            // Two instances are equal when their flags match and their names are both null or
            // equal.
            return other.name != null ? other.name.equals( name ) : name == null;
        }
    }

}
