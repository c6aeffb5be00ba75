package com.inet.adhoc.server.database;

import com.inet.adhoc.base.model.DataSource;
import com.inet.adhoc.base.model.Database2;
import com.inet.adhoc.base.model.JoinList;
import com.inet.adhoc.base.model.QualifiedName;
import com.inet.adhoc.base.model.QueryParameter;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.TableJoin;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.base.model.ValueAccessor;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.server.ReportLoader;
import com.inet.adhoc.server.handler.DatasourceHandler;
import com.inet.adhoc.server.handler.RenderContext;
import com.inet.adhoc.server.handler.ReportModelConverter;
import com.inet.adhoc.server.handler.ReportState;
import com.inet.adhoc.server.handler.TableSourceHandler;
import com.inet.report.Database;
import com.inet.report.DatabaseTables;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.Fields;
import com.inet.report.PromptField;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.Section;
import com.inet.report.TableSource;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.config.datasource.widget.DriverStyleSheet;
import com.inet.report.config.datasource.widget.DriverStyleSheetFactory;
import com.inet.report.database.DataFactory;
import com.inet.report.database.DatabaseUtils;
import com.inet.report.i18n.ReportErrorCode;
import com.inet.report.util.EngineUtils;

import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * This class is the entry point for driver communication.
 */
public class DatabaseTableBuilder {

  /**
   * Schemas that describeQuery drops when system objects are excluded; the names are matched with
   * case.
   */
  private static final Set<String> SYSTEM_SCHEMAS = new HashSet<String>() {

    {
      add( "INFORMATION_SCHEMA" );
      add( "sys" );
    }

  };

  /**
   * Queries the table's columns out of the database.
   * 
   * @param tables the list of all report tables of which the fields should be found
   * @param session the user session
   * @param engine the Engine Object to provide data access layer
   * @return the table fields
   * @throws ReportException on connection problems or missing table source definitions
   */
  public List<ReportField> getFieldsOfTables( List<TableSource2> tables, ValueAccessor session, Engine engine )
                                                                                                              throws ReportException {
    // Session and tables are required; a null engine is replaced by a new empty one.
    if( session == null ) {
      throw new IllegalArgumentException( "Parameter 'session' is null." );
    }
    if( tables == null ) {
      throw new IllegalArgumentException( "Parameter 'tables' is null." );
    }

    List<ReportField> result = new ArrayList<ReportField>();
    if( engine == null ) {
      engine = RDC.createEmptyEngine( "java" );
    }
    // All tables share one DatabaseTables, so their data sources and table sources are reused
    // across the loop.
    DatabaseTables tt = engine.getDatabaseTables();
    for( TableSource2 table : tables ) {
      result.addAll( getFieldsOfTable( tt, table, session ) );
    }

    return result;
  }

  /**
   *
   * @param tables the table model
   * @param table the table
   * @param session the user session
   * @return a list of fields
   * @throws ReportException on report exception
   */
  public List<ReportField> getFieldsOfTable( DatabaseTables tables, TableSource2 table, ValueAccessor session )
                                                                                                               throws ReportException {
    List<ReportField> fields = new ArrayList<ReportField>();
    String datasourceName = table.getDataSource();

    // A data source is created only when missing, and the session password is applied only then
    // and only if it is not blank.
    Datasource ds = tables.getDatasource( datasourceName );
    if( ds == null ) {
      ds = tables.createDatasource( datasourceName );
      String pw = session.convert( datasourceName );
      if( pw != null && pw.trim().length() > 0 ) {
        ds.setPassword( pw );
      }
    }
    // The connection is opened for the column lookup and closed when the block ends.
    try (Connection cn = ds.getConnection()) {
      // An existing table source with the same alias is reused, and no new one is built.
      TableSource ts = ds.getTableSourceIfExist( table.getEffectiveAlias() );
      if( ts == null ) {
        if( !table.isAliasType() ) {
          if( table.hasNoAlias() ) {
            ts = ds.createTableSource( table.getSourceName() );
            // The engine may choose a different alias; it is copied back so the model matches the
            // table source.
            if( !table.getEffectiveAlias().equals( ts.getAlias() ) ) {
              table.setAlias( ts.getAlias() );
            }
          } else {
            ts = ds.createTableSource( table.getSourceName(), table.getEffectiveAlias() );
          }
          setInputParameters( table, ts );
        } else {
          // Alias-type tables are SQL commands, built from the statement and its prompt quoting.
          ts = ds.createTableSourceCommand( table.getEffectiveAlias(), table.getSqlStatement(), table.isQuoteStringPrompts() );
        }
      }
      // Commands are not refreshed; real tables and procedures reload their columns.
      if( !table.isAliasType() ) {
        ts.refresh();
      }
      fields.addAll( ReportModelConverter.getTableColumns( ts ) );
    } catch( SQLException ex ) {
      throw ReportExceptionFactory.createReportExceptionWithCause( ex, ReportErrorCode.errorConnecting );
    }
    return fields;
  }

  /**
   * Sets the input parameters for the table source.
   * 
   * @param table The table
   * @param ts The table source
   * @throws ReportException Problems with the prompt fields
   */
  public void setInputParameters( TableSource2 table, TableSource ts ) throws ReportException {
    // Commands get their values as engine prompt values by name; other tables get parallel name,
    // type and value arrays by index.
    List<QueryParameter> parameters = table.getParameters();
    if( parameters.size() > 0 ) {
      if( table.isAliasType() ) {
        for( QueryParameter param : parameters ) {
          EngineUtils.getEngine( ts.getDatasource() ).getPromptField( param.getColumnName() ).setPromptValue(
              param.getValue() );
        }
      } else {
        String[] names = new String[parameters.size()];
        int[] types = new int[parameters.size()];
        Object[] values = new Object[parameters.size()];
        for( int i = 0; i < parameters.size(); i++ ) {
          QueryParameter param = parameters.get( i );
          names[i] = param.getColumnName();
          types[i] = param.getDataType();
          values[i] = param.getValue();
        }
        ts.setInputParameter( names, types, values );
      }
    }
  }

  /**
   * Completes a selected table. For stored procedures the parameters are checked and an alias is assigned,
   * the fields of the table are read.
   * The parameter {@code sources} is the list of all tables available in the report.
   *
   * @param inputTable The selected table
   * @param sources The list of all table sources available
   * @param session The current session
   * @param cacheLocation the location of the table cache
   * @return A complete source table
   * @throws ReportException Problems for example with DB connections
   * @throws ModelValidationException if a parameter has no value
   */
  public TableSource2 resolveTable( TableSource2 inputTable, List<TableSource2> sources, ValueAccessor session,
      URL cacheLocation )
      throws ReportException, ModelValidationException {
    if( inputTable == null ) {
      throw new IllegalArgumentException( "Parameter 'table' is null." );
    }
    if( sources == null ) {
      throw new IllegalArgumentException( "Parameter 'sources' is null." );
    }
    if( session == null ) {
      throw new IllegalArgumentException( "Parameter 'session' is null." );
    }

    // Works on a copy so the caller's table is not changed.
    TableSource2 table = inputTable.copy();
    if( !table.isAliasType() ) {
      DataSourceTableCache tableTree = DataSourceTableCache.getInstance( table.getDataSource(), session.convert( table
          .getDataSource() ), cacheLocation );
      StoredProcedure proc = tableTree.getTable( table.getSourceName() );
      if( proc != null ) {
        proc.loadParameters2();
        if( !proc.hasResultSet() ) {
          throw ReportExceptionFactory.createReportException( ReportErrorCode.errorNoResultSet, proc.getIdentifier()
              .getQualifiedName() );
        }
        // The caller's values are used only when every one is set; otherwise the procedure's own
        // list is checked, which fails unless it has no entries.
        List<QueryParameter> parameters = inputTable.getParameters();
        if( !hasAllValues( parameters ) ) {
          parameters = proc.getParameters();
        }
        for( QueryParameter param : parameters ) {
          if( !param.isValueSet() ) {
            throw new ModelValidationException( parameters );
          }
        }
        // Only tables with an alias get it adjusted by the data factory.
        if( !table.hasNoAlias() ) {
          table.setAlias( DatabaseUtils.getTableAlias( tableTree.getDatasource(), table.getEffectiveAlias() ) );
        }
        table = copyTable( table, session );
      }

      // Runs for every non-command table, procedure or not, so the alias is unique among sources.
      assignAlias( tableTree, table, sources );
      // The table cache connection is released once the alias is assigned.
      tableTree.disconnect();
    } else {
      // Commands need no table cache; only their fields are read.
      table = copyTable( table, session );
    }
    return table;
  }

  /**
   * An empty list counts as not having all values.
   */
  private boolean hasAllValues( List<QueryParameter> parameters ) {
    if( parameters.isEmpty() ) {
      return false;
    }
    for( QueryParameter qp : parameters ) {
      if( !qp.isValueSet() ) {
        return false;
      }
    }
    return true;
  }

  /**
   * The fields are read on a fresh engine, and a copy gets them.
   */
  private TableSource2 copyTable( TableSource2 table, ValueAccessor session ) throws ReportException {
    TableSource2 result = table.copy();
    List<TableSource2> tables = new ArrayList<TableSource2>();
    tables.add( result );
    result.setFields( getFieldsOfTables( tables, session, null ) );
    return result;
  }

  /**
   * Shortens the alias to the database limit, then adds "_n" on a case-insensitive clash. With
   * limit 8, "ORDERS" in use becomes "ORDERS_1"; "ORDERLINE" becomes "ORDERL_1".
   */
  private void assignAlias( DataSourceTableCache tableCache, TableSource2 table, List<TableSource2> sources ) {
    int maxLength = Integer.MAX_VALUE;
    DataFactory df = tableCache.getDatasource().getDataFactory();
    if( df instanceof Database ) {
      maxLength = ((Database)df).getMaxAliasNameLength();
    }
    String aliasName = table.getEffectiveAlias();
    if( aliasName.length() > maxLength ) {
      aliasName = aliasName.substring( 0, maxLength );
    }
    if( isAliasUsed( aliasName, sources ) ) {
      int index = 0;
      // Leaves at least two characters free for the "_" and the first digit.
      if( aliasName.length() > maxLength - 2 ) {
        aliasName = aliasName.substring( 0, maxLength - 2 );
      }
      StringBuilder base = new StringBuilder( aliasName ).append( '_' );
      boolean conflict = true;
      while( conflict ) {
        index++;
        StringBuilder newAlias = new StringBuilder( base ).append( index );
        // Fails when the numbered alias no longer fits the limit.
        if( newAlias.length() > maxLength ) {
          throw new IllegalStateException( "Can not find the alias name for table: " + table.getSourceName() );
        }
        conflict = isAliasUsed( newAlias.toString(), sources );
      }
      // The base has not been changed by the loop, so appending the final index gives the alias
      // that was checked.
      table.setAlias( base.append( index ).toString() );
    } else if( !aliasName.equals( table.getEffectiveAlias() ) ) {
      table.setAlias( aliasName );
    }
  }

  private boolean isAliasUsed( String aliasName, List<TableSource2> sources ) {
    for( TableSource2 alias : sources ) {
      if( alias.getEffectiveAlias().equalsIgnoreCase( aliasName ) ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Reads the tables and stored procedures of a data source.
   *
   * @param dataSource the data source
   * @param password the password
   * @param excludeSystem defines whether system tables should be excluded
   * @param excludeProcedures defines whether stored procedures should be excluded
   * @param cachePath the location of the table cache
   * @return Database information such as the table names
   * @throws ReportException on connection problems
   */
  public Database2 describeQuery( DataSource dataSource, String password, boolean excludeSystem, boolean excludeProcedures,
      URL cachePath ) throws ReportException {

    String dsName = dataSource.getName();
    DataSourceTableCache tableTree = DataSourceTableCache.getInstance( dsName, password, cachePath );
    StoredProcedure[] tables = tableTree.getTables();
    List<TableSource2> tableList = new ArrayList<TableSource2>( tables.length );
    for( int i = 0; i < tables.length; i++ ) {
      StoredProcedure item = tables[i];
      // With excludeSystem, objects of type 1 or in a system schema are skipped.
      if( excludeSystem && (item.getType() == 1 //
          || SYSTEM_SCHEMAS.contains( item.getIdentifier().getSchema() )) ) {
        continue;
      }
      if( excludeProcedures && item.isProcedure() ) {
        continue;
      }
      tableList.add( ReportModelConverter.toConnectionInfo( item ) );
    }

    Database2 newData = new Database2( dsName );
    newData.setTableSources( tableList );
    newData.setOracle( tableTree.isOracle() );
    newData.setJdbc( tableTree.usesJdbcDriver() );
    newData.setSupportsCommands( tableTree.getDatasource().getDataFactory().supportsCommands() );
    newData.setUser( tableTree.getDatasource().getUsername() );
    return newData;
  }

  /**
   * Reads the fields of all tables of the report model.
   *
   * @param joins the report model
   * @param session the current session
   * @return the fields
   * @throws ReportException on error
   */
  public ValueObjectList<ReportField> getReportFields( JoinList joins, ValueAccessor session ) throws ReportException {

    List<ReportField> result = getFieldsOfTables( joins.getTableSources(), session, null );

    return new ValueObjectList<ReportField>( result );
  }

  /**
   * Builds a report from the data source and the table infos and runs its SQL statements without returning rows.
   *
   * @param accessor the report replace handling
   * @param databaseInfo the data source
   * @param joinInfo the UI representation of a report model
   * @throws ReportException if user connections are not defined correctly
   * @throws SQLException on database errors
   */
  public void prepareReport( ValueAccessor accessor, DataSource databaseInfo, JoinList joinInfo )
                                                                                                 throws ReportException,
                                                                                                 SQLException {
    // remove derived tables and commands from the join list and the table sources
    List<TableJoin> toRemoveJoins = new ArrayList<TableJoin>();
    // Each join looks up both of its tables by alias; every join must name tables present in the
    // list.
    for( TableJoin join : joinInfo.getJoins() ) {
      TableSource2 tableSource1 = joinInfo.findTableSourceByAlias( join.getFirstTableName() );
      TableSource2 tableSource2 = joinInfo.findTableSourceByAlias( join.getSecondTableName() );
      if( tableSource1.isDerived() || tableSource2.isDerived() || tableSource1.isAliasType()
          || tableSource2.isAliasType() ) {
        toRemoveJoins.add( join );
      }
    }
    List<TableSource2> toRemoveTables = new ArrayList<TableSource2>();
    for( TableSource2 table : joinInfo.getTableSources() ) {
      if( table.isDerived() || table.isAliasType() ) {
        toRemoveTables.add( table );
      }
    }
    // Joins and tables that are derived or are commands are removed from the caller's JoinList
    // itself.
    joinInfo.getJoins().removeAll( toRemoveJoins );
    joinInfo.getTableSources().removeAll( toRemoveTables );

    Engine engine = RDC.createEmptyEngine( "java" );
    ReportState state = new ReportState();
    state.setStage( ReportState.ReportStage.EmptyReport );
    DatasourceHandler datasourceHandler = new DatasourceHandler();
    RenderContext renderContext = new RenderContext();
    renderContext.setFormat( accessor );
    datasourceHandler.applyLabelProperties( engine, databaseInfo, state, renderContext );
    TableSourceHandler tableSourceHandler = new TableSourceHandler();
    tableSourceHandler.applyLabelProperties( engine, joinInfo, state, renderContext );
    DatabaseTables datatabaseTables = engine.getDatabaseTables();
    if( datatabaseTables != null ) {
      for( int i = 0; i < datatabaseTables.getDatasourceCount(); i++ ) {
        Datasource dataSource = datatabaseTables.getDatasource( i );
        // Passwords are set only where the accessor returns a value; other data sources keep
        // theirs.
        String password = accessor.convert( dataSource.getDataSourceConfigurationName() );
        if( password != null ) {
          dataSource.setPassword( password );
        }
      }
    }
    Section section = engine.getArea( "D" ).getSection( 0 );
    for( TableSource2 table : joinInfo.getTableSources() ) {
      // Only table types 0 and 1 add fields to the section.
      if( table.getType() != 0 && table.getType() != 1 ) {
        continue;
      }
      if( table.getFields() != null ) {
        for( ReportField rf : table.getFields() ) {
          // Fields with value types 14, -10 or -1 are not placed.
          if( rf.getValueType() != 14 && rf.getValueType() != -10 && rf.getValueType() != -1 ) {
            section.addFieldElement( ReportModelConverter.findField( engine, rf ), 0, 0, 0, 0 );
          }
        }
      }
    }
    // Only the first data source's connection is used for all statements.
    try (Connection con = engine.getDatabaseTables().getDatasource( 0 ).getConnection()) {
      if( con != null ) {
        // runs each statement with a where clause that returns no rows
        String[] sqls = engine.getDefaultSqlOfAllStatements( false );
        for( String sql : sqls ) {
          if( sql != null && sql.trim().length() > 0 ) {
            // Each statement is rewritten so it returns no rows; it is run only for its side
            // effects and errors.
            sql = DatabaseTables.changeWhereToNoRows( sql );
            DatabaseUtils.executeQuery( con.createStatement(), sql, null );
          }
        }
      }
    }
  }

  /**
   * This method verifies the connection to the database with a new password.
   * 
   * @param password The password for the ds.
   * @param ds The database connection object.
   * @throws ReportException If it is not possible to log in.
   */
  public void verifyConnection( String password, String ds ) throws ReportException {
    DataSourceConfiguration dsInfo = DataSourceConfigurationManager.getDataSource( ds );
    // Checked only when a password is needed and the stored one is empty; otherwise nothing is
    // done.
    if( dsInfo == null || !dsInfo.isNeedPassword() || !"".equals( dsInfo.getPassword() ) ) {
      return;
    }
    @SuppressWarnings("resource")
    Engine engine = RDC.createEmptyEngine( "java" );
    Datasource datasource = null;
    try {
      datasource = engine.getDatabaseTables().createDatasource( ds );
      datasource.setPassword( password );
    } catch( ReportException ex ) {
      // ignored
    }
    // Creation errors are ignored, and SQL errors while connecting are ignored too; only a
    // ReportException from connecting is thrown.
    if( datasource != null ) {
      try {
        Connection con = datasource.getConnection();
        if( con != null ) {
          con.close();
        }
      } catch( ReportException ex ) {
        throw ex;
      } catch( SQLException ex ) {
        // ignored
      }
    }
  }

  /**
   * Gets the ui displayname of the data source configuration.
   * 
   * @param dataSourceConfiguration the data source configuration
   * @return the localized name or class name
   */
  public String getDriverDisplayName( DataSourceConfiguration dataSourceConfiguration ) {
    // Returns an empty string for a null configuration; the class name is used when no style sheet
    // is found.
    String result = "";
    if( dataSourceConfiguration != null ) {
      DriverStyleSheet driverStyleSheet = DriverStyleSheetFactory.getInstance( Locale.getDefault() ).getDriverStylesheetByDataSourceConfiguration(
          dataSourceConfiguration );
      if( driverStyleSheet == null ) {
        result = dataSourceConfiguration.getDriverClassname();
      } else {
        result = driverStyleSheet.getDisplayName();
      }
    }
    return result;
  }

  /**
   * Creates the table info of a table source with its fields and prompt parameters.
   *
   * @param engine the engine with the prompt fields
   * @param tableSource the table source
   * @return the table info
   * @throws ReportException on connection problems
   */
  public TableSource2 createTableInfo( @SuppressWarnings("resource") Engine engine, TableSource tableSource ) throws ReportException {
    try {
      Datasource dataSource = tableSource.getDatasource();
      String[] names = ReportLoader.parseSourceName( dataSource, tableSource.getDatabaseIdentifier() );
      QualifiedName identifier = new QualifiedName( names[0], names[1], names[2] );
      int type = ReportLoader.getSourceType( tableSource, false );
      TableSource2 table = new TableSource2( type, dataSource.getDataSourceConfigurationName(), identifier );
      table.setAlias( tableSource.getAlias() );
      table.setFields( ReportModelConverter.getTableColumns( tableSource ) );
      List<QueryParameter> parameters = new ArrayList<>();
      Fields fields = engine.getFields();
      for( int i = 0; i < fields.getPromptFieldsCount(); i++ ) {
        PromptField promptField = fields.getPromptField( i );
        TableSource[] tableSources = promptField.getTableSources();
        // A prompt belongs to this table when its first table source is this same object; each
        // match becomes a column type 1 parameter, with its value only if one is set.
        if( tableSources != null && tableSources[0] == tableSource ) {
          QueryParameter qp = new QueryParameter();
          qp.setColumnName( promptField.getName() );
          qp.setColumnType( 1 );
          qp.setDataType( promptField.getValueType() );
          if( promptField.isValueSet() ) {
            qp.setValue( promptField.getValue() );
          }
          parameters.add( qp );
        }
      }
      table.setParameters( parameters );
      return table;
    } catch( SQLException ex ) {
      throw ReportExceptionFactory.createReportExceptionWithCause( ex, ReportErrorCode.errorConnecting );
    }
  }

}
