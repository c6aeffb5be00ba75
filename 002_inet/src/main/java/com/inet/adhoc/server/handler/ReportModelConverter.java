/*
 * Converts in both directions between report engine objects and integer codes on one side and ad
 * hoc model objects (ReportField, GroupingField, SummaryField2, SortField2, TableJoin, chart
 * types) on the other, using stateless static methods. Reading paths turn engine groups, fields,
 * summaries, sorts and joins into model objects through toFieldModel and the to* code mappers.
 * Writing paths (applyGroup, applySummaryField) look model fields up again with findField and
 * encode enums with the from* mappers. A periodic grouping also generates formula fields from
 * templates and adds them to the report's Fields under unique names. No public method rethrows a
 * ReportException, so callers may get null, a partial list or a partly updated object.
 */
package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.ChartModel;
import com.inet.adhoc.base.model.ChartModel.ChartType;
import com.inet.adhoc.base.model.ChartModel.DatasetState;
import com.inet.adhoc.base.model.GroupingField;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.SortField2;
import com.inet.adhoc.base.model.SummaryField2;
import com.inet.adhoc.base.model.SummaryField2.SummaryOperation;
import com.inet.adhoc.base.model.TableJoin;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.server.database.StoredProcedure;
import com.inet.report.Area;
import com.inet.report.BaseUtils;
import com.inet.report.Chart2;
import com.inet.report.DatabaseField;
import com.inet.report.Datasource;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Fields;
import com.inet.report.FormulaField;
import com.inet.report.Group;
import com.inet.report.Join;
import com.inet.report.ReportException;
import com.inet.report.SortField;
import com.inet.report.SummaryField;
import com.inet.report.TableSource;
import com.inet.report.chart.dataset.ForAllRecordsDataset;
import com.inet.report.chart.dataset.ForEachRecordDataset;
import com.inet.report.chart.dataset.OneGroupDataset;
import com.inet.report.chart.dataset.StandardDataset;
import com.inet.report.chart.dataset.TwoGroupsDataset;
import com.inet.report.chart.plot.BarStyle;
import com.inet.report.chart.plot.ChartPlot;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.PiePlot;
import com.inet.report.chart.plot.StandardPlot;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReportModelConverter {

    /**
     * Collects matching elements from every non-null area in index order. If the engine throws
     * partway, the exception is ignored and the elements gathered up to that point are returned.
     */
    public static <T extends Element> List<T> findElements(Engine report, Class<? extends T> clazz) {
        List<T> elements = new ArrayList<>();
        try {
            for (int i = 0; i < report.getAreaCount(); i++) {
                if (report.getArea(i) == null) {
                    continue;
                }
                elements.addAll(findElementsInArea(report.getArea(i), clazz));
            }
        } catch (ReportException e) {
        }
        return elements;
    }

    /**
     * The unchecked cast holds because an element is only added when its class is clazz or a
     * subclass of clazz, and clazz is itself a subtype of T.
     */
    @SuppressWarnings( "unchecked" )
    public static <T extends Element> List<T> findElementsInArea(Area area, Class<? extends T> clazz) {
        List<T> elements = new ArrayList<>();
        for (int j = 0; j < area.getSectionCount(); j++) {
            Element[] elementArray = area.getSection(j).getElements();
            for (int k = 0; k < elementArray.length; k++) {
                // Subclasses match as well, so asking for a base element class returns all of its
                // subtypes.
                if (elementArray[k].getClass() == clazz || clazz.isAssignableFrom(elementArray[k].getClass())) {
                    elements.add((T)elementArray[k]);
                }
            }
        }
        return elements;
    }

    /**
     * Codes 1 and 17 both read as Descending, and codes 2 and 5 both read as Original. Every other
     * value, including unknown ones, reads as Ascending. The round trip with fromSortOrder is
     * therefore lossy: 17 comes back as 1 and 2 comes back as 5.
     */
    public static GroupingField.SortOrder toSortOrder(int sort) {
        switch (sort) {
            case 1:
            case 17:
                return GroupingField.SortOrder.Descending;
            case 2:
            case 5:
                return GroupingField.SortOrder.Original;
            default:
                return GroupingField.SortOrder.Ascending;
        }
    }

    public static int fromSortOrder(GroupingField.SortOrder sortOrder) {
        if (sortOrder == null) {
            throw new IllegalArgumentException("Parameter 'sortOrder' is null");
        }

        // Writes 1 for Descending, 5 for Original and 0 for Ascending, and toSortOrder maps each
        // of these back to the same enum.
        int sort = 0;
        if (sortOrder == GroupingField.SortOrder.Descending) {
            sort = 1;
        } else if (sortOrder == GroupingField.SortOrder.Original) {
            sort = 5;
        } else if (sortOrder == GroupingField.SortOrder.Ascending) {
            sort = 0;
        } else {
            throw new IllegalArgumentException("Unknown sort order: " + sortOrder.name());
        }
        return sort;
    }

    /**
     * Codes 1 to 11 map one to one to the periods written by fromTimePeriod. Code 0, and any value
     * outside 1 to 11, reads as Day.
     */
    public static GroupingField.TimePeriod toTimePeriod(int sectionWillBePrinted) {
        switch (sectionWillBePrinted) {
            case 1:
                return GroupingField.TimePeriod.Week;
            case 2:
                return GroupingField.TimePeriod.TwoWeeks;
            case 3:
                return GroupingField.TimePeriod.HalfMonth;
            case 4:
                return GroupingField.TimePeriod.Month;
            case 5:
                return GroupingField.TimePeriod.Quarter;
            case 6:
                return GroupingField.TimePeriod.HalfYear;
            case 7:
                return GroupingField.TimePeriod.Year;
            case 8:
                return GroupingField.TimePeriod.Second;
            case 9:
                return GroupingField.TimePeriod.Minute;
            case 10:
                return GroupingField.TimePeriod.Hour;
            case 11:
                return GroupingField.TimePeriod.AmPm;
            default:
                return GroupingField.TimePeriod.Day;
        }
    }

    /**
     * This is the inverse of toTimePeriod, with Day written as 0. The same codes are later used as
     * keys by createPeriodicField and createPeriodicNameField.
     */
    public static int fromTimePeriod(GroupingField.TimePeriod adHocTime) {
        if (adHocTime == null) {
            throw new IllegalArgumentException("Parameter 'adHocTime' is null");
        }

        int result = 0;
        if (adHocTime == GroupingField.TimePeriod.Week) {
            result = 1;
        } else if (adHocTime == GroupingField.TimePeriod.TwoWeeks) {
            result = 2;
        } else if (adHocTime == GroupingField.TimePeriod.HalfMonth) {
            result = 3;
        } else if (adHocTime == GroupingField.TimePeriod.Month) {
            result = 4;
        } else if (adHocTime == GroupingField.TimePeriod.Quarter) {
            result = 5;
        } else if (adHocTime == GroupingField.TimePeriod.HalfYear) {
            result = 6;
        } else if (adHocTime == GroupingField.TimePeriod.Year) {
            result = 7;
        } else if (adHocTime == GroupingField.TimePeriod.Second) {
            result = 8;
        } else if (adHocTime == GroupingField.TimePeriod.Minute) {
            result = 9;
        } else if (adHocTime == GroupingField.TimePeriod.Hour) {
            result = 10;
        } else if (adHocTime == GroupingField.TimePeriod.AmPm) {
            result = 11;
        } else if (adHocTime == GroupingField.TimePeriod.Day) {
            result = 0;
        } else {
            throw new IllegalArgumentException("Unknown time period: " + adHocTime.name());
        }
        return result;
    }

    /**
     * Flattens the columns of every table source into one list, in datasource order and then table
     * order. A ReportException is ignored, so the list can stop partway.
     */
    public static ValueObjectList<ReportField> loadTableFields(Engine report) {
        List<ReportField> fields = new ArrayList<>();
        try {
            for (int i = 0; i < report.getDatabaseTables().getDatasourceCount(); i++) {
                Datasource ds = report.getDatabaseTables().getDatasource(i);
                // Datasources without a configuration, and datasources that DatasourceHandler
                // treats as layout datasources, add no columns.
                if (ds != null && ds.getDataSourceConfiguration() != null && !DatasourceHandler.isLayoutDatasource(ds)) {
                    for (int j = 0; j < ds.getTableSourceCount(); j++) {
                        TableSource src = ds.getTableSource(j);
                        if (src != null) {
                            fields.addAll(getTableColumns(src));
                        }
                    }
                }
            }
        } catch (ReportException e) {
        }
        return new ValueObjectList<>(fields);
    }

    public static List<ReportField> getTableColumns(TableSource source) {
        List<ReportField> fields = new ArrayList<>();
        for (int i = 0; i < source.getColumnCount(); i++) {
            String name = source.getColumnName(i);
            int type = source.getColumnType(i);
            // A non-negative type keeps only its low seven bits, so 130 becomes 2. A negative type
            // passes through unchanged.
            if (type >= 0) {
                type = type & 0x7F;
            }
            ReportField field = new ReportField(name, source.getAlias(), type);
            // The alias comes from the database field's column label, looked up by the same column
            // name.
            field.setAlias(source.getDatabaseField(name).getColumnLabel());
            fields.add(field);
        }
        return fields;
    }

    /**
     * Returns null when the group is null or has no field. Otherwise the field, sort order and
     * time period are each converted with the mappers in this class.
     */
    public static GroupingField toGroupModel(Group group) {
        GroupingField result = null;
        if (group != null && group.getField() != null) {
            Field field = group.getField();
            ReportField reportField = toFieldModel(field);
            result = new GroupingField(reportField);
            result.setSortOrder(toSortOrder(group.getSort()));
            result.setTimePeriod(toTimePeriod(group.getSectionWillBePrinted()));
        }
        return result;
    }

    /**
     * Field type 14 is handled as a database field (it is cast to DatabaseField). Types 13 and 17
     * become formula and SQL fields, and every other type becomes Other.
     */
    public static ReportField toFieldModel(Field field) throws IllegalArgumentException {
        ReportField reportField = null;
        int type = field.getValueType();
        if (field.getType() == 14) {
            String key = field.getName();
            String tblName = "";
            // The name is split at the first dot only: "Orders.Amount" gives table "Orders" and
            // column "Amount", and "a.b.c" gives table "a" and column "b.c".
            int idx = key.indexOf(".");
            if (idx > -1) {
                tblName = key.substring(0, idx);
                key = key.substring(idx + 1, key.length());
                reportField = new ReportField(key, tblName, type);
                reportField.setAlias(((DatabaseField)field).getColumnLabel());
            } else {
                // A type 14 field whose name has no dot cannot be split into table and column, so
                // it is rejected.
                throw new IllegalArgumentException("Unsupported field type: " + field.getType());
            }
        } else {
            ReportField.FieldType fieldType = null;
            if (field.getType() == 13) {
                fieldType = ReportField.FieldType.FormulaField;
            } else if (field.getType() == 17) {
                fieldType = ReportField.FieldType.SQLField;
            } else {
                fieldType = ReportField.FieldType.Other;
            }
            // For non-database fields the full name is kept and no table is set.
            reportField = new ReportField(field.getName(), fieldType, type);
        }

        return reportField;
    }

    /**
     * Uses the default JVM locale. The group is converted with toGroupModel, which can return null
     * when the engine group has no field.
     */
    public static SummaryField2 toSummaryModel(SummaryField reportField) {
        SummaryField2 field = new SummaryField2(toFieldModel(reportField.getField()), Locale.getDefault(), false);
        if (reportField.getField2nd() != null) {
            field.setSecondaryField(toFieldModel(reportField.getField2nd()));
        }
        if (reportField.getGroup() != null) {
            field.setGroup(toGroupModel(reportField.getGroup()));
        }
        // A negative nth is stored as 0. For example, -1 becomes 0 and 3 stays 3.
        field.setNth(reportField.getSummaryNth() < 0 ? 0 : reportField.getSummaryNth());
        field.setOperation(toSummaryOperation(reportField.getSummaryOperation()));
        field.setName(reportField.getName());
        return field;
    }

    /**
     * Codes 0 to 19 map to one operation each. Any other code, including the 20 written by
     * fromSummaryOperation, reads as NoSummaryOperation.
     */
    public static SummaryOperation toSummaryOperation(int operation) {
        SummaryOperation result = null;
        switch (operation) {
            case 0:
                result = SummaryOperation.Sum;
                break;
            case 1:
                result = SummaryOperation.Average;
                break;
            case 2:
                result = SummaryOperation.Variance;
                break;
            case 3:
                result = SummaryOperation.StdDeviation;
                break;
            case 4:
                result = SummaryOperation.Maximum;
                break;
            case 5:
                result = SummaryOperation.Minimum;
                break;
            case 6:
                result = SummaryOperation.Count;
                break;
            case 7:
                result = SummaryOperation.PopVariance;
                break;
            case 8:
                result = SummaryOperation.PopStdVariance;
                break;
            case 9:
                result = SummaryOperation.DistinctCount;
                break;
            case 10:
                result = SummaryOperation.Correlation;
                break;
            case 11:
                result = SummaryOperation.Covariance;
                break;
            case 12:
                result = SummaryOperation.WeightedAverage;
                break;
            case 13:
                result = SummaryOperation.Median;
                break;
            case 14:
                result = SummaryOperation.Percentile;
                break;
            case 15:
                result = SummaryOperation.NthLargest;
                break;
            case 16:
                result = SummaryOperation.NthSmallest;
                break;
            case 17:
                result = SummaryOperation.Mode;
                break;
            case 18:
                result = SummaryOperation.NthMostFrequent;
                break;
            case 19:
                result = SummaryOperation.Percentage;
                break;
            default:
                result = SummaryOperation.NoSummaryOperation;
                break;
        }
        return result;
    }

    public static int fromSummaryOperation(SummaryOperation summaryOperation) {
        if (summaryOperation == null) {
            throw new IllegalArgumentException("Parameter 'summaryOperation' is null");
        }

        int result = 0;
        if (summaryOperation == SummaryOperation.Sum) {
            result = 0;
        } else if (summaryOperation == SummaryOperation.Average) {
            result = 1;
        } else if (summaryOperation == SummaryOperation.Variance) {
            result = 2;
        } else if (summaryOperation == SummaryOperation.StdDeviation) {
            result = 3;
        } else if (summaryOperation == SummaryOperation.Maximum) {
            result = 4;
        } else if (summaryOperation == SummaryOperation.Minimum) {
            result = 5;
        } else if (summaryOperation == SummaryOperation.Count) {
            result = 6;
        } else if (summaryOperation == SummaryOperation.PopVariance) {
            result = 7;
        } else if (summaryOperation == SummaryOperation.PopStdVariance) {
            result = 8;
        } else if(summaryOperation == SummaryOperation.DistinctCount) {
            result = 9;
        } else if (summaryOperation == SummaryOperation.Correlation) {
            result = 10;
        } else if (summaryOperation == SummaryOperation.Covariance) {
            result = 11;
        } else if (summaryOperation == SummaryOperation.WeightedAverage) {
            result = 12;
        } else if (summaryOperation == SummaryOperation.Median) {
            result = 13;
        } else if (summaryOperation == SummaryOperation.Percentile) {
            result = 14;
        } else if (summaryOperation == SummaryOperation.NthLargest) {
            result = 15;
        } else if (summaryOperation == SummaryOperation.NthSmallest) {
            result = 16;
        } else if (summaryOperation == SummaryOperation.Mode) {
            result = 17;
        } else if (summaryOperation == SummaryOperation.NthMostFrequent) {
            result = 18;
        } else if (summaryOperation == SummaryOperation.Percentage) {
            result = 19;
        } else if (summaryOperation == SummaryOperation.NoSummaryOperation) {
            // NoSummaryOperation is written as 20. toSummaryOperation has no case for 20, so it
            // reaches that method's default and reads back as NoSummaryOperation.
            result = 20;
        } else {
            throw new IllegalArgumentException("Unknown summary operation: " + summaryOperation.name());
        }
        return result;
    }

    /**
     * The sort field shares the integer sort codes used by groups, so the same lossy mapping
     * applies, for example 17 reads as Descending.
     */
    public static SortField2 toSortModel(SortField sortedField) {
        ReportField field = toFieldModel(sortedField.getField());
        GroupingField.SortOrder order = toSortOrder(sortedField.getSort());
        return new SortField2(field, order);
    }

    /**
     * Procedure types 10 and 11 become 1, and 20 and 21 become 2. Any other type stays 0 and is
     * not rejected.
     */
    public static TableSource2 toConnectionInfo(StoredProcedure info) {
        int type = 0;
        switch (info.getType()) {
            case 10:
                type = 1;
                break;
            case 11:
                type = 1;
                break;
            case 20:
                type = 2;
                break;
            case 21:
                type = 2;
                break;
        }
        return new TableSource2(type, info.getConfigurationName(), info.getIdentifier());
    }

    /**
     * Returns the first page of the given type. Returns null when the list is null or has no page
     * of that type.
     */
    public static Page findPageByType(PageType type, List<Page> pages) {
        if (pages != null) {
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i).getType() == type) {
                    return pages.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Model join codes 0, 1, 2 and 3 become engine codes 21, 23, 22 and 24. Note that 1 and 2
     * cross over. Unknown codes throw.
     */
    public static int toReportJoinType(int joinType) {
        int intType = 21;
        switch (joinType) {
            case 0:
                intType = 21;
                break;
            case 1:
                intType = 23;
                break;
            case 2:
                intType = 22;
                break;
            case 3:
                intType = 24;
                break;
            default:
                throw new IllegalArgumentException("Unknown join type: " + joinType);
        }
        return intType;
    }

    /**
     * The engine link code is the model code plus one, for model codes 0 to 5 only. For example, 3
     * becomes 4.
     */
    public static int toReportLinkType(int linkType) {
        int reportLinkType = 1;
        switch (linkType) {
            case 0:
                reportLinkType = 1;
                break;
            case 1:
                reportLinkType = 2;
                break;
            case 2:
                reportLinkType = 3;
                break;
            case 3:
                reportLinkType = 4;
                break;
            case 4:
                reportLinkType = 5;
                break;
            case 5:
                reportLinkType = 6;
                break;
            default:
                throw new IllegalArgumentException("Unknown join link type: " + linkType);
        }
        return reportLinkType;
    }

    /**
     * This is the exact inverse of toReportJoinType: 21, 22, 23 and 24 become 0, 2, 1 and 3.
     */
    public static int fromReportJoinType(int reportJoinType) {
        int intType = 0;
        switch (reportJoinType) {
            case 21:
                intType = 0;
                break;
            case 22:
                intType = 2;
                break;
            case 23:
                intType = 1;
                break;
            case 24:
                intType = 3;
                break;
            default:
                throw new IllegalArgumentException("Unknown join type: " + reportJoinType);
        }
        return intType;
    }

    /**
     * This is the inverse of toReportLinkType: subtracts one for engine codes 1 to 6 and throws
     * for anything else.
     */
    public static int fromReportLinkType(int reportLinkType) {
        int linkType = 0;
        switch (reportLinkType) {
            case 1:
                linkType = 0;
                break;
            case 2:
                linkType = 1;
                break;
            case 3:
                linkType = 2;
                break;
            case 4:
                linkType = 3;
                break;
            case 5:
                linkType = 4;
                break;
            case 6:
                linkType = 5;
                break;
            default:
                throw new IllegalArgumentException("Unknown join link type: " + reportLinkType);
        }
        return linkType;
    }

    /**
     * Writes the model grouping onto an existing engine group and returns that same group. All
     * setters share one try block, so a ReportException skips the setters after the failing one
     * and is only logged. The periodic step still runs afterwards.
     */
    public static Group applyGroup(Engine report, Group group, GroupingField vo) {
        if (group == null) {
            throw new IllegalArgumentException("Parameter 'group' is null");
        }
        if (vo == null) {
            throw new IllegalArgumentException("Parameter 'vo' is null");
        }

        try {
            group.setField(ReportModelConverter.findField(report, vo.getField()));
            group.setSectionWillBePrinted(ReportModelConverter.fromTimePeriod(vo.getTimePeriod()));
            // Name customization, direction, hierarchy, specified order and summary order are
            // reset, so an edited group does not keep settings the model does not carry.
            // applyPeriodicGroup may later set customization back to 2.
            group.setCustomizeGroupNameField(0);
            group.setGroupDirectionFormula(null);
            group.setHierarchicalGrouping(false, null, 0);
            group.setSpecifiedOrder(null);
            group.setBySummaryOrder(null);
            group.setSort(ReportModelConverter.fromSortOrder(vo.getSortOrder()));
        } catch (ReportException e) {
            if (BaseUtils.isWarning()) {
                BaseUtils.warning(e);
            }
        }

        // Only a periodic interval on a field with value type 9, 15 or 10 gets a periodic formula.
        // Every other combination keeps the plain field set above.
        if (vo.getIntervalType().equals(GroupingField.IntervalType.Periodic)) {
            int type = vo.getField().getValueType();
            if (type == 9 || type == 15 || type == 10) {
                applyPeriodicGroup(report, group);
            }
        }

        return group;
    }

    /**
     * Reads the time period code and field that applyGroup has just set, so it must run after
     * those setters.
     */
    private static void applyPeriodicGroup(Engine report, Group group) {
        Field f = createPeriodicField(report, group.getSectionWillBePrinted(), group.getField());
        if (f != null) {
            // The name formula is built before setField replaces the group field, so both formulas
            // refer to the original field and not to the new period formula. A name formula exists
            // only for Month and Day.
            FormulaField nameField = createPeriodicNameField(report, group.getSectionWillBePrinted(), group.getField());
            group.setField(f);
            if (nameField != null) {
                group.setCustomizeGroupNameField(2);
                group.setGroupNameFormula(nameField);
            }
        }
    }

    /**
     * The type switch uses the codes written by fromTimePeriod, and {0} stands for the braced
     * field reference. Year (7), and any code not listed, produces no formula, and the method
     * returns null.
     */
    static Field createPeriodicField(Engine report, int type, Field field) {
        String formula = null;
        switch (type) {
            case 8: {
                formula = "Second({0})";
                break;
            }
            case 11: {
                formula = "IIF(hour({0})<12, 0, 12)";
                break;
            }
            case 9: {
                formula = "Minute({0})";
                break;
            }
            case 10: {
                formula = "Hour({0})";
                break;
            }
            case 4: {
                formula = "Month({0})";
                break;
            }
            case 0: {
                // Day (code 0) groups by the weekday number, not by the calendar date.
                formula = "Weekday({0})";
                break;
            }
            case 1: {
                formula = "datepart(\"ww\", {0})";
                break;
            }
            case 2: {
                // Two-week buckets start at odd week numbers: week 5 stays 5, and week 6 becomes
                // 5.
                formula = "local numbervar weekofyear := datepart(\"ww\",  {0} ); iif(weekofyear mod 2 = 1, weekofyear-0, weekofyear-1)";
                break;
            }
            case 3: {
                // Days 1 to 15 fall into bucket 1 and days 16 onward into bucket 16. For example,
                // the 20th gives 16.
                formula = "iif(Day({0}) < 16, 1, 16)";
                break;
            }
            case 5: {
                // Each month maps to the first month of its quarter: month 8 gives 7, and month 12
                // gives 10.
                formula = " if ( month( {0} ) in 1 to 3 ) Then 1 else if ( month( {0} ) in 4 to 6 ) Then 4 else if ( month( {0} ) in 7 to 9 ) Then 7 else 10";
                break;
            }
            case 6: {
                // January to June give 1 and July to December give 7, so May gives 1.
                formula = "iif(Month({0}) < 7, 1, 7)";
                break;
            }
        }
        if (formula != null) {
            return createFormulaField(report, field, formula, false);
        }
        return null;
    }

    /**
     * Only Month (4) and Day (0) have a display name formula. Every other code returns null, and
     * the group then keeps its name customization at 0.
     */
    static FormulaField createPeriodicNameField(Engine report, int type, Field field) {
        String formula = null;
        switch (type) {
            case 4: {
                formula = "MonthName(Month({0}))";
                break;
            }
            case 0: {
                formula = "WeekdayName(Weekday({0}))";
                break;
            }
        }
        if (formula != null) {
            return createFormulaField(report, field, formula, true);
        }
        return null;
    }

    /**
     * Returns null, after logging, if the engine throws while the field is added.
     */
    private static FormulaField createFormulaField(Engine report, Field field, String formula, boolean name) {
        try {
            String refName = "{" + field.getRefName() + "}";
            // MessageFormat puts the braced reference in place of every {0}. Any single quote in a
            // template would be treated as MessageFormat quoting, which is why the templates use
            // double quotes for literals.
            String parsedFormula = MessageFormat.format(formula, refName);

            String customName = "";
            int formulaType = 0;
            // Name formulas use formula type 3 and an empty name. Value formulas use type 0 with a
            // generated name.
            if (name) {
                formulaType = 3;
            } else {
                String fieldName = ((field instanceof DatabaseField) ? ((DatabaseField)field).getColumnLabel() : field.getName());
                String intervalName = com.inet.adhoc.base.i18n.Messages.getLocalizedMessage(report.getLocale(), "IntervalType.Periodic");
                // The name is the column label, or the field name for non-database fields,
                // followed by the localized periodic word in lower case and in parentheses.
                customName = MessageFormat.format("{0} ({1})", fieldName, intervalName.toLowerCase());
                customName = getUniqueFormulaName(report, customName);
            }
            return report.getFields().addFormulaField(customName, parsedFormula, formulaType);
        } catch (ReportException e) {
            if (BaseUtils.isWarning()) {
                BaseUtils.warning(e);
            }
        }
        return null;
    }

    /**
     * Returns the name unchanged if it is free. Otherwise it appends the first free number from 1
     * upward: with "A" and "A 1" taken, the result is "A 2".
     */
    private static String getUniqueFormulaName(Engine report, String name) throws ReportException {
        String key = name;
        if (report.getFields().getFormulaField(key) != null) {
            int i = 1;
            while (report.getFields().getFormulaField(key + " " + (i)) != null) {
                i++;
            }
            key += " " + i;
        }
        return key;
    }

    /**
     * Copies the model settings onto an existing engine summary. The primary field already on
     * reportField is not changed. The secondary field is replaced only when the model has one, so
     * an existing secondary field is kept when the model has none.
     */
    public static SummaryField applySummaryField(Engine report, SummaryField reportField, SummaryField2 vo)
    {
        if (vo.getSecondaryField() != null) {
            reportField.setField2nd(findField(report, vo.getSecondaryField()));
        }
        reportField.setName(vo.getName());
        // Running total and percentage display are always switched off, and the summary field type
        // is forced to 0, whatever the engine field held before.
        reportField.setRunningTotal(false);
        reportField.setSummaryNth(vo.getNth());
        reportField.setSummaryOperation(fromSummaryOperation(vo.getOperation()));
        reportField.setSummaryFieldType(0);
        reportField.setShowPercentVal(false);
        return reportField;
    }

    /**
     * Scans the ChartStyleMapping values in declaration order and returns the chart type of the
     * first entry whose style equals the given one. Returns null if no entry matches.
     */
    static ChartType toChartType(ChartStyle chartStyle) {
        if (chartStyle == null) {
            throw new IllegalArgumentException("Parameter 'style' is null.");
        }
        ChartType type = null;
        ChartStyleMapping[] values = ChartStyleMapping.values();
        for (int i = 0; i < values.length; i++) {
            ChartStyleMapping mapping = values[i];
            if (mapping.getReportStyle().equals(chartStyle)) {
                type = mapping.getChartType();
                break;
            }
        }
        return type;
    }

    static ChartStyle toChartStyle(ChartType chartType) {
        if (chartType == null) {
            throw new IllegalArgumentException("Parameter 'type' is null.");
        }
        // BAR2D is the fallback style when no mapping entry has the requested chart type.
        ChartStyle chartStyle = BarStyle.BAR2D;
        ChartStyleMapping[] values = ChartStyleMapping.values();
        for (int i = 0; i < values.length; i++) {
            ChartStyleMapping mapping = values[i];
            if (mapping.getChartType().equals(chartType)) {
                chartStyle = mapping.getReportStyle();
                break;
            }
        }
        return chartStyle;
    }

    /**
     * Plots that are not StandardPlot always report ChartModel.DEFAULT_STATE.
     */
    static DatasetState getChartState(Chart2 reportChart) {
        if (reportChart == null) {
            throw new IllegalArgumentException("Parameter 'chart' is null.");
        }
        DatasetState state = ChartModel.DEFAULT_STATE; // default returned state

        ChartPlot plot = reportChart.getPlot();
        if (plot instanceof StandardPlot) {
            StandardPlot sPlot = (StandardPlot)plot;
            StandardDataset dataset = (StandardDataset)sPlot.getDataset();
            // A pie plot with a TwoGroupsDataset is not reported as two groups. It falls through
            // to the later checks and otherwise keeps the default state.
            if(dataset instanceof TwoGroupsDataset && !(plot instanceof PiePlot)) {
                state = DatasetState.State_For_Two_Groups;
            } else if (dataset instanceof OneGroupDataset) {
                state = DatasetState.State_For_One_Group;
            } else if (dataset instanceof ForEachRecordDataset) {
                state = DatasetState.State_For_Each_Record;
            } else if (dataset instanceof ForAllRecordsDataset) {
                state = DatasetState.State_For_All_Records;
            }
        }
        return state;
    }

    /**
     * Finds a field in the report. Database fields are looked up by the qualified name of the reportField.
     */
    public static Field findField(Engine report, ReportField reportField) {
        // Returns null if the engine cannot supply its fields, or if no field of the matching kind
        // has that name.
        Field field = null;
        Fields fields = null;
        try {
            fields = report.getFields();
        } catch (ReportException e) {
            if (BaseUtils.isWarning()) {
                BaseUtils.warning(e);
            }
            return null;
        }

        Field foundField = null;
        if (reportField.isDatabaseField()) {
            foundField = fields.getDatabaseField(reportField.getQualifiedName());
        } else if (reportField.isFormulaField()) {
            foundField = fields.getFormulaField(reportField.getName());
        } else if (reportField.isSQLField()) {
            foundField = fields.getSQLExpressionField(reportField.getName());
        } else {
            // check summary fields first, then prompt and group name fields
            foundField = fields.getSummaryField(reportField.getName());
            // The first hit wins, so a summary field hides a prompt or group name field with the
            // same name.
            if (foundField == null) {
                foundField = fields.getPromptField(reportField.getName());
            }
            if (foundField == null) {
                foundField = fields.getGroupNameField(reportField.getName());
            }
        }
        field = foundField;
        return field;
    }

    /**
     * Reports whether a field reads from a layout datasource. Database fields (type 14) are
     * checked directly, and summary fields (type 11) are checked by recursing into their primary
     * and secondary fields. Every other field type, formulas included, returns false.
     */
    public static boolean dependsOnExcludedSource(Field field) {
        if (field == null) {
            return false;
        }
        if(field.getType() == 14) {
            DatabaseField dbField = (DatabaseField)field;
            if (DatasourceHandler.isLayoutDatasource(dbField.getTableSource().getDatasource())) {
                return true;
            }
            return false;
        }
        if(field.getType() == 11) {
            SummaryField sumField = (SummaryField)field;
            if (dependsOnExcludedSource(sumField.getField())) {
                return true;
            }
            if (sumField.getField2nd() != null) {
                if (dependsOnExcludedSource(sumField.getField2nd())) {
                    return true;
                }
            }
            return false;
        }
        return false;

    }

    public static String getNonBlankLabel(DatabaseField dbField) {
        String labelName = dbField.getColumnLabel();
        // A label that is empty or only whitespace becomes null, and a null label stays null.
        // Other labels are returned untrimmed, for example " A " stays " A ".
        if (labelName != null && labelName.trim().length() == 0) {
            return null;
        }
        return labelName;
    }

    /**
     * i selects one condition out of the join's source, target and link arrays. The join type is
     * taken from the join as a whole.
     */
    public static TableJoin toJoinCondition(Join join, int i, TableJoin vo) {
        ReportField src = toFieldModel(join.getConditionSourceFields()[i]);
        ReportField tar = toFieldModel(join.getConditionTargetFields()[i]);
        int jt = fromReportJoinType(join.getJoinType());
        int lt = fromReportLinkType(join.getConditionLinkType(i));
        // With no vo, a new TableJoin is created from the first condition. Later calls pass that
        // vo back to add further links, and jt is then not used.
        if(vo == null) {
            return new TableJoin(src, tar, jt, lt);
        }
        vo.addLink(src, tar, lt);
        return vo;
    }
}
