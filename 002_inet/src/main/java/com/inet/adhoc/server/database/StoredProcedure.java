package com.inet.adhoc.server.database;

import com.inet.adhoc.base.model.QualifiedName;
import com.inet.adhoc.base.model.QueryParameter;
import com.inet.report.BaseUtils;
import com.inet.report.DatabaseSAPDB;
import com.inet.report.Datasource;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.TableSource;
import com.inet.report.database.ColumnInfo;
import com.inet.report.database.DataFactory;
import com.inet.report.i18n.ReportErrorCode;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * A table or stored procedure of a data source together with its parameters.
 */
public class StoredProcedure {

  /**
   * Supplies the connection, data factory and configuration name.
   */
  private Datasource datasource;
  /**
   * Raw type code; 11, 20 and 21 count as stored procedures, and 1 is treated as a system table
   * when the table list is read.
   */
  private int type;
  /**
   * Built once in the constructor; the catalog part is null unless catalogs apply, and the schema
   * is null when it was ".".
   */
  private QualifiedName identifier;
  /**
   * Null means not loaded yet or the last load failed; an empty list means loaded with no
   * parameters.
   */
  private ArrayList<QueryParameter> parameters;

  /**
   * Constructor defines the database datasource, stored proc name, type, and schema identifier.
   * 
   * @param datasource the data source object
   * @param category the category (or catalog) name
   * @param schema the schema (or owner) name
   * @param name the stored procedure name
   * @param type the stored procedure type
   * @param appliesToCategories indicates if the category (catalog) identifier is relevant
   */
  public StoredProcedure( Datasource datasource, String category, String schema, String name, int type, boolean appliesToCategories ) {
    this.datasource = datasource;
    this.type = type;
    // Data sources without catalogs must not carry a catalog in the qualified name.
    if (!appliesToCategories) {
      category = null;
    }
    // A schema of "." is taken as no schema.
    if( ".".equals( schema ) ) {
      schema = null;
    }
    this.identifier = new QualifiedName( category, schema, name );
  }

  /**
   * @return the type of the table or stored procedure
   */
  public int getType() {
    return this.type;
  }

  /**
   * @return the name of configuration of Data source associated with this connection
   */
  public String getConfigurationName() {
    return this.datasource.getDataSourceConfigurationName();
  }

  /**
   * @return a fully qualified identifier
   */
  public QualifiedName getIdentifier() {
    return this.identifier;
  }

  /**
   * @return always true
   */
  public boolean hasResultSet() {
    return true;
  }

  /**
   * @return true if the type is one of the stored procedure types
   */
  public boolean isProcedure() {
    // Only these three codes make the parameters be read from the database.
    return (type == 20 || type == 21 || type == 11);
  }

  /**
   * Loads the parameters of the stored procedure from the data source. Does nothing if they are already loaded.
   * 
   * @throws ReportException if the parameters can not be read
   */
  public synchronized void loadParameters2() throws ReportException {
    // Loaded once; later calls reuse the list until a failed load resets it to null.
    if( parameters != null ) {
      return;
    }
    // The list is set before the type check, so plain tables end up loaded with no parameters.
    parameters = new ArrayList<QueryParameter>();
    if( !isProcedure() ) {
      return;
    }
    DataFactory df = datasource.getDataFactory();
    // The connection is held open while the metadata is read and closed afterwards.
    try (Connection cn = datasource.getConnection()) {
      // Uses the embedded table representing the stored proc to get the metadata
      TableSource ts = datasource.createTableSource( identifier.getQualifiedName() );
      List<ColumnInfo> cols = df.getColumns( ts );
      // The temporary table source is removed before the columns are used, so the data source
      // keeps no extra table.
      datasource.removeTableSource( ts );
      for( int j = 0; j < cols.size(); j++ ) {
        ColumnInfo ci = cols.get( j );
        QueryParameter param = new QueryParameter();
        param.setColumnName( ci.getName() );
        param.setColumnType( ci.getColumnType() );
        // Column type 3 entries are left out of the list.
        if( param.getColumnType() == 3 ) {
          continue;
        }
        param.setDataType( ci.getDataType() );
        parameters.add( param );
      }
      // For SAP DB a RETURN_VALUE entry with column type 3 and data type -10 is appended;
      // getParameters never returns it.
      if( df instanceof com.inet.report.DatabaseSAPDB ) {
        QueryParameter param = new QueryParameter();
        param.setColumnName( "RETURN_VALUE" );
        param.setColumnType( 3 );
        param.setDataType( -10 );
        parameters.add( param );
      }
    } catch( Exception ex ) {
      // Reset so a later call tries the load again instead of seeing a half-filled list.
      parameters = null;
      if( BaseUtils.isWarning() ) {
        BaseUtils.warning( ex );
      }
      throw ReportExceptionFactory.createReportExceptionWithCause( ex, ReportErrorCode.errorReadingSPParams, identifier
          .getQualifiedName() );
    }
  }

  /**
   * Returns copies of the loaded parameters of the column types 1 and 2. The
   * <code>loadParameters2</code> method must have been called.
   * 
   * @return a list of parameter objects
   * @throws IllegalStateException if the parameter list has not been loaded
   */
  public List<QueryParameter> getParameters() {
    // Callers must run loadParameters2 first; a failed load also leads here.
    if( parameters == null ) {
      throw new IllegalStateException( "The parameter list is empty. Please execute loadParameters() first." );
    }
    List<QueryParameter> ret = new ArrayList<QueryParameter>();
    for( QueryParameter param : parameters ) {
      // Only column types 1 and 2 are returned; any other type is dropped.
      switch( param.getColumnType() ) {
        case 1:
        case 2:
          // parameters with the data type -10 are skipped
          if( param.getDataType() != -10 ) {
            // Copies are returned so callers can set values without changing the cached list.
            QueryParameter p = (QueryParameter)param.copyModel();
            ret.add( p );
          }
          break;
      }
    }
    return ret;
  }
}
