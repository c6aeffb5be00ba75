/*
 * Describes a predefined ad hoc data view over the bowlingResults table of the sample database. A
 * fixed column list names the player, the date, 21 split columns and ten derived frame scores. get
 * supplies default table, chart and crosstab layouts built from those column keys. createDataView
 * binds the engine's first datasource to the "Sample Database" configuration and registers the
 * real table columns. It then adds formula fields that compute each frame and the total, applies
 * the selection formula for the filter and wraps the engine in a SimpleDataView. The frame keys
 * start with "@" and exist only as those formula fields, so the layouts and the table setup treat
 * them apart from the split columns.
 */
package com.inet.designer.sampledatabase.adhoc;

import com.inet.error.ErrorCode;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.Fields;
import com.inet.report.ReportException;
import com.inet.report.TableSource;
import com.inet.report.adhoc.server.api.dataview.DataFilter;
import com.inet.report.adhoc.server.api.dataview.DataView;
import com.inet.report.adhoc.server.api.dataview.SimpleDataView;
import com.inet.report.adhoc.server.api.dataview.TemplateDataViewDefaults;
import com.inet.report.adhoc.server.api.renderer.AbstractFormatableColumn;
import com.inet.report.adhoc.server.api.renderer.DataField;
import com.inet.report.adhoc.server.api.renderer.GroupData;
import com.inet.report.adhoc.server.api.renderer.RendererPropertyKey;
import com.inet.report.adhoc.server.api.renderer.SortOrder;
import com.inet.report.adhoc.server.api.renderer.SummaryOperation;
import com.inet.report.adhoc.server.api.renderer.table.TableColumnData;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A simple DataView.
 */
public class BowlingDataView extends BaseSampleDataView {

  /**
   * Columns used in this sample
   */
  private static final Map<String, List<Column>> bowlingColumns =
      Map.of("bowlingResults", Stream.concat(Stream.concat(Stream.concat(Stream.of(new Column("bowlingResults.player",
                                                                                              "Player Name",
                                                                                              11),
                                                                                   new Column("bowlingResults.date",
                                                                                              "Date and Time",
                                                                                              15)),
                                                                           IntStream.rangeClosed(1, 10).boxed()
                                                                                    .flatMap(i -> Stream.of(new Column("bowlingResults.s"
                                                                                                                               + i
                                                                                                                               + "_1",
                                                                                                                               "Split "
                                                                                                                                   + i
                                                                                                                                   + "/1",
                                                                                                                               6),
                                                                                                            new Column("bowlingResults.s"
                                                                                                                               + i
                                                                                                                               + "_2",
                                                                                                                               "Split "
                                                                                                                                   + i
                                                                                                                                   + "/2",
                                                                                                                               6)))),
                                                            Stream.of(new Column("bowlingResults.s10_3", "Split 10/3",
                                                                                 6))),
                                            IntStream.rangeClosed(1, 10).boxed()
                                                     .flatMap(i -> Stream.of(new TemplateDataViewDefaults.Column("@frame"
                                                                                                                     + i
                                                                                                                     + "_score",
                                                                                                                 "Frame Score "
                                                                                                                     + i,
                                                                                                                 6)))).collect(Collectors.toList()));

  /**
   * Creates a new instance.
   */
  public BowlingDataView() {
    // Hands the shared static column map to the base class, so every instance exposes the same 33
    // columns: player and date, s1_1 to s10_2 (20), s10_3, and @frame1_score to @frame10_score.
    super(bowlingColumns);
  }

  /**
   * {@inheritDoc}
   */
  @Nonnull
  @Override
  public String getExtensionName() {
    // Fixed name under which this view is listed; it does not depend on the columns or the data.
    return "Player Frame Performance";
  }

  /**
   * {@inheritDoc}
   */
  @Nullable
  @Override
  public String getDescription() {
    return "A Bowling Sample View";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @SuppressWarnings("unchecked")
  public <T> @Nullable T get(@Nonnull RendererPropertyKey<T> valueType) {
    // Default table layout: of the 33 available columns, the ten "@" formula keys and the date are
    // dropped, leaving the player and the 21 split columns, each as a TableColumnData in list
    // order.
    if (valueType == TABLE_COLUMNS) {
      return valueType.cast(getAvailableColumns().stream()
                                                 .filter(k -> !k.getKey().startsWith("@")
                                                     && !"bowlingResults.date".equals(k.getKey()))
                                                 .map(v -> new TableColumnData(v.getKey()))
                                                 .toArray(TableColumnData[]::new));
    }
    // The date, dropped from the table columns above, is used here as the single ascending group
    // instead.
    if (valueType == TABLE_GROUPS) {
      return valueType.cast(new GroupData[]{ new GroupData("bowlingResults.date", SortOrder.ASCENDING) });
    }
    // Charts get one category per player, sorted ascending.
    if (valueType == CHART_CATEGORY) {
      return valueType.cast(new GroupData("bowlingResults.player", SortOrder.ASCENDING));
    }
    // Chart values are the 20 splits s1_1 through s10_2, each with the same SummaryOperation and
    // integer number format; s10_3 is not among them because the range only yields the _1 and _2
    // keys.
    if (valueType == CHART_DATA_FIELDS) {
      return valueType.cast(IntStream.rangeClosed(1, 10).boxed()
                                    .flatMap(i -> Stream.of(new DataField("bowlingResults.s" + i + "_1",
                                                                          new SummaryOperation(1, 0, null),
                                                                          AbstractFormatableColumn.ValueFormat.NUMBER_FORMAT_INTEGER),
                                                            new DataField("bowlingResults.s" + i + "_2",
                                                                          new SummaryOperation(1, 0, null),
                                                                          AbstractFormatableColumn.ValueFormat.NUMBER_FORMAT_INTEGER)))
                                    .toArray(DataField[]::new));
    }
    // Crosstab columns and rows (below) both use the first two frame scores, referring to the
    // formula fields by their "@" keys.
    if (valueType == CROSSTAB_COLUMNS) {
      return valueType.cast(new GroupData[]{ new GroupData("@frame1_score", SortOrder.ASCENDING),
                                             new GroupData("@frame2_score", SortOrder.ASCENDING), });
    }
    if (valueType == CROSSTAB_ROWS) {
      return valueType.cast(new GroupData[]{ new GroupData("@frame1_score", SortOrder.ASCENDING),
                                             new GroupData("@frame2_score", SortOrder.ASCENDING), });
    }
    // The crosstab cells summarize the same two frame-score formulas, left unformatted.
    if (valueType == CROSSTAB_DATA) {
      return valueType.cast(new DataField[]{ new DataField("@frame1_score",
                                                           new SummaryOperation(1, 0, null),
                                                           AbstractFormatableColumn.ValueFormat.UNFORMATTED),
                                             new DataField("@frame2_score",
                                                           new SummaryOperation(1, 0, null),
                                                           AbstractFormatableColumn.ValueFormat.UNFORMATTED), });
    }

    // Any other property key falls through to the base class, whose get returns null.
    return super.get(valueType);
  }

  /**
   * {@inheritDoc}
   */
  @Nonnull
  @Override
  public DataView createDataView(@Nonnull Engine engine, @Nullable DataFilter filter) {
    // A ReportException from the engine calls below is rethrown unchecked through
    // ErrorCode.throwAny at the end.
    try {
      DataSourceConfiguration sampleDataSource =
          DataSourceConfigurationManager.getDataSource("Sample Database");
      // Without the named configuration there is nothing to bind, so the view fails with
      // IllegalStateException before the engine is changed.
      if (sampleDataSource == null) {
        // can only happen if the sample database does not exist
        throw new IllegalStateException();
      }
      // Only the engine's first datasource is used; all table sources below are created on it.
      Datasource datasource = engine.getDatabaseTables().getDatasource(0);
      datasource.setDataSourceConfiguration(sampleDataSource);

      // create table with fields we are interested in
      for (Map.Entry<String, List<Column>> tableSources : bowlingColumns.entrySet()) {
        String tableName = tableSources.getKey();
        List<Column> columns = tableSources.getValue();
        // The map has the single key bowlingResults, so exactly one table source is created.
        TableSource table = datasource.createTableSource(tableName);
        for (Column column : columns) {
          String alias = column.getKey();
          // strip the table prefix from the column key
          if (alias.startsWith(tableName + ".")) {
            // Example: "bowlingResults.s3_1" loses the 15-character prefix "bowlingResults." and
            // becomes the column name "s3_1"; keys without that prefix are used unchanged.
            alias = alias.substring(tableName.length() + 1);
          }
          // the "@frame" keys are the formula fields added below, not columns of the table
          if (!alias.startsWith("@")) {
            // Each real column is added with the data type stored in its Column entry, 23 in all
            // (player, date and 21 splits).
            table.addColumn(alias, column.getDataType());
          }
        }
      }

      // Create formula fields to store custom calculations needed for the fields
      Fields fields = engine.getFields();
      // Frames 1 to 9 each sum two splits, e.g. frame4_score = {bowlingResults.s4_1} +
      // {bowlingResults.s4_2}; these names match the "@frameN_score" keys of the column list
      // without the "@".
      IntStream.rangeClosed(1, 9).forEach(i -> fields.addFormulaField("frame" + i + "_score",
                                                                        "{bowlingResults.s" + i + "_1} + " + "{bowlingResults.s" + i + "_2}",
                                                                        0));
      // Frame ten is the only one that adds the third split, s10_3.
      fields.addFormulaField("frame10_score",
                             "{bowlingResults.s10_1} + " + "{bowlingResults.s10_2} + " + "{bowlingResults.s10_3}",
                             0);

      // The total joins the ten frame references with " + ", giving {@frame1_score} + ... +
      // {@frame10_score}; it is not in the column map, so getAvailableColumns does not expose it.
      fields.addFormulaField("total_score",
                             IntStream.rangeClosed(1, 10)
                                      .mapToObj(i -> "{@frame" + i + "_score}")
                                      .collect(Collectors.joining(" + ")),
                             0);

      // The caller's filter, which may be null, is handed to the inherited setSelectionFormula
      // once tables and formulas are set up.
      setSelectionFormula(engine, filter);

      // The data view exposes a new list of all 33 available columns, including the formula keys,
      // which is wider than the TABLE_COLUMNS layout.
      List<Column> selectedColumns =
          getAvailableColumns().stream().map(c -> c).collect(Collectors.toList());
      return new SimpleDataView(selectedColumns, engine);
    } catch (ReportException e) {
      throw (RuntimeException) ErrorCode.throwAny(e);
    }
  }

}
