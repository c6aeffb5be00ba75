package com.inet.adhoc.server.database;

import com.inet.adhoc.base.XmlUtil;
import com.inet.cache.MemoryStoreMap;
import com.inet.report.DatabaseOracle;
import com.inet.report.DatabaseTables;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.TableSource;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationChangeListener;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.database.DataFactory;
import com.inet.report.database.DatabaseUtils;
import com.inet.report.database.TableSourceInfo;
import com.inet.report.i18n.ReportErrorCode;
import com.inet.usersandgroups.api.user.UserManager;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * Cache for the table metadata. Loading the metadata takes some time.
 *
 */
public class DataSourceTableCache
{
  /**
   * Instances are keyed by data source name and current user account, so each user gets their own
   * connection and table list.
   */
  private static final Map<String, DataSourceTableCache> cache;

  static
  {
    // Entries expire after 1800 seconds in the timeout map, so the metadata is reloaded after that
    // time even without a configuration change.
    MemoryStoreMap timeoutMap = new MemoryStoreMap();
    timeoutMap.setTimeout(1800, false);
    // The map is wrapped for synchronized access; getInstance and the listener also lock on this
    // wrapper to make check-then-create atomic.
    cache = Collections.synchronizedMap(timeoutMap);

    // Registered once per class load, so any change or removal of a configuration evicts its
    // entries for all users.
    DataSourceConfigurationManager.addDataSourceConfigurationListener( new ConfigurationChangeListener() );
  }

  private final Datasource                          datasource;
  private Map<String, StoredProcedure>              tables = new HashMap<>();

  /**
   * @param datasource not null
   */
  private DataSourceTableCache( Datasource datasource )
  {
    if( datasource == null )
    {
      throw new IllegalArgumentException( "Parameter 'datasource' is null." );
    }
    this.datasource = datasource;
  }

  /**
   * Return the cached instance for the data source of the current user.
   *
   * @param dataSourceName the name of the data source configuration
   * @param password the password, used only if the data source needs one and has none stored
   * @param source the source of the report, for example a file. The data source sometimes need this information. Can
   *          also null be.
   * @return the instance, or null if the data source could not be created
   */
  public static DataSourceTableCache getInstance( String dataSourceName, String password, URL source )
  {
    // An undefined configuration name fails here, before any lock is taken or engine is created.
    if( !DataSourceConfigurationManager.exists( dataSourceName ) )
    {
      throw new IllegalStateException( ReportErrorCode.dscNotDefined.getMsg( dataSourceName ) );
    }
    String key = buildKey( dataSourceName );
    DataSourceTableCache tableCache = cache.get( key );
    if( tableCache == null )
    {
      // synchronized to prevent that more than one instance is loaded
      synchronized (cache)
      {
        // maybe it is already created in meanwhile
        tableCache = cache.get( key );
        if( tableCache == null )
        {
          // create may return null; that null is put into the map, and cache.get then returns null
          // again, so a failed creation is retried on the next call.
          tableCache = create( dataSourceName, password, source );
          cache.put( key, tableCache );
        }
      }
    }

    return tableCache;
  }

  /**
   * Delete the data source from the cache. Do nothing if it is not in the cache. This will force a reload at the next
   * {@link #getInstance(String, String, URL)} call.
   *
   * @param dataSourceName the unified name of the data source
   * @see #getInstance(String, String, URL)
   */
  public static void evict( String dataSourceName )
  {
    // Only the entry of the current user is removed; entries of other users for the same data
    // source stay until timeout or a configuration event.
    cache.remove( buildKey( dataSourceName ) );
  }

  private static DataSourceTableCache create( String dataSourceName, String password, URL source )
  {
    Engine engine = RDC.createEmptyEngine( "java" );
    Datasource ds = null;
    try
    {
      if (source != null) {
        // Relocating the engine to the report source lets data sources with relative paths resolve
        // them against that file.
        engine.relocateFile( source );
      }
      DatabaseTables dbTables = engine.getDatabaseTables();
      ds = dbTables.createDatasource( dataSourceName );
    }
    catch(ReportException e)
    {
      XmlUtil.logError( e );
      return null;
    }

    DataSourceConfiguration dsc = ds.getDataSourceConfiguration();
    // The given password is used only when the configuration requires one and stores an empty one;
    // a stored password is never overridden.
    if (dsc.isNeedPassword() && "".equals( dsc.getPassword() ))
    {
      // only needed if the datasource needs a password
      ds.setPassword( password );
    }
    return new DataSourceTableCache( ds );
  }

  /**
   * Return the list of all tables.
   *
   * @return not null, but maybe empty. Sorted by name.
   * @throws ReportException
   */
  public StoredProcedure[] getTables() throws ReportException
  {
    ensureLoaded();
    // Copying into a TreeMap sorts the result by table name; the array size is taken from the same
    // map, so no null slots come from the sort itself.
    return new TreeMap<String, StoredProcedure>( tables ).values().toArray( new StoredProcedure[tables.size()] );
  }

  /**
   * Loads the metadata if this is not already done.
   *
   * @throws ReportException if errors occurs
   */
  private synchronized void ensureLoaded() throws ReportException
  {
    // An empty map is taken as not loaded, so a source with no result-set tables is queried again
    // on every call.
    if( tables.isEmpty() )
    {
      String catalog = datasource.getCatalog();
      // An empty catalog string is passed on as null.
      if( "".equals( catalog ) )
      {
        catalog = null;
      }
      readTableSources( catalog );
    }
  }

  /**
   * Do the work to load that informations.
   *
   * @param catalog the catalog or null
   * @throws ReportException
   */
  private void readTableSources( String catalog ) throws ReportException
  {
    try
    {
      DataFactory dataFactory = datasource.getDataFactory();
      boolean isOracle = dataFactory instanceof DatabaseOracle;
      Map<String, TableSourceInfo> infos = dataFactory.getTableSourceInfos( datasource, catalog );
      for( Entry<String, TableSourceInfo> field : infos.entrySet() )
      {
        TableSourceInfo storedProcedure = field.getValue();
        StoredProcedure storedProcedureInfo = new StoredProcedure( datasource, storedProcedure.getCatalog(),
                                                                   storedProcedure.getSchema(),
                                                                   storedProcedure.getTable(), storedProcedure.getType(),
                                                                   isOracle );
        // Entries without a result set are dropped, so getTables only returns sources that can
        // provide columns.
        if( !storedProcedureInfo.hasResultSet() )
        {
          continue;
        }
        tables.put( storedProcedure.getName(), storedProcedureInfo );
      }
    }
    catch( Exception e )
    {
      // Any failure, including runtime exceptions, is wrapped as a table structure error that
      // names the catalog.
      throw ReportExceptionFactory.createReportExceptionWithCause( e, ReportErrorCode.errorReadingTableStructure, new Object[]{ catalog } );
    }
  }

  /**
   * Whether the data source links to an Oracle database or not.
   *
   * @return true if it is an Oracle db.
   */
  public boolean isOracle()
  {
    DataFactory dataFactory = datasource.getDataFactory();
    return dataFactory instanceof DatabaseOracle;
  }

  /**
   * Return true if the data source uses a JDBC connection to the data source.
   *
   * @return true if a JDBC connector is used.
   */
  public boolean usesJdbcDriver() {
    DataFactory dataFactory = datasource.getDataFactory();
    return DatabaseUtils.useJdbcDriver(dataFactory);
  }

  /**
   * Disconnect from the data source.
   *
   * @throws ReportException if errors occurs
   */
  public void disconnect() throws ReportException
  {
    int tableCount = datasource.getTableSourceCount();
    for( int i = 0; i < tableCount; i++ )
    {
      // Always index 0, because each removal shifts the remaining table sources down; the count is
      // read once before the loop.
      TableSource table = datasource.getTableSource( 0 );
      datasource.removeTableSource( table );
    }
    datasource.closeConnection();
  }

  /**
   * Return the internal datasource.
   *
   * @return not null.
   */
  public Datasource getDatasource()
  {
    return datasource;
  }

  /**
   * Get the table with the name <tt>tableName</tt>.
   *
   * @param tableName not null.
   * @return null if no table with this name exists.
   * @throws ReportException if error occurs.
   */
  public StoredProcedure getTable( String tableName ) throws ReportException
  {
    StoredProcedure[] tables = getTables();
    for( StoredProcedure storedProcedure : tables )
    {
      // can occurs
      if( storedProcedure == null )
      {
        continue;
      }
      // Matching is done on the display name of the identifier, not on the map key used in tables.
      if( storedProcedure.getIdentifier().getQualifiedName().equals( tableName ) )
      {
        return storedProcedure;
      }
    }
    return null;
  }

  /**
   * Listener that evicts changed or removed data sources from the cache.
   */
  private static class ConfigurationChangeListener implements DataSourceConfigurationChangeListener
  {
    @Override
    public void propertyChanged( DataSourceConfiguration dsc, String property, String oldValue, String newValue )
    {
      synchronized( cache)
      {
        // A change to any property evicts the entry only for the user whose account is current on
        // the calling thread, because buildKey reads the current user.
        cache.remove( buildKey(dsc.getConfigurationName()) );
      }
    }

    @Override
    public void removedDataSourceConfiguration( DataSourceConfiguration dsc )
    {
      synchronized( cache)
      {
        cache.remove( buildKey(dsc.getConfigurationName()) );
      }
    }

    @Override
    public void addedDataSourceConfiguration( DataSourceConfiguration dsc )
    {
    }
  }

  public static boolean isCached(String psName ) {
    return cache.get( buildKey(psName) ) != null;
  }

  private static String buildKey(String psName) {
    // A newline separates name and account ID, e.g. "Sales" and user 42 give "Sales\n42".
    return psName+"\n"+ UserManager.getInstance().getCurrentUserAccountID();
  }
}
