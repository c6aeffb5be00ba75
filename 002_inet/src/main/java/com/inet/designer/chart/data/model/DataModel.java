package com.inet.designer.chart.data.model;

import com.inet.designer.DesignerFrame;
import com.inet.designer.chart.ChartOption;
import com.inet.designer.chart.ChartSelection;
import com.inet.designer.chart.ChartUtils;
import com.inet.designer.editor.EngineSource;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;
import com.inet.report.Chart2;
import com.inet.report.DChartUtilities;
import com.inet.report.Field;
import com.inet.report.Fields;
import com.inet.report.FormulaField;
import com.inet.report.ReportException;
import com.inet.report.SpecialField;
import com.inet.report.chart.dataset.BaseDataset;
import com.inet.report.chart.dataset.LabelProvider;
import com.inet.report.chart.dataset.OneGroupDataset;
import com.inet.report.chart.dataset.StandardDataset;
import com.inet.report.chart.dataset.TwoGroupsDataset;
import com.inet.report.chart.dataset.XYDataset;
import com.inet.report.chart.plot.BarStyle;
import com.inet.report.chart.plot.Chart3DStyle;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.CombinedPlot;
import com.inet.report.chart.plot.GanttStyle;
import com.inet.report.chart.plot.PieStyle;
import com.inet.report.chart.plot.StockStyle;
import com.inet.report.chart.plot.XYStyle;
import com.inet.report.util.EngineUtils;

/**
 * This model represents the data model used on the DataDialog to provide a common interface to the chart engine's
 * Dataset.
 */
public class DataModel {

    /**
     * The option values 0 to 3 are the same record type codes that checkTypes accepts.
     */
    public final static ChartOption ON_CHANGE_OF_ONE_GROUP = new ChartOption(
            0, Messages.getMessage("ChartDialog.OnChangeOfOneGroup"));

    public final static ChartOption ON_CHANGE_OF_TWO_GROUPS = new ChartOption(
            1, Messages.getMessage("ChartDialog.OnChangeOfTwoGroups"));

    public final static ChartOption FOR_ALL_RECORDS = new ChartOption(2, Messages
            .getMessage("ChartDialog.ForAllRecords"));

    public final static ChartOption FOR_EACH_RECORD = new ChartOption(3, Messages
            .getMessage("ChartDialog.ForEachRecord"));

    private GroupModel[] groups;

    private EngineSource<Field> fieldRef;

    private DataFieldList dataSpec;

    
    /**
     * Delegates with types 0 and 0, which gives one category group and an empty data spec.
     */
    public DataModel() {
        this(0, 0);
    }
    
    /**
     * The default constructor that initializes the model, with the specified <code>dataType</code> that indenitifies
     * the type of the dataset chart data.
     *
     * @param dataType data set chart type.
     * @param recordType type of data for rec or sub recet
     * @throws IllegalArgumentException if the argument <code>dataType</code> is not one of the legal values
     */
    public DataModel(int dataType, int recordType) {
        // Illegal types are rejected before any state is built.
        checkTypes(dataType, recordType);
        // Record type 0 yields one category group and record type 1 yields a category and a series
        // group. Types 2 and 3 leave an empty array.
        int count = GroupModel.getGroupCountForType(recordType);
        groups = new GroupModel[count];
        if (count == 1) {
            groups[0] = new GroupModel(0);
        }else if (count == 2) {
            groups[0] = new GroupModel(0);
            groups[1] = new GroupModel(1);
        }
        // create empty DateSpec.
        dataSpec = new DataFieldList(dataType, recordType);
    }

    /**
     * Getter for the data field.
     *
     * @return the data field of this model.
     */
    public Field getField() {
        if (fieldRef!=null) {
            return fieldRef.getValue();
        }
        return null;
    }

    /**
     * Setter for the data field.
     *
     * @param field the data field of this model.
     */
    public void setField(Field field) {
        // Without a current document the previous reference is kept. In a fresh model it stays
        // null, so getField returns null.
        ReportEditor doc = DesignerFrame.getCurrentDocument();
        if (doc!=null) {
            fieldRef = doc.createReference(field);
        }
    }

    /**
     * Getter for the data type of the data specification.
     * @return the data type
     */
    public int getDataType() {
        return dataSpec.getDataType();
    }
    
    /**
     * Getter for the record type of the data specification.
     * @return the record type
     */
    public int getRecordType() {
        return dataSpec.getRecordType();
    }

    /**
     * Getter for the Data Specification.
     *
     * @return the Data Specification instance.
     */
    public DataFieldList getDataSpec() {
        return dataSpec;
    }

    /**
     * Setter for the Data Specification.
     *
     * @param dataSpec the Data Specification model.
     */
    public void setDataSpec(DataFieldList dataSpec) {
        // A null argument is ignored, so dataSpec is never null after construction.
        if (dataSpec != null) {
            this.dataSpec = dataSpec;
        }
    }

    /**
     * Getter for the dialog's groups.
     *
     * @return returns category and series group models. Could return only categroy group model if this is the
     * only group defined.
     */
    public GroupModel[] getGroups() {
        return groups;
    }

    /**
     * Setter for the dialog's groups.
     *
     * @param groups category and series group models. Could be only categroy group model if this is the only group
     * defined.
     */
    public void setGroups(GroupModel[] groups) {
        // Null becomes an empty array, so callers can always read length.
        if (groups == null) {
            groups = new GroupModel[0];
        }
        this.groups = groups;
    }

    public static void checkTypes(int dataSetType, int recordType) {
        // check for the data set type
        if (dataSetType < 0 || dataSetType > 5) {
            throw new IllegalArgumentException("'dataType' is illegal");
        }
        // check for the type of record
        if (recordType < 0 || recordType > 3) {
            throw new IllegalArgumentException("'recordType' is illegal");
        }
    }

    /**
     * Create the data model labels.
     *
     * @param dataModel the data dialog model
     * @param chartType the chart type
     * @return data model labels as {@link ChartOption} array.
     */
    public static ChartOption[] createLabels(DataModel dataModel, ChartStyle chartType, Chart2 chart) {
        String categoryName = "";
        String seriesName = "";
        String valueName = "";
        String bubbleSizeName = "";
        BaseDataset dataset = ChartUtils.createDataset(dataModel, chart);

        if (dataset instanceof StandardDataset) {
            // Category, series and value names are filled only when there is exactly one data
            // field. Otherwise they stay empty strings.
            if (dataModel.getDataSpec().getFieldCount() == 1) {
                valueName = seriesNameOrNull(chart, dataModel.getDataSpec().getField(0));
                String categoryFieldName = null;
                String seriesFieldName = null;
                if (dataset instanceof OneGroupDataset) {
                    if (dataModel.getGroups().length > 0 && dataModel.getGroups()[0] != null) {
                        categoryFieldName = fieldNameOrNull(dataModel.getGroups()[0].getField());
                    }
                }
                if (dataset instanceof TwoGroupsDataset) {
                    if (dataModel.getGroups().length > 1 && dataModel.getGroups()[0] != null
                            && dataModel.getGroups()[1] != null) {
                        categoryFieldName = fieldNameOrNull(dataModel.getGroups()[0].getField());
                        seriesFieldName = fieldNameOrNull(dataModel.getGroups()[1].getField());
                    }
                }
                // This can set the names to null, for instance when a group field is unset.
                categoryName = categoryFieldName;
                seriesName = seriesFieldName;
            }
        } else if (dataset instanceof XYDataset) {
            DataFieldList df = dataModel.getDataSpec();
            // XY data uses field 0 for the category and field 1 for the value. Data type 4 also
            // reads field 2 as the bubble size.
            categoryName = seriesNameOrNull(chart, df.getField(0));
            valueName = seriesNameOrNull(chart, df.getField(1));
            if (dataModel.getDataType() == 4) {
                bubbleSizeName = seriesNameOrNull(chart, df.getField(2));
            }
        }
        return buildLabels(dataset, chartType, categoryName, seriesName, valueName, bubbleSizeName, chart);
    }

    private static ChartOption[] buildLabels(BaseDataset dataset, ChartStyle chartType, String categoryAxisLabel,
                                             String seriesAxisLabel, String valueAxisLabel, String bubbleSizeLabel,
                                             Chart2 chart) {

        // Six labels carry the option values 0, 1, 2, 3, 5 and 7. Array slot 4 holds value 5 and
        // slot 5 holds value 7.
        ChartOption[] labels = new ChartOption[6];
        LabelProvider labelProvider = dataset.getLabelProvider();

        String chartName = "";
        // A combined plot gets an empty chart name.
        if (!(chart.getPlot() instanceof CombinedPlot)) {
            chartName = labelProvider.getLabel(0, categoryAxisLabel, seriesAxisLabel,
                                               valueAxisLabel, bubbleSizeLabel);
        }
        labels[0] = new ChartOption(0, chartName);
        labels[1] = new ChartOption(1, DChartUtilities.getGroupNameSubtitle(chart, true));
        labels[2] = new ChartOption(2, labelProvider.getLabel(1, categoryAxisLabel, seriesAxisLabel,
            valueAxisLabel, bubbleSizeLabel));

        StringBuffer buf = new StringBuffer(labelProvider.getLabel(2, categoryAxisLabel, seriesAxisLabel,
            valueAxisLabel, bubbleSizeLabel));
        // Two-group datasets that are not 3D join provider labels 2 and 3 with " & ", giving "A &
        // B".
        if (dataset instanceof TwoGroupsDataset) {
            if (!(chartType instanceof Chart3DStyle)) {
                buf.append(" & ").append(labelProvider.getLabel(3, categoryAxisLabel, seriesAxisLabel,
                    valueAxisLabel, bubbleSizeLabel));
            }
        }
        labels[3] = new ChartOption(3, buf.toString());
        labels[4] = new ChartOption(5, labelProvider.getLabel(3, categoryAxisLabel, seriesAxisLabel,
            valueAxisLabel, bubbleSizeLabel));
        labels[5] = new ChartOption(7, labelProvider.getLabel(4, categoryAxisLabel, seriesAxisLabel,
                valueAxisLabel, bubbleSizeLabel));

        // For XY styles, scatter and bubble replace the chart name. Label 2 is prefixed with the
        // bubble size text, or cleared when provider label 1 is empty.
        if (chartType instanceof XYStyle) {
            if (chartType == XYStyle.SCATTER) {
                labels[0] = new ChartOption(0, EngineUtils.CHART_MSG.getMsg("ScatterChart"));
            } else if (chartType == XYStyle.BUBBLE) {
                labels[0] = new ChartOption(0, EngineUtils.CHART_MSG.getMsg("BubbleChart"));
            }

            if (labelProvider.getLabel(1).length() > 0) {
                labels[2] =
                        new ChartOption(2, EngineUtils.CHART_MSG.getMsg("BubbleSize") + " " + labelProvider.getLabel(1,
                            categoryAxisLabel, seriesAxisLabel, valueAxisLabel, bubbleSizeLabel));
            } else {
                labels[2] = new ChartOption(2, "");
            }
        }

        return labels;
    }

    private static String fieldNameOrNull(Field field) {
        // Returns null for a missing field or a blank or whitespace-only reference name.
        return field == null || field.getRefName() == null || field.getRefName().trim().length() <= 0 ? null : DChartUtilities.getFieldName(field);
    }

    private static String seriesNameOrNull(Chart2 chart, DataFieldList.DataField datafield) {
        Field refField = datafield.getField();
        // The chart argument is not used. The returned name is the data field's own name, not the
        // referenced field's name.
        return refField == null || refField.getRefName()== null || refField.getRefName().trim().length() <= 0 ? null : datafield.getName();
    }

    /**
     * <p>Get chart kind</p>
     * 0 - regular chart<br>
     * 1 - stock high-low chart<br>
     * 2 - stock high-low-open-close chart<br>
     * 3 - scatter chart<br>
     * 4 - bubble chart<br>
     * 5 - gantt chart<br>
     * @param chartType the chart style
     */
    public final static int getChartKind(ChartStyle chartType) {
        // Gantt is recognised by type. The other kinds are compared by identity with the style
        // constants.
        if (chartType instanceof GanttStyle) {
            return 5;
        } else if (chartType == StockStyle.STOCK_HIGH_LOW){
            return 1;
        } else if (chartType == StockStyle.STOCK_HIGH_LOW_OPEN_CLOSE){
            return 2;
        } else if (chartType == XYStyle.SCATTER){
            return 3;
        } else if (chartType == XYStyle.BUBBLE){
            return 4;
        }
        return 0; // default - common chart
    }
    
    /**
     * Returns the record type options available for the chart style.
     * @param chartType the chart style
     * @return the record type options
     */
    public static ChartOption[] getRecordTypeOptions(ChartStyle chartType) {
        // Kind 0 falls out of the switch to the full option list unless the style is a pie or
        // boxed bar style.
        switch (getChartKind(chartType)) {
        case 1: // Stoke HighLow Chart
        case 2: // Stoke HighLow Open Close Chart
        case 3: // Scatteer Chart
        case 4: // bubble Chart
            return new ChartOption[] { ON_CHANGE_OF_ONE_GROUP, FOR_EACH_RECORD, FOR_ALL_RECORDS };
        case 5: // gantt chart
            return new ChartOption[] { ON_CHANGE_OF_ONE_GROUP, ON_CHANGE_OF_TWO_GROUPS, FOR_EACH_RECORD };
        case 0: // common chart

            if (chartType instanceof PieStyle) { // pie chart
                return new ChartOption[] { ON_CHANGE_OF_ONE_GROUP, FOR_EACH_RECORD, FOR_ALL_RECORDS };
            }
            if (chartType instanceof BarStyle && ((BarStyle) chartType).equals(BarStyle.BAR2D_BOXED)) { // box chart
                return new ChartOption[] { FOR_EACH_RECORD };
            }
        }

        return new ChartOption[] { ON_CHANGE_OF_ONE_GROUP, ON_CHANGE_OF_TWO_GROUPS, FOR_EACH_RECORD, FOR_ALL_RECORDS };
    }

    /**
     * Validates this model. The method test all required fields for null references and check the type of each field.
     * The produced {@link ChartSelection} contains a {@link ChartDataSource} instance related
     * to erroneous wizard action that could be used for clients to select right data action (category, series or field)
     * for further providing.
     *
     * @return the validation results within a {@link ChartSelection} instance. Could not return null value.
     */

    public ChartSelection validate(Chart2 chart, ChartStyle chartStyle) {
        ChartSelection cs = validateGroups(chart, chartStyle);
        // Fields are checked only when the groups are valid, so only the first error found is
        // reported.
        return cs.isEnabled() ? validateFields(chart) : cs;
    }

    private ChartSelection validateFields(Chart2 chart) {
        int fieldNum = dataSpec.getFieldCount();
        int requiredFieldNum = DataFieldList.getRequiredFieldCount(getDataType(), getRecordType());
        // Data type 5 tolerates exactly one missing field. For example, with 3 required fields, 2
        // pass and 1 fails. Every other type needs all required fields.
        if (fieldNum < requiredFieldNum){
            // data type 5 may have one field less than required
            if (getDataType() != 5
                    || fieldNum < requiredFieldNum - 1) {
                return new ChartSelection(false, Messages.getMessage("ChartDialog.NotAllRequiredFieldsInitialized"));
            }
        }

        for (int i = 0; i < fieldNum; i++) {
            final DataFieldList.DataField df = dataSpec.getField(i);
            ChartSelection cs = df.validate(chart);
            if (!cs.isEnabled()) {
                String invalidLabel = null;
                String str = df.getLabel();
                if (str.length() > 0) {
                    invalidLabel = Messages.getMessage1("ChartDialog.ErrorByFieldWithLabel",
                                                        str);
                } else {
                    invalidLabel = Messages.getMessage1("ChartDialog.ErrorByFieldOnPosition",
                                                        new Integer(df.getPosition()));
                }
                // append error line
                cs = new ChartSelection(false,
                                        invalidLabel + " - "+ cs.getName());

                // Field errors use source type 1 with the data field's position in the list as the
                // index.
                cs.setSource(new ChartDataSource(1, i));
                return cs;
            }
        }
        return ChartSelection.EMPTY;
    }

    private ChartSelection validateGroups(Chart2 chart, ChartStyle chartType) {
        // validate groups
        switch (getRecordType()) {
            // Record type 1 needs both a category group and a series group. Record type 0 needs
            // only the category group. Other record types skip group checks.
            case 1:
                if (groups.length < 1 || groups[0] == null) {
                    return new ChartSelection(false, Messages.getMessage("ChartDialog.CategoryGroupReq"));
                }
                // check group
                ChartSelection cs = groups[0].validate(chartType, chart);
                if (!cs.isEnabled()) {
                    cs = new ChartSelection(false, Messages.getMessage("ChartDialog.CategoryGroup") + " - " 
                                    + cs.getName());
                    // Group errors use source type 0 with the category or series constant as the
                    // index, so a caller can tell which group to select.
                    cs.setSource(new ChartDataSource(0,
                                                      ChartDataSource.getCategoryType()));
                    return cs;
                }

                if (groups.length < 2 || groups[1] == null) {
                    return new ChartSelection(false, Messages.getMessage("ChartDialog.SeriesGroupReq"));
                }
                // check series group
                cs = groups[1].validate(chartType, chart);
                if (!cs.isEnabled()) {
                    cs = new ChartSelection(false, Messages.getMessage("ChartDialog.SeriesGroup") + " - "
                                    + cs.getName());
                    cs.setSource(new ChartDataSource(0,
                                                      ChartDataSource.getSeriesType()));
                    return cs;
                }
                break;
            case 0:
                if (groups.length < 1 || groups[0] == null) {
                    return new ChartSelection(false, Messages.getMessage("ChartDialog.CategoryGroupReq"));
                }
                // check group
                cs = groups[0].validate(chartType, chart);
                if (!cs.isEnabled()) {
                    cs = new ChartSelection(false, Messages.getMessage("ChartDialog.CategoryGroup") + " - "
                                    + cs.getName());
                    cs.setSource(new ChartDataSource(0,
                                                      ChartDataSource.getCategoryType()));
                    return cs;
                }
            default:
        }
        
        return ChartSelection.EMPTY;
    }

    public DataModel copy(Chart2 chart) {
        // The types of the copy come from the copied data spec, because getDataType and
        // getRecordType read from it.
        DataModel model = new DataModel();
        // The field is resolved against the target chart's engine. Without a current document the
        // copy has no field.
        model.setField(resolveField(getField(), chart));
        GroupModel[] groups = getGroups();
        GroupModel[] newGroups = new GroupModel[groups.length];
        for (int i = 0; i < newGroups.length; i++) {
            // Every entry of groups must be non-null here.
            newGroups[i] = groups[i].copy(chart);
        }
        model.setGroups(newGroups);
        model.setDataSpec(getDataSpec().copy(chart));
        return model;
    }

    /**
     * Finds the field with the same identity among the given chart's engine fields, so that a copy
     * refers to that engine rather than to the source. An unknown field type, or a
     * ReportException, hands back the original field.
     */
    public static Field resolveField(Field field, Chart2 chart) {
        if (field == null) {
            return null;
        }
        try {
            Fields f = chart.getEngine().getFields();
            String name = field.getName();
            switch (field.getType()) {
                case 10:
                    return f.getSpecialField(((SpecialField) field).getSpecialType());
                case 14:
                    return f.getDatabaseField(name);
                case 13:
                    FormulaField ff = (FormulaField) field;
                    // Formula type 0 is looked up by name. Type 3 is added to the target engine as
                    // a new formula with the same name, formula and syntax. Any other formula type
                    // is returned as is.
                    if (ff.getFormulaType() == 0) {
                        return f.getFormulaField(name);
                    }
                    if (ff.getFormulaType() == 3) {
                        FormulaField temp = f.addFormulaField(ff.getName(), ff.getFormula(), ff.getFormulaType());
                        temp.setSyntax(ff.getSyntax());
                        ff.resetReferences();
                        temp.resetReferences();
                        return temp;
                    }
                    return field;
                case 11:
                    return f.getSummaryField(name);
                case 16:
                    return f.getPromptField(name);
                case 17:
                    return f.getSQLExpressionField(name);
                default:
                    return field;
            }
        } catch (ReportException e) {
            // ignore
        }
        // This is reached only when the lookup threw a ReportException.
        return field;
    }

}
