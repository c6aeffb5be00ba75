/*
 * Implements VisualDbService by editing the datasources, table sources, joins and fields of one
 * report Engine in this process, so the visual query designer works on the same objects the report
 * will run with. The constructor saves into DataSourceConfigurationManager each datasource
 * configuration of the report tree that the manager did not know yet and remembers their names, so
 * that resetState removes exactly those again. Most edit methods call ensureEngine first and then
 * go through engine.getDatabaseTables(); datasource metadata comes from DatabaseTableBuilder and
 * DataSourceTableCache, with passwords looked up in the shared ValueAccessor. The change methods
 * apply edits to a TableSource first, refresh it through checkTableSourceModel, and undo the edits
 * if that refresh throws anything other than a MissedColumnException.
 */
package com.inet.adhoc.server.visualdb;

import com.inet.adhoc.base.i18n.ErrorKey;
import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.QualifiedName;
import com.inet.adhoc.base.model.JoinList;
import com.inet.adhoc.base.model.DataSource;
import com.inet.adhoc.base.model.Database2;
import com.inet.adhoc.base.model.JoinLink;
import com.inet.adhoc.base.model.TableJoin;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.model.QueryParameter;
import com.inet.adhoc.base.model.ValueAccessor;
import com.inet.adhoc.base.model.RefreshResult;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.server.AdhocUtils;
import com.inet.adhoc.server.database.DatabaseTableBuilder;
import com.inet.adhoc.server.database.DataSourceTableCache;
import com.inet.adhoc.server.database.ModelValidationException;
import com.inet.adhoc.server.database.StoredProcedure;
import com.inet.adhoc.server.handler.DatasourceHandler;
import com.inet.adhoc.server.handler.ReportModelConverter;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.lib.list.StringList;
import com.inet.report.BaseUtils;
import com.inet.report.DatabaseField;
import com.inet.report.DatabaseTables;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.Fields;
import com.inet.report.Join;
import com.inet.report.MissedColumnException;
import com.inet.report.PromptField;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.SQLField;
import com.inet.report.TableSource;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.database.DatabaseUtils;
import com.inet.report.formula.javafunctions.JavaFunctions;
import com.inet.report.formula.javafunctions.MethodProvider;
import com.inet.report.i18n.ReportErrorCode;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * This implementation of the VisualDbService interface searches, connects and queries database datasource with the
 * same technic used in the RDC/Engine. The interface methods are only implemented by calling the correct methods on
 * datasource classes via the engine object.
 *
 */
public class EngineDatasourceManager implements VisualDbService {

    /**
     * The report being edited; may be null, in which case each method that calls ensureEngine
     * throws IllegalStateException. Only the constructor assigns it.
     */
    private Engine engine;

    /**
     * Builds TableSource2 models, describes datasources, resolves fields and verifies connections;
     * one instance per manager.
     */
    private final DatabaseTableBuilder databaseManager;

    /**
     * Password store keyed by datasource name: convert(name) reads a password and store(password,
     * name) saves one. Never null, enforced by the constructor.
     */
    private final ValueAccessor passwordHolder;

    /**
     * Names of the configurations the constructor saved into DataSourceConfigurationManager; null
     * when no engine was given, which makes removeDatasourceConfigurations a no-op.
     */
    private List<String> createdConfigNames;

    /**
     * Permission read by saveDatasourceConfigurations (only when checkPermission is true) and by
     * checkNames to decide whether datasource configurations unknown to the server may be used.
     */
    private static final ConfigValue<Boolean> allowUnknownDatasource =
        new ConfigValue<>( ConfigKey.PERMISSION_ALLOW_UNKNOWN_DATASOURCE );
    /**
     * Configured formula expander class name, returned unchanged by getExpanderClasses.
     */
    private static final ConfigValue<String> formulaExpanderClass = new ConfigValue<>( ConfigKey.FORMULA_EXPANDER_CLASS );

    /**
     * New instance
     *
     * @param engine the user engine instance
     * @param passwordHolder the password holder
     */
    public EngineDatasourceManager( Engine engine, ValueAccessor passwordHolder ) {
        // The holder is dereferenced by almost every method, so it is rejected up front, while a
        // null engine is accepted and only fails later in ensureEngine.
        if( passwordHolder == null ) {
            throw new IllegalArgumentException( "Parameter 'passwordHolder' is null." );
        }
        this.databaseManager = new DatabaseTableBuilder();
        this.engine = engine;
        this.passwordHolder = passwordHolder;
        if( engine != null ) {

            // Registers the report's own configurations at once, so later lookups through
            // DataSourceConfigurationManager by name find them; resetState undoes this with the
            // same mode 4.
            createdConfigNames = collectConfigurationNames( engine );
        }
    }

    /**
     * @param engine that will be used to find configurations
     * @return list of names of the collected configurations within the engine and all subreports.
     */
    protected List<String> collectConfigurationNames( Engine engine ) {
        // Uses mode 4 without the permission check; because saveDatasourceConfigurations recurses
        // through this method, subreports are always saved this way whatever mode and flag the
        // top-level call used.
        return saveDatasourceConfigurations( engine, 4, false );
    }

    /**
     * @param engine that will be used to find configurations
     * @param mode the mode
     * @param checkPermission if true check reject unknown datasource with according permission
     * @return list of saved datasourceconfiguration names within the engine and all subreports.
     */
    protected List<String> saveDatasourceConfigurations( Engine engine, int mode, boolean checkPermission ) {
        // Result accumulates names from the engine and then from each subreport; a configuration
        // that already exists is neither saved nor listed.
        List<String> configNames = new ArrayList<>();

        // Any exception, including the access-denied ReportException thrown below, is logged and
        // swallowed; the names collected up to that point are still returned and the subreport
        // loop is skipped.
        try {
            Datasource db;
            DataSourceConfiguration dataSourceConfiguration;
            // The datasource count and list are re-read through getDatabaseTables() on each pass.
            for( int i = 0; i < engine.getDatabaseTables().getDatasourceCount(); i++ ) {
                db = engine.getDatabaseTables().getDatasource( i );
                dataSourceConfiguration = db.getDataSourceConfiguration();
                if( dataSourceConfiguration != null ) {
                    String configurationName = dataSourceConfiguration.getConfigurationName();
                    // Only configurations unknown to DataSourceConfigurationManager are saved, so
                    // an existing server configuration with the same name is not overwritten.
                    if( !DataSourceConfigurationManager.exists( configurationName ) ) {
                        // With checkPermission true and the permission off, the first unknown
                        // configuration stops the whole scan, and nothing after it is saved.
                        if( checkPermission && !allowUnknownDatasource.get()) {
                            throw ReportExceptionFactory.createReportException( ReportErrorCode.AccessDeniedUnknownDatasource,
                                configurationName );
                        }
                        // Saved before its name is added, so a save that throws leaves the name
                        // out of the list and out of later removal.
                        dataSourceConfiguration.save( mode );
                        configNames.add( configurationName );
                    }
                }
            }

            // Each subreport is handled by the overridable collectConfigurationNames, and the
            // names it returns are appended after those of the parent.
            for( int i = 0; i < engine.getSubReportCount(); i++ ) {
                configNames.addAll( collectConfigurationNames( engine.getSubReport( i ) ) );
            }

        } catch( Exception e ) {
            BaseUtils.error( e );
        }
        return configNames;
    }

    @Override
    public void resetState() {
        // Mode 4 matches the mode the constructor used when saving these configurations.
        removeDatasourceConfigurations( 4 );

    }

    /**
     * Remove all configurations that were created by this manager
     *
     * @param mode the mode
     */
    protected void removeDatasourceConfigurations( int mode ) {
        // Null means the manager was built without an engine and saved nothing.
        if( createdConfigNames == null ) {
            return;
        }

        // Removes by name, so a configuration of the same name that was registered elsewhere
        // meanwhile would be removed too.
        for( String configName : createdConfigNames ) {
            DataSourceConfigurationManager.removeDatasourceConfiguration( configName, mode );
        }
    }

    @Override
    public Engine createEngine( boolean autoClose ) {
        // autoClose is ignored and no new engine is built; the caller receives the shared engine,
        // or null.
        return engine;
    }

    @Override
    public Engine getEngine2() {
        return engine;
    }

    @Override
    public TableSource2 addColumn( TableSource2 column, List<TableSource2> columns )
        throws ReportException, ModelValidationException {
        ensureEngine();

        // Called before anything else so an overriding verifyDatasourceName can reject the
        // datasource before the engine is touched.
        verifyDatasourceName( column.getDataSource() );

        TableSource2 tablemodel = null;
        // Command sources (alias type) are created straight from their SQL; the engine reads the
        // columns from the command, and the model is rebuilt from the requested alias, SQL, prompt
        // quoting and parameters.
        if( column.isAliasType() ) {
            TableSource tableSource = engine.getDatabaseTables().getDatasource( column.getDataSource() )
                .createTableSourceCommand( column.getEffectiveAlias(), column.getSqlStatement(), column.isQuoteStringPrompts() );

            tablemodel = new TableSource2( column.getDataSource(), column.getEffectiveAlias(), column.getSqlStatement(), column.isQuoteStringPrompts() );
            tablemodel.setFields( ReportModelConverter.getTableColumns( tableSource ) );
            tablemodel.setParameters( column.getParameters() );
        } else {
            // For tables and procedures the model is first resolved against the datasource
            // metadata, with the other columns passed in, and its datasource name taken from the
            // resolved model may differ from the requested one.
            tablemodel = databaseManager.resolveTable( column, columns, passwordHolder, engine.getReportFile() );
            Datasource source = engine.getDatabaseTables().getDatasource( tablemodel.getDataSource() );
            TableSource table;
            // Without an alias the engine picks one; copying it back keeps the model's effective
            // alias equal to the engine's, which removeColumn and refreshTableSourceModel use to
            // find this table again.
            if( tablemodel.hasNoAlias() ) {
                table = source.createTableSource( tablemodel.getSourceName() );
                if( !tablemodel.getEffectiveAlias().equals( table.getAlias() ) ) {
                    tablemodel.setAlias( table.getAlias() );
                }
            } else {
                table = source.createTableSource( tablemodel.getSourceName(), tablemodel.getEffectiveAlias() );
            }

            // Each resolved field is registered on the new table source with its name, value type
            // and alias.
            for( ReportField c : tablemodel
                .getFields() ) {
                table.addColumn( c.getName(), c.getValueType(), c.getAlias() );
            }
            // Input parameters are applied last, after all columns exist on the table source.
            databaseManager.setInputParameters( tablemodel, table );
        }
        return tablemodel;
    }

    @Override
    public Database2 openDatasource( String datasourceName,
                                                boolean resolveFields )
        throws ReportException {
        ensureEngine();

        verifyDatasourceName( datasourceName );
        Datasource ds = engine.getDatabaseTables().getDatasource( datasourceName );
        // Remembered so the error path below only removes a datasource this call created and
        // leaves an existing one in the report.
        boolean created = ds == null;

        if( ds == null ) {
            // The new datasource takes the configuration registered under datasourceName.
            ds = engine.getDatabaseTables().createDatasource( datasourceName );
            DataSourceConfiguration dataSourceConfiguration = ds.getDataSourceConfiguration();

            // if a password is needed but none is stored, use the password from the holder
            boolean updateDbPassword = dataSourceConfiguration.isNeedPassword()
                && "".equals( dataSourceConfiguration.getPassword() );
            if( updateDbPassword ) {
                // The holder's password is used only when the configuration requires one and holds
                // the empty string; a non-empty stored password is kept.
                ds.setPassword( passwordHolder.convert( datasourceName ));
            }
        }

        try {
            // The driver display name is derived from the server-side configuration, not from the
            // engine datasource.
            String driver = databaseManager
                .getDriverDisplayName( DataSourceConfigurationManager.getDataSource( datasourceName ) );

            // describeQuery lists the tables of the datasource, resolving their fields only when
            // resolveFields is true.
            return databaseManager.describeQuery( new DataSource( datasourceName, driver ),
                passwordHolder.convert( datasourceName ), resolveFields, false, engine.getReportFile() );
        }
        catch( ReportException exception ) {
            // Only a datasource that was created by this call is removed.
            if( created ) {
                engine.getDatabaseTables().removeDatasource( ds );
            }
            throw exception;
        }
    }

    @Override
    public void updateTable( JoinList r )
        throws ReportException {
        ensureEngine();

        DatabaseTables dts = engine.getDatabaseTables();
        // The join vector is fetched once; the loop index walks it while joins are being removed.
        Vector<?> allJoins = dts.getJoinsEntries();
        Join join;
        for( int i = 0; i < allJoins.size(); i++ ) {
            join = (Join)allJoins.get( i );

            // Read before removing, and each of the count calls passes the source and target
            // fields at index 0.
            int count = join.getConditionCount();
            // Remove all joins from the model (in the next step each join that
            // will remain
            // from merge will be added again)
            for( int j = 0; j < count; j++ ) {
                dts.removeJoin( join.getSourceTableSource(), join.getConditionSourceFields()[0],
                    join.getTargetTableSource(), join.getConditionTargetFields()[0] );
            }
        }

        // all joins of the updated model will be added to the model
        if( r != null ) {
            // Each link of each TableJoin becomes one addJoin call, all sharing that TableJoin's
            // join type, with the link operation mapped to the report link type.
            for( TableJoin currentModFiler : r.getJoins() ) {
                for( JoinLink jc : currentModFiler.getLinks() ) {
                    ReportField sme = jc.getFirstField();
                    ReportField tme = jc.getSecondField();
                    // Tables are addressed by the table source names of the two fields, so those
                    // aliases must already exist in the engine.
                    engine.getDatabaseTables()
                        .addJoin( sme.getTableSourceName(), sme.getName(), tme.getTableSourceName(), tme.getName(),
                            ReportModelConverter.toReportJoinType( currentModFiler.getType() ),
                            ReportModelConverter.toReportLinkType( jc.getOperation() ) );
                }
            }
        }
    }

    @Override
    public TableSource2 findColumn( TableSource2 model )
        throws ReportException {
        ensureEngine();

        String ds = model.getDataSource();
        String alias = model.getEffectiveAlias();
        String sql = model.getSqlStatement();
        boolean prompts = model.isQuoteStringPrompts();

        DatabaseTables dts = this.engine.getDatabaseTables();
        Datasource src = dts.getDatasource( ds );

        // The alias serves as both name and alias of a temporary table source that is filled from
        // the SQL below.
        TableSource tmpTS = src.createTableSource( alias, alias );

        // The connection is held open for the refresh and closed by try-with-resources.
        try( Connection c = src.getConnection() ) {
            // just set the sql so the engine checks the SQL to get fieldnames
            tmpTS.setSql( sql );
            tmpTS.setQuoteStringPrompts( prompts );
            // refresh asks the engine to read the column names and types produced by the SQL set
            // above.
            tmpTS.refresh();

            // must reset Statement fields then.
            this.engine.setSF( null );
            // Change the aliases of the added columns
            this.engine.getFields().changeAllAliases( alias, src );

            // must only save the last table created
            for( int i = 0, cnt = src.getTableSourceCount(); i < cnt - 1; i++ ) {
                // Always removes the alias at index 0; for a count of three, two removals run and
                // one table source remains.
                dts.removeSqlSource( src.getAliasList()[0] );
            }

        } catch( SQLException ex ) {
            // On failure the temporary table source is removed again; an error while removing is
            // attached to the original exception rather than replacing it.
            try {
                src.removeTableSource( tmpTS );
            } catch( Throwable s ) {
                ex.addSuppressed( s );
            }
            // SQL errors reach the caller wrapped as ReportException.
            throw ReportExceptionFactory.createReportExceptionWithCause( ex );
        }catch( ReportException ex ) {
            try {
                src.removeTableSource( tmpTS );
            } catch( Throwable s ) {
                ex.addSuppressed( s );
            }
            throw ex;
        }

        TableSource2 checked = new TableSource2( ds, alias, sql, prompts );
        // The columns are read from the temporary table source after the refresh.
        checked.setFields( ReportModelConverter.getTableColumns( tmpTS ) );

        return checked;
    }

    @Override
    public String getSql( String datasourceName )
        throws ReportException {
        verifyDatasourceName( datasourceName );

        try {

            Datasource dataSource = this.engine.getDatabaseTables().getDatasource( datasourceName );

            // The password is looked up by configuration name and applied only when the holder
            // returns one.
            String pw = this.passwordHolder.convert( dataSource.getDataSourceConfigurationName() );
            if( pw != null ) {
                dataSource.setPassword( pw );
            }

            @SuppressWarnings( "unchecked" )
            List<String> sql = dataSource.getSql( true );

            // A datasource with no statements gives an empty string.
            if( sql.isEmpty() ) {
                return "";
            }

            // Two or more statements cannot be shown as one query, so the call fails with
            // NotOnlyTablesToSQL.
            if( sql.size() != 1 ) {
                throw ReportExceptionFactory.createReportException( ReportErrorCode.NotOnlyTablesToSQL );
            }

            return sql.get( 0 );
        } catch( SQLException e ) {
            throw ReportExceptionFactory.createReportExceptionWithCause( e );
        }
    }

    @Override
    public Database2 refreshDatasource( String datasourceName, boolean resolveFields )
        throws ReportException {
        verifyDatasourceName( datasourceName );

        // Evicting the cached entry for this datasource before describing it makes the result
        // reflect the database's current state.
        DataSourceTableCache.evict( datasourceName );

        String driver = databaseManager
            .getDriverDisplayName( DataSourceConfigurationManager.getDataSource( datasourceName ) );

        // Same description call as openDatasource, but the engine datasource is neither looked up
        // nor created.
        return databaseManager.describeQuery( new DataSource( datasourceName, driver ),
            passwordHolder.convert( datasourceName ), resolveFields, false, engine.getReportFile() );
    }

    @Override
    public void removeColumn( TableSource2 column ) throws ReportException {
        ensureEngine();

        DatabaseTables db = engine.getDatabaseTables();
        Datasource ds = db.getDatasource( column.getDataSource() );

        // The table is found by the effective alias, the same key addColumn set.
        TableSource table = ds.getTableSource( column.getEffectiveAlias() );

        // Removing the table source from its datasource also drops it from the report model.
        ds.removeTableSource( table );
    }

    @Override
    public void removeDatasource( String datasourceName )
        throws ReportException {
        ensureEngine();

        // The datasource is looked up by name and removed with its table sources.
        Datasource ds = engine.getDatabaseTables().getDatasource( datasourceName );
        this.engine.getDatabaseTables().removeDatasource( ds );
    }

    @Override
    public RefreshResult changeCommand( TableSource2 oldModel, TableSource2 model )
        throws ReportException {
        ensureEngine();

        String ds = model.getDataSource();
        String alias = model.getEffectiveAlias();
        String sql = model.getSqlStatement();
        boolean prompts = model.isQuoteStringPrompts();

        verifyDatasourceName( ds );

        // Only command table sources are changed here. Table and procedure sources go through
        // changeTableSource.
        if( !oldModel.isAliasType() ) {
            throw new IllegalArgumentException( "This function supports commands only" );
        }

        // The table source is found in the old datasource by the old alias.
        TableSource tableSource = this.engine.getDatabaseTables().getDatasource( oldModel.getDataSource() )
            .getTableSourceIfExist( oldModel.getEffectiveAlias() );
        if( tableSource == null ) {
            throw new IllegalStateException( "Tablesource " + oldModel.getEffectiveAlias() + " not found" );
        }

        // Each property is changed only when it differs, and the catch block below uses the same
        // comparisons to undo exactly those changes.
        if( !oldModel.getEffectiveAlias().equals( alias ) ) {
            // changeAliasReferences also renames the references to the table in the report.
            tableSource.changeAliasReferences( alias );
        }
        if( !sql.equals( oldModel.getSqlStatement() ) ) {
            tableSource.setSql( sql );
        }
        if( prompts != oldModel.isQuoteStringPrompts() ) {
            tableSource.setQuoteStringPrompts( prompts );
        }

        Datasource dataSource = this.engine.getDatabaseTables().getDatasource( ds );
        if( dataSource == null ) {
            throw new IllegalStateException( "Datasource " + ds + " not found" );
        }

        if( !oldModel.getDataSource().equals( ds ) ) {
            // Moving to another datasource relocates the existing table source instead of creating
            // a new one.
            tableSource.setLocation( null, dataSource );
        }

        // The result model uses the new datasource, alias, SQL and prompt setting, with the fields
        // and parameters of oldModel.
        model = new TableSource2( ds, alias, sql, prompts );
        model.setFields( oldModel.getFields() );
        model.setParameters( oldModel.getParameters() );

        try {
            // defaultOnParseError true: a failing refresh of a command is rethrown rather than
            // turned into an empty result.
            return checkTableSourceModel( model, true );

        } catch( ReportException e ) {
            // A MissedColumnException keeps the new settings so the caller can deal with the
            // missing columns; any other ReportException rolls the table source back to oldModel.
            if( !( e instanceof MissedColumnException ) ) {
                // Compares with the table source's current alias, so the rollback only runs when
                // the alias was actually changed above.
                if( !oldModel.getEffectiveAlias().equals( tableSource.getAlias() ) ) {
                    tableSource.changeAliasReferences( oldModel.getEffectiveAlias() );
                }
                if( !oldModel.getDataSource().equals( ds ) ) {
                    tableSource
                        .setLocation( null, this.engine.getDatabaseTables().getDatasource( oldModel.getDataSource() ) );
                }
                if( !sql.equals( oldModel.getSqlStatement() ) ) {
                    tableSource.setSql( oldModel.getSqlStatement() );
                }
                if( prompts != oldModel.isQuoteStringPrompts() ) {
                    tableSource.setQuoteStringPrompts( oldModel.isQuoteStringPrompts() );
                }
            }
            throw e;
        }
    }

    @Override
    public RefreshResult changeTableSource( TableSource2 oldModel, String ds, String alias, String databaseIdentifier,
                                                 List<QueryParameter> parameters )
        throws ReportException {
        ensureEngine();

        verifyDatasourceName( ds );

        // Command sources go through changeCommand; this method rejects them before changing
        // anything.
        if( oldModel.isAliasType() ) {
            throw new IllegalArgumentException( "This function don't supports commands" );
        }

        Datasource datasource = this.engine.getDatabaseTables().getDatasource( oldModel.getDataSource() );
        TableSource tableSource = datasource.getTableSourceIfExist( oldModel.getEffectiveAlias() );

        if( tableSource == null ) {
            throw new IllegalStateException( "Tablesource " + oldModel.getEffectiveAlias() + " not found" );
        }

        if( !oldModel.getEffectiveAlias().equals( alias ) ) {
            // The requested alias goes through DatabaseUtils.getTableAlias against the old
            // datasource, so the alias the engine applies can differ from the one given; the
            // model's alias is synced with it below.
            tableSource.changeAliasReferences( DatabaseUtils.getTableAlias( datasource, alias ) );
        }
        Datasource dataSource = this.engine.getDatabaseTables().getDatasource( ds );
        if( dataSource == null ) {
            throw new IllegalStateException( "Datasource " + ds + " not found" );
        }

        if( !oldModel.getDataSource().equals( ds ) ) {
            tableSource.setLocation( null, dataSource );
        }
        // The identifier is compared with the table source's current one, and only a different one
        // is set.
        if( !databaseIdentifier.equals( tableSource.getDatabaseIdentifier() ) ) {
            tableSource.setDatabaseIdentifierName( databaseIdentifier );
        }

        // The identifier is split into three parts, which become the three fields of
        // QualifiedName.
        String[] splittedDbIdentifier = AdhocUtils.splitDatabaseIdentifier( dataSource, databaseIdentifier );
        QualifiedName tableDbIdent = new QualifiedName(
            splittedDbIdentifier[0], splittedDbIdentifier[1], splittedDbIdentifier[2] );

        TableSource2 model = new TableSource2( oldModel.getType(), ds, tableDbIdent );
        model.setFields( oldModel.getFields() );
        // A null parameter list becomes an empty one so the model never holds null parameters.
        model.setParameters( parameters == null ? new ArrayList<QueryParameter>() : parameters );

        // Keeps the returned model's effective alias equal to the alias the engine actually
        // assigned.
        if( !tableSource.getAlias().equals( model.getEffectiveAlias() ) ) {
            model.setAlias( tableSource.getAlias() );
        }

        try {
            return checkTableSourceModel( model, true );
        } catch( ReportException e ) {
            // Same rule as changeCommand: a MissedColumnException keeps the changes, other
            // ReportExceptions restore oldModel's settings.
            if( !( e instanceof MissedColumnException ) ) {
                restoreTableSource( oldModel, tableSource, ds );
            }
            throw e;
        } catch( ModelValidationException e ) {
            restoreTableSource( oldModel, tableSource, ds );
            throw e;
        }
    }

    /**
     * Restores alias, location and database identifier of the table source from the old model.
     *
     * @param oldModel the model before the change
     * @param tableSource the changed table source
     * @param ds the name of the new datasource
     * @throws ReportException if restoring fails
     */
    private void restoreTableSource( TableSource2 oldModel, TableSource tableSource, String ds )
        throws ReportException {
        // Only alias, datasource and database identifier are restored; SQL, prompt quoting and
        // parameters are not handled here.
        if( !oldModel.getEffectiveAlias().equals( tableSource.getAlias() ) ) {
            tableSource.changeAliasReferences( oldModel.getEffectiveAlias() );
        }
        if( !oldModel.getDataSource().equals( ds ) ) {
            tableSource.setLocation( null, this.engine.getDatabaseTables().getDatasource( oldModel.getDataSource() ) );
        }
        // The old source name is compared with the table source's current identifier, so an
        // unchanged identifier is left alone.
        if( !oldModel.getSourceName().equals( tableSource.getDatabaseIdentifier() ) ) {
            tableSource.setDatabaseIdentifierName( oldModel.getSourceName() );
        }
    }

    @Override
    public Database2 mergeDatasources( DataSource from, DataSource into,
                                                  boolean mergeSubReportDatasources, boolean resolveFields )
        throws ReportException {
        ensureEngine();

        // Only the target's name is verified and described; from is used only to find datasources
        // by name.
        String name = into.getName();

        verifyDatasourceName( name );

        DataSourceConfiguration dataSource = DataSourceConfigurationManager
            .getDataSource( name );
        String driver = databaseManager.getDriverDisplayName( dataSource );
        // The target is described before anything is changed, so a failing description leaves the
        // engine untouched.
        Database2 ret = databaseManager.describeQuery( new DataSource( name, driver ),
            passwordHolder.convert( name ), resolveFields, false, engine.getReportFile() );

        // set from datasource
        this.engine.getDatabaseTables().getDatasource( from.getName() ).setDataSourceConfiguration( dataSource );

        // merge report tree: set datasource configuration
        if( mergeSubReportDatasources ) {
            Engine currentSub;
            // With subreport merging, the datasources of each subreport that match from get the
            // configuration; the other datasources of the subreport keep theirs.
            for( int i = 0; i < engine.getSubReportCount(); i++ ) {
                currentSub = engine.getSubReport( i );

                for( int k2 = 0; k2 < currentSub.getDatabaseTables().getDatasourceCount(); k2++ ) {
                    // apply the configuration to each datasource of the subreport that matches from
                    if( from.getName().equals( currentSub.getDatabaseTables().getDatasource( k2 ).getDataSourceConfigurationName() ) ) {
                        currentSub.getDatabaseTables().getDatasource( k2 ).setDataSourceConfiguration( dataSource );
                    }
                }

            }
        }

        return ret;
    }

    @Override
    public String[] listDatasourceNames()
        throws ReportException {
        ensureEngine();

        DatabaseTables dts = this.engine.getDatabaseTables();
        // list all datasources
        for( int i = 0; i < dts.getDatasourceCount(); i++ ) {
            Datasource currentDS = dts.getDatasource( i );
            // Each configuration name is passed through the verification hook before passwords are
            // applied.
            verifyDatasourceName( currentDS.getDataSourceConfigurationName() );
            //set the password to datasource
            String pw = this.passwordHolder.convert( currentDS.getDataSourceConfigurationName() );
            if( pw != null ) {
                currentDS.setPassword( pw );
            }
        }

        // list all table or view aliases or parameterized statements
        String[] tmp = this.engine.getDefaultSqlOfAllStatements( false );

        StringList names = new StringList();

        // Null entries are dropped; a null or empty array gives an empty result.
        if( ( tmp != null ) && ( tmp.length > 0 ) ) {
            for( String element : tmp ) {
                if( element != null ) {
                    names.addElement( element );
                }
            }
        }
        return names.toArray( new String[names.size()] );
    }

    @Override
    public JoinList getTable()
        throws ReportException {
        ensureEngine();

        JoinList modelFilter = new JoinList();

        DatabaseTables dts = engine.getDatabaseTables();

        for( int i = 0; i < dts.getDatasourceCount(); i++ ) { //datasources
            Datasource datasource = dts.getDatasource( i );
            for( int k = 0; k < datasource.getTableSourceCount(); k++ ) { //tables
                TableSource table = datasource.getTableSource( k );
                // A table source that carries SQL is a command, type 3; the others are typed
                // below.
                int tableSourceType = table.getSql() != null ? 3 : 0;
                String dataSourceName = datasource.getDataSourceConfigurationName();
                TableSource2 tableInfo = null;
                if( tableSourceType == 3 ) {
                    tableInfo = new TableSource2( dataSourceName, table.getAlias(), table.getSql(),
                        table.getQuoteStringPrompts() );
                } else {
                    List<PromptField> promptFields = table.getInputParameters();
                    List<QueryParameter> sqlParams = new ArrayList<>();
                    int type;
                    // A table source with input parameters is typed 2 and its prompt fields are
                    // copied as parameters with name and value type; without any, the type comes
                    // from getTableSourceType.
                    if( promptFields.size() > 0 ) {
                        type = 2;

                        QueryParameter cpy = null;
                        for( PromptField promptField : promptFields ) {
                            cpy = new QueryParameter();
                            cpy.setColumnName( promptField.getName() );
                            cpy.setDataType( promptField.getValueType() );
                            sqlParams.add( cpy );
                        }
                    } else {
                        type = getTableSourceType( table, dataSourceName );
                    }

                    //this is only a table or view return ident
                    String[] splittedDbIdentifier = AdhocUtils.splitDatabaseIdentifier( datasource,
                        table.getDatabaseIdentifier() );
                    QualifiedName tableDbIdent = new QualifiedName(
                        splittedDbIdentifier[0], splittedDbIdentifier[1], splittedDbIdentifier[2] );

                    tableInfo = new TableSource2( type, dataSourceName, tableDbIdent );
                    tableInfo.setParameters( sqlParams );
                }
                // The alias and the columns are set the same way for commands and tables.
                tableInfo.setAlias( table.getAlias() );
                tableInfo.setFields( ReportModelConverter.getTableColumns( table ) );
                modelFilter.addTableSource( tableInfo );
            }
        }
        // joins
        for( int i = 0; i < dts.getJoinsEntries().size(); i++ ) {
            Join cj = (Join)dts.getJoinsEntries().get( i );
            // Joins without conditions produce no TableJoin.
            if( cj.getConditionCount() == 0 ) {
                continue;
            }

            // create join model from the first condition
            TableJoin tmp = ReportModelConverter.toJoinCondition( cj, 0, null );
            // add it to main model
            modelFilter.addJoin( tmp );
            if( cj.getConditionCount() > 1 ) {
                // Further conditions are passed together with the TableJoin already built, so for
                // a join with three conditions, calls with indexes 1 and 2 follow the first.
                for( int x = 1; x < cj.getConditionCount(); x++ ) {
                    tmp = ReportModelConverter.toJoinCondition( cj, x, tmp );
                }
            }
        }
        return modelFilter;
    }

    /**
     * Determines the type of a table source, using the cached procedure information if required.
     *
     * @param table the table source
     * @param connectedDataSource the name of the datasource configuration
     * @return the type of the table source
     */
    private int getTableSourceType( TableSource table, String connectedDataSource ) {

        try {

            // A non-negative value from detectTableSourceType is final; a negative one falls back
            // to the cached metadata.
            int t = AdhocUtils.detectTableSourceType( table, true );
            if( t >= 0 ) {
                return t;
            }

            // An uncached datasource gives type 0 at once, so the cache is not filled here just to
            // type a table.
            if( !DataSourceTableCache.isCached( connectedDataSource ) ) {
                return 0;
            }
            DataSourceTableCache cache = DataSourceTableCache.getInstance( connectedDataSource,
                this.passwordHolder.convert( connectedDataSource ), engine.getReportFile() );

            if( cache == null ) {
                return 0;
            }

            // Type 0 also when the cache has no entry for the table's identifier.
            StoredProcedure dp = cache.getTable( table.getDatabaseIdentifier() );
            if( dp == null ) {
                return 0;
            }

            // map the procedure type of the cached metadata to a table source type
            switch( dp.getType() ) {
                // Cached type 10 gives 1; 11, 20 and 21 give 2; any other value gives 0.
                case 10:
                    return 1;
                case 11:
                case 20:
                case 21:
                    return 2;
                default:
                    return 0;
            }

        } catch( Exception e ) {
            BaseUtils.error( "Error by type checking of tablesource: " + table.getAlias() );
            BaseUtils.error( e );
            return 0;
        }

    }

    @Override
    public void checkPassword( String datasourceName )
        throws ReportException {
        // Checks the password already held for this datasource by opening a test connection.
        databaseManager.verifyConnection( this.passwordHolder.convert( datasourceName ), datasourceName );
    }

    @Override
    public void setPassword( String datasourceName, String password )
        throws ReportException {
        // The connection is verified before the password is stored, so a password that fails
        // verification is neither stored nor applied.
        databaseManager.verifyConnection( password, datasourceName );
        passwordHolder.store( password, datasourceName );
        // Without an engine the password is only kept in the holder.
        if( engine != null ) {
            updatePasswordInEngine( engine, datasourceName, password );
            // The engine is updated first, then each subreport from getSubReport.
            for( int i = 0; i < engine.getSubReportCount(); i++ ) {
                updatePasswordInEngine( engine.getSubReport( i ), datasourceName, password );
            }
        }
    }

    /**
     * Sets the password on all datasources of the engine that use the given configuration.
     *
     * @param engine the engine
     * @param datasourceName the name of the datasource configuration
     * @param password the password to set
     * @throws ReportException if setting the password fails
     */
    private void updatePasswordInEngine( Engine engine, String datasourceName, String password )
        throws ReportException {
        DatabaseTables dts = engine.getDatabaseTables();
        for( int i = 0; i < dts.getDatasourceCount(); i++ ) {
            Datasource currentDS = dts.getDatasource( i );
            // Only datasources whose configuration name equals datasourceName receive the
            // password.
            if( currentDS.getDataSourceConfigurationName().equals( datasourceName ) ) {
                currentDS.setPassword( password );
            }
        }
    }

    @Override
    public List<DataSource> listDatasources() {
        // Lists the datasources via DatasourceHandler.getDataSources(true).
        return DatasourceHandler.getDataSources( true ).getItems();
    }

    /**
     * Has no body here, so every call in this class passes; as a public, non-final method it can
     * be overridden to reject names, and each caller invokes it before touching that datasource.
     */
    public void verifyDatasourceName( String name )
        throws ReportException {
        // empty
    }

    @Override
    public boolean isReady() {
        // Always false for this implementation.
        return false;
    }

    @Override
    public SQLField addSqlField( String fieldName, String formula )
        throws ReportException {
        ensureEngine();
        // The SQL field is created in the engine's field list under the given name with the given
        // formula.
        return this.engine.getFields().addSQLField( fieldName, formula );
    }

    @Override
    public SQLField setSqlField( SQLField field, String sql )
        throws ReportException {
        ensureEngine();

        // A null field is returned unchanged without any change.
        if( field != null ) {
            field.setSQLExpression( sql );
        }
        return field;
    }

    private void ensureEngine() {
        if( engine == null ) {
            // The message is the key of ErrorKey.missingEngine.
            throw new IllegalStateException( ErrorKey.missingEngine.getKey() );
        }
    }

    @Override
    public Database2 enableDatasource( String datasourceName, boolean resolveFields )
        throws ReportException {
        // A datasource that is not cached gives null without verification or description.
        if( DataSourceTableCache.isCached( datasourceName ) ) {
            verifyDatasourceName( datasourceName );
            String driver = this.databaseManager
                .getDriverDisplayName( DataSourceConfigurationManager.getDataSource( datasourceName ) );

            return databaseManager.describeQuery( new DataSource( datasourceName, driver ),
                this.passwordHolder.convert( datasourceName ), resolveFields, false, engine.getReportFile() );
        }
        return null;
    }

    @Override
    public SQLField duplicateSqlField( SQLField field, String alias )
        throws ReportException {
        ensureEngine();

        // duplicate returns the copy under the new alias, cast back to SQLField.
        return (SQLField)field.duplicate( alias );
    }

    @Override
    public TableSource2 resolveColumn( TableSource2 column )
        throws ReportException, ModelValidationException,
        IllegalArgumentException {
        // Fields are resolved without checking them against the engine.
        return resolveTableSourceModel( column, false );
    }

    /**
     * Resolves the fields of a table source model. Procedures are resolved with their parameters.
     *
     * @param model the model to resolve
     * @param checkFields if true the fields are checked against the engine
     * @return the resolved model
     * @throws ReportException if resolving fails
     * @throws ModelValidationException if parameters are missing
     */
    public TableSource2 resolveTableSourceModel( TableSource2 model, boolean checkFields )
        throws ReportException, ModelValidationException {
        List<TableSource2> models;
        DataSourceTableCache cache = null;
        // Commands skip the cache lookup and go straight to field resolution below.
        if( !model.isAliasType() ) {
            String ds = model.getDataSource();

            verifyDatasourceName( ds );
            // getInstance is called with the datasource's password from the holder and the report
            // file.
            cache = DataSourceTableCache.getInstance( ds,
                this.passwordHolder.convert( ds ), engine.getReportFile() );
            StoredProcedure dp = cache.getTable( model.getSourceName() );
            //models a procedure
            if( dp != null ) {
                TableSource2 procModel = ReportModelConverter.toConnectionInfo( dp );
                procModel.setAlias( model.getEffectiveAlias() );
                procModel.setParameters( model.getParameters() );
                return databaseManager.resolveTable( procModel, new ArrayList<TableSource2>(), this.passwordHolder,
                    engine.getReportFile() );
            }

        }

        models = new ArrayList<>();
        models.add( model );
        // When checkFields is false, null is passed instead of the engine.
        List<ReportField> mes = databaseManager.getFieldsOfTables( models, this.passwordHolder,
            checkFields ? this.engine : null );
        // The resolved fields are set on the object returned by copy() and that object is
        // returned.
        model = model.copy();
        model.setFields( mes );

        return model;
    }

    @Override
    public void replaceColumns( List<ReportField[]> tokens )
        throws ReportException {
        ensureEngine();

        // Each entry is a pair: index 0 is the old field and index 1 the replacement, which may be
        // null.
        for( ReportField[] vmptm : tokens ) {
            DatabaseTables db = engine.getDatabaseTables();
            String name = vmptm[0].getQualifiedName();
            // Every join condition that uses the old field name on either side is removed.
            for( Join join : (Vector<Join>)db.getJoinsEntries() ) {
                for( int i = 0; i < join.getConditionCount(); i++ ) {
                    DatabaseField source = join.getConditionSourceFields()[i];
                    DatabaseField target = join.getConditionTargetFields()[i];

                    if( name.equals( source.getName() ) || name.equals( target.getName() ) ) {
                        db.removeJoin( source.getTableSource(), source, target.getTableSource(), target );
                    }
                }
            }

            Fields fields = engine.getFields();
            DatabaseField dbField = fields.getDatabaseField( name );

            // Renaming needs both a matching database field and a replacement; with a null
            // replacement only the joins are removed.
            if( dbField != null && vmptm[1] != null ) {
                dbField.rename( vmptm[1].getQualifiedName() );
                dbField.setColumnLabel( vmptm[1].getAlias() );
            }
        }
    }

    @Override
    public RefreshResult refreshTableSource( TableSource2 model ) throws ReportException {
        // defaultOnParseError false: every ReportException from the refresh becomes a result with
        // an error message.
        return checkTableSourceModel( model, false );
    }

    private RefreshResult checkTableSourceModel( TableSource2 model, boolean defaultOnParseError ) throws ReportException {
        RefreshResult mch = null;
        ValueObjectList<ReportField> ships = null;
        try {
            mch = refreshTableSourceModel( model );
        } catch( ReportException ex ) {
            // With defaultOnParseError true, a failing command or a table missing from the cache
            // is rethrown as a wrapped ReportException; otherwise the failure is reported in the
            // result.
            if( defaultOnParseError && ( model.isAliasType() || !existsTableSource( model ) ) ) {
                throw ReportExceptionFactory.createReportExceptionWithCause( ex );
            }
            // The used columns are collected before the model's fields are cleared, since the
            // collection reads them.
            ships = collectUsedColumns( model );

            model.setFields( new ArrayList<>() );
            // The result holds the emptied model, the used columns and the exception message.
            mch = new RefreshResult( model, ships, ex.getMessage() );
        }
        return mch;
    }

    /**
     * Collects the columns of the model that are used in the report and therefore can not be removed.
     *
     * @param model the table source model
     * @return the used columns
     * @throws ReportException if the datasource is not defined
     */
    private ValueObjectList<ReportField> collectUsedColumns( TableSource2 model )
        throws ReportException {
        ensureEngine();
        String ds = model.getDataSource();

        verifyDatasourceName( ds );

        Datasource datasource = this.engine.getDatabaseTables().getDatasource( ds );

        if( datasource == null ) {
            throw ReportExceptionFactory.createReportException( ReportErrorCode.dscNotDefined, ds );
        }

        List<ReportField> adbFieldList = new ArrayList<>();
        // The table source is looked up by the effective alias; each model field is asked whether
        // it can be removed.
        TableSource source = datasource.getTableSource( model.getEffectiveAlias() );
        for( int i = 0; i < model.getFields().size(); i++ ) {
            ReportField hme = model.getFields().get( i );

            try {
                source.canRemoveColumn( hme.getName() );
            } catch( ReportException e ) {
                // Only the DBFieldIsUsed error marks a column as used; other errors from
                // canRemoveColumn are ignored.
                if( e.getErrorCode() == ReportErrorCode.DBFieldIsUsed.getErrorCodeNumber() ) {
                    adbFieldList.add( hme.copy() );
                }
            }
        }

        return new ValueObjectList<>( adbFieldList );
    }

    /**
     * Collects the columns of the model that are reported as missing.
     *
     * @param m the exception with the missing column names
     * @param model the table source model
     * @return the missing columns
     */
    private ValueObjectList<ReportField> getMissingColumns( MissedColumnException m, TableSource2 model ) {
        List<String> columns = m.getColumns();
        List<ReportField> bFNames = new ArrayList<>();

        // Result order follows the exception's column list; only the first model field with a
        // matching name is copied, and names without a match are skipped.
        for( String column : columns ) {
            for( ReportField schemaBeanField : model.getFields() ) {
                if( schemaBeanField.getName().equals( column ) ) {
                    bFNames.add( schemaBeanField.copy() );
                    break;
                }
            }
        }

        return new ValueObjectList<>( bFNames );
    }

    private RefreshResult refreshTableSourceModel( TableSource2 model ) throws ReportException {
        ensureEngine();
        String ds = model.getDataSource();
        ValueObjectList<ReportField> ships = null;

        verifyDatasourceName( ds );

        Datasource datasource = this.engine.getDatabaseTables().getDatasource( ds );

        if( datasource == null ) {
            throw ReportExceptionFactory.createReportException( ReportErrorCode.dscNotDefined, ds );
        }

        // For a command outside the "Core" datasource, a ModelValidationException lists every
        // prompt field whose placeholder appears in the SQL. This happens when any of those
        // prompts has no matching parameter.
        if( model.getType() == 3
            && !"Core".equalsIgnoreCase( model.getDataSource() ) ) {

            List<PromptField> promptFieldsToSet = new ArrayList();
            Fields fields = this.engine.getFields();
            List<QueryParameter> sqlParams = model.getParameters();
            boolean outdatedPrameters = false;
            for( int index = 0; index < fields.getPromptFieldsCount(); index++ ) {
                PromptField promptField = fields.getPromptField( index );
                // Prompt usage is detected by a plain substring search for the placeholder in the
                // SQL text.
                if( model.getSqlStatement().contains( promptField.getPlaceholderName() ) ) {
                    promptFieldsToSet.add( promptField );
                    // the parameters are outdated if a used prompt field has no parameter
                    boolean found = false;
                    for( QueryParameter sqlParam : sqlParams ) {
                        if( sqlParam.getColumnName().equals( promptField.getName() ) ) {
                            found = true;
                            break;
                        }
                    }
                    if( !found ) {
                        outdatedPrameters = true;
                    }
                }
            }

            if( outdatedPrameters ) {
                List<QueryParameter> prompts = new ArrayList<>();
                for( PromptField promptField : promptFieldsToSet ) {
                    QueryParameter cpy = new QueryParameter();
                    cpy.setColumnName( promptField.getName() );
                    cpy.setDataType( promptField.getValueType() );
                    cpy.setColumnType( 1 );
                    prompts.add( cpy );
                }
                throw new ModelValidationException( prompts );
            }
        }

        // The connection stays open while the table source is refreshed and is closed afterwards.
        try (Connection c = datasource.getConnection()) {
            TableSource table = datasource.getTableSource( model.getEffectiveAlias() );

            // Parameters are applied before the refresh, which uses them.
            this.databaseManager.setInputParameters( model, table );
            try {
                table.refresh();
            } catch( MissedColumnException m ) {
                // Missing columns do not abort the refresh; they are returned with the rebuilt
                // model.
                ships = getMissingColumns( m, model );
            }

            TableSource2 ret = null;
            // Commands are rebuilt from the table source's SQL and columns; tables and procedures
            // through createTableInfo.
            if( model.isAliasType() ) {

                ret = new TableSource2(
                        datasource.getDataSourceConfigurationName(),
                    table.getAlias(), table.getSql(), table.getQuoteStringPrompts() );
                ret.setFields( ReportModelConverter.getTableColumns( table ) );
            } else {
                ret = this.databaseManager.createTableInfo( engine, table );
            }

            return new RefreshResult( ret, ships, null );

        } catch( SQLException ex ) {
            // Connection failures are reported with the errorConnecting code.
            throw ReportExceptionFactory.createReportExceptionWithCause( ex, ReportErrorCode.errorConnecting );
        }
    }

    private boolean existsTableSource( TableSource2 tsModel ) {

        String dataSourceName = tsModel.getDataSource();
        try {
            DataSourceTableCache dbm = DataSourceTableCache.getInstance( dataSourceName,
                this.passwordHolder.convert( dataSourceName ), engine.getReportFile() );

            // True when the cache holds an entry for the source name; a ReportException is logged
            // and counts as false.
            StoredProcedure proInfo = dbm.getTable( tsModel.getSourceName() );
            return proInfo != null;
        } catch( ReportException e ) {
            BaseUtils.error( e );
            return false;
        }
    }

    /**
     * {@inheritDoc}
     * The data sources of the engine are those of this process.
     */
    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public String getRootName() {
        // Root label taken from the message bundle under key "Local".
        return Messages.getMessage( "Local" );
    }

    @Override
    public List<String> checkNames( List<VisualDbService.NamedFlag> names ) {
        // The permission is read once for the whole list.
        boolean allow = allowUnknownDatasource.get();
        List<String> result = new ArrayList<>();
        for( VisualDbService.NamedFlag name : names ) {
            if( !DataSourceConfigurationManager.exists( name.getName() ) ) {
                // An unknown name passes only when its flag is set and unknown datasources are
                // allowed; for example, an unknown name with flag false is always reported.
                if( !name.isFlag() || !allow ) {
                    result.add( name.getName() );
                }
            }
        }
        return result;
    }

    @Override
    public String getExpanderClasses() {
        return formulaExpanderClass.get();
    }

    @Override
    public MethodProvider getFunctionProvider() throws ReportException {
        // A new default method provider is created on each call.
        return JavaFunctions.createDefaultMethodProvider();
    }

    @Override
    public String getSqlValidateMessage( String name, String ds )
        throws ReportException {
        // A throwaway empty engine gives a datasource for configuration ds without touching the
        // edited report.
        Engine e = RDC.createEmptyEngine( null );
        Datasource mdalDS = e.getDatabaseTables().createDatasource( ds );

        // The name is checked against the SQL syntax rules of that datasource's data factory.
        return mdalDS.getDataFactory().getSqlSyntax().getValidateMessage( name );
    }
}
