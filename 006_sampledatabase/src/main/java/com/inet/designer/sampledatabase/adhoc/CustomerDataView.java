/*
 * Base for the customer data views over the sample database. A subclass supplies the map of table
 * names to columns, and this class turns that map into table sources on the engine's first
 * datasource, bound to the "Sample Database" configuration. createDataView adds every column of
 * every table and joins Customers to Orders on CustomerID through addJoins. It then applies the
 * selection formula and returns a SimpleDataView of all available columns. get adds a default
 * table layout that shows each column whose key does not start with "@".
 */
package com.inet.designer.sampledatabase.adhoc;

import com.inet.error.ErrorCode;
import com.inet.report.DatabaseField;
import com.inet.report.DatabaseTables;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.TableSource;
import com.inet.report.adhoc.server.api.dataview.DataFilter;
import com.inet.report.adhoc.server.api.dataview.DataView;
import com.inet.report.adhoc.server.api.dataview.PersistenceTemplateDataViewDefaults;
import com.inet.report.adhoc.server.api.dataview.SimpleDataView;
import com.inet.report.adhoc.server.api.dataview.TemplateDataViewDefaults;
import com.inet.report.adhoc.server.api.renderer.RendererPropertyKey;
import com.inet.report.adhoc.server.api.renderer.table.TableColumnData;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A simple DataView.
 */
public abstract class CustomerDataView extends BaseSampleDataView {

  /**
   * Creates a new instance.
   *
   * @param columns the available columns
   */
  public CustomerDataView(Map<String, List<TemplateDataViewDefaults.Column>> columns) {
    // The map is stored on the base class, where both getAvailableColumns and createDataView read
    // it.
    super(columns);
  }

  /**
   * {@inheritDoc}
   */
  @Nonnull
  @Override
  public String getExtensionName() {
    return "Customer Purchase Frequency";
  }

  /**
   * {@inheritDoc}
   */
  @Nullable
  @Override
  public String getDescription() {
    return "A Customer Sample View";
  }

  /**
   * {@inheritDoc}
   */
  @Nonnull
  @Override
  public DataView createDataView(@Nonnull Engine engine, @Nullable DataFilter filter) {
    try {
      DataSourceConfiguration sampleDataSource = DataSourceConfigurationManager.getDataSource("Sample Database");
      // can only happen if the sample database does not exist
      if (sampleDataSource == null) {
        // A missing configuration stops the view before the engine is changed.
        throw new IllegalStateException();
      }

      DatabaseTables databaseTables = engine.getDatabaseTables();
      Datasource datasource = databaseTables.getDatasource(0);
      datasource.setDataSourceConfiguration(sampleDataSource);

      // create table with columns we are interested in
      for (Map.Entry<String, List<TemplateDataViewDefaults.Column>> tableSources : columns.entrySet()) {
        String tableName = tableSources.getKey();
        // This local list shadows the columns field; the loop itself walks the field's entries.
        List<TemplateDataViewDefaults.Column> columns = tableSources.getValue();
        TableSource table = datasource.createTableSource(tableName);
        for (TemplateDataViewDefaults.Column column : columns) {
          String alias = column.getKey();
          // strip the table prefix from the column key
          if (alias.startsWith(tableName + ".")) {
            // Example: "Customers.CustomerID" becomes "CustomerID" for the Customers table; keys
            // without the table prefix stay as they are.
            alias = alias.substring(tableName.length() + 1);
          }
          // Unlike the bowling view, keys starting with "@" are not skipped here, so every entry
          // becomes a table column.
          table.addColumn(alias, column.getDataType());
        }
      }

      // The join looks up table sources named Customers and Orders, so it has to run after the
      // loop that creates them, and the subclass's map is expected to contain both table names.
      addJoins(databaseTables, List.of(new PersistenceTemplateDataViewDefaults.Join("Customers",
                                                                                    "CustomerID",
                                                                                    "Orders",
                                                                                    "CustomerID")));

      setSelectionFormula(engine, filter);

      List<TemplateDataViewDefaults.Column> selectedColumns = getAvailableColumns().stream().map(c -> c).collect(Collectors.toList());
      // All available columns are exposed, copied into a new list.
      return new SimpleDataView(selectedColumns, engine);
    } catch (ReportException e) {
      throw (RuntimeException) ErrorCode.throwAny(e);
    }
  }

  /**
   * Adds joins to the tables.
   *
   * @param databaseTables the tables to be joined
   * @param joins the joins that should be made
   * @throws ReportException if a columns cant be added to a table or a table cant be fetched for the datasource
   */
  private void addJoins(@Nonnull DatabaseTables databaseTables, @Nonnull List<PersistenceTemplateDataViewDefaults.Join> joins) throws ReportException {
    // A null list adds no joins.
    if (joins != null) {
      for (PersistenceTemplateDataViewDefaults.Join join : joins) {
        TableSource tableSource = databaseTables.getTablesource(join.getFromTableAlias());
        DatabaseField databaseField = tableSource.getDatabaseField(join.getFromColumn());
        if (databaseField == null) {
          // A join column missing from the table source is added with data type 11 and then
          // fetched again, so addJoin receives the newly added field.
          tableSource.addColumn(join.getFromColumn(), 11);
          databaseField = tableSource.getDatabaseField(join.getFromColumn());
        }

        TableSource tableSource2 = databaseTables.getTablesource(join.getToTableAlias());
        DatabaseField databaseField2 = tableSource2.getDatabaseField(join.getToColumn());
        if (databaseField2 == null) {
          tableSource2.addColumn(join.getToColumn(), 11);
          databaseField2 = tableSource2.getDatabaseField(join.getToColumn());
        }

        // The join type and link type are passed on unchanged from the Join object.
        databaseTables.addJoin(tableSource,
                               databaseField,
                               tableSource2,
                               databaseField2,
                               join.getJoinType(),
                               join.getLinkType());
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <T> @Nullable T get(@Nonnull RendererPropertyKey<T> valueType) {
    // Only keys starting with "@" are left out of the default table; every other available column
    // keeps its order.
    if (valueType == TABLE_COLUMNS) {
      return valueType.cast(getAvailableColumns().stream()
                                                 .filter(k -> !k.getKey().startsWith("@"))
                                                 .map(v -> new TableColumnData(v.getKey()))
                                                 .toArray(TableColumnData[]::new));
    }

    // Other keys go to the base get, which returns null.
    return super.get(valueType);
  }
}
