package com.inet.designer.chart.data.model;

import com.inet.designer.DesignerFrame;
import com.inet.designer.chart.ChartSelection;
import com.inet.designer.chart.ChartUtils;
import com.inet.designer.editor.EngineSource;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;
import com.inet.report.BySummaryOrder;
import com.inet.report.Chart2;
import com.inet.report.DChartUtilities;
import com.inet.report.DatabaseField;
import com.inet.report.Field;
import com.inet.report.FormulaField;
import com.inet.report.Group;
import com.inet.report.SpecifiedOrder;
import com.inet.report.chart.plot.ChartStyle;

/**
 * This class represents a model for the dialog of creating/editing a group for the chart.
 */
public class GroupModel {

    private EngineSource<Field> fieldRef;

    private int sort;
    //groupNameDbField
    private EngineSource<DatabaseField> groupNameDbField;
    //groupNameFormula
    private EngineSource<FormulaField> groupNameFormula;
    //sectionWillBePrinted
    private int sectionPrinted;
    //specizedOrder
    private EngineSource<SpecifiedOrder> specifiedOrder;
    //bySummaryOrder
    private SortOrderModel bySummaryOrder;

    // 0 = category group, 1 = series group
    private int groupType;

    public GroupModel() {
        this(0);
    }

    /**
     * The default constructor that takes one parameter - type of the group model.
     *
     * @param type this group type.
     * @throws IllegalArgumentException if the argument <code>type</code> is neither 0 (category) nor 1 (series).
     */
    public GroupModel(int type) {
        if (type != 0 && type != 1) {
            throw new IllegalArgumentException("'type' is not legal argument!");
        }
        groupType = type;
    }

    /**
     * Load data from group
     * @param group the group to load from
     * @param dataFieldList the data fields used to find the summary index
     */
    public void load(final Group group, DataFieldList dataFieldList) {
        // The document is used only when group is non-null.
        ReportEditor doc = DesignerFrame.getCurrentDocument();
        if (group!=null) {
            // load data of field
            Field field = group.getField();
            fieldRef = doc.createReference(field);
            setSort(group.getSort());
            // A value of 0 means no custom group name, 1 means a database field, and any other
            // value means a formula.
            if (group.getCustomizeGroupNameField() != 0) {
                if (group.getCustomizeGroupNameField() == 1) {
                    setGroupNameDbField(group.getGroupNameDbField());
                } else {
                    setGroupNameFormula(group.getGroupNameFormula());
                }
            }
            setSectionPrinted(group.getSectionWillBePrinted());
            SpecifiedOrder specifiedOrder = group.getSpecifiedOrder();
            this.setSpecifiedOrder(specifiedOrder);
            BySummaryOrder bySummaryOrder = group.getBySummaryOrder();
            if (bySummaryOrder != null) {
                //find index of the summary field in the DataSpec data fields
                SortOrderModel orderModel = new SortOrderModel();
                // Only summary field 0 is matched, by name, against the data fields. The first
                // match wins. With no match or a null list, the index stays -1.
                String fieldName = bySummaryOrder.getSummaryField(0).getName();
                if (dataFieldList != null) {
                    for (int i = 0; i < dataFieldList.getFieldCount(); i++) {
                        if (fieldName.equals(dataFieldList.getField(i).getName())) {
                            orderModel.setSummaryIndex(i);
                            break;
                        }
                    }
                }
                orderModel.setSortType(bySummaryOrder.getSortType());
                orderModel.setSortDirection(bySummaryOrder.getSortDirection());
                orderModel.setN(bySummaryOrder.getN());
                orderModel.setOther(bySummaryOrder.getOther());
                orderModel.setOtherName(bySummaryOrder.getOtherName());
                setBySummaryOrder(orderModel);
            }
        }
    }

    public String getFieldName() {
        if (fieldRef != null) {
            return ChartUtils.getFieldLabel(fieldRef.getValue());
        }else {
            return ChartUtils.getFieldLabel(null);
        }
    }



    /**
     * Getter for the group field.
     *
     * @return the group field.
     */
    public Field getField() {
        if (fieldRef != null) {
            return fieldRef.getValue();
        }
        return null;
    }

    /**
     * Setter for the group field.
     *
     * @param field the group field.
     */
    public void setField(Field field) {
        // For fields with value type 10, sectionPrinted is raised to 10 when it is below 8. Values
        // of 8 or more are kept.
        if (field != null && field.getValueType() == 10) {
            if (sectionPrinted < 8) {
                sectionPrinted = 10;
            }
        }
        // Every setter wraps its value, including null, in a reference from the current document.
        // A current document must therefore exist.
        fieldRef = DesignerFrame.getCurrentDocument().createReference(field);
    }

    /**
     * Getter for the group sort order. The value of the returned sort order is one of the {@link Group} order constants.
     *
     * @return sort order for the group.
     */
    public int getSort() {
        return sort;
    }

    /**
     * Setter for the group sort order. The value of the returned sort order is one of the {@link Group} order constants.
     *
     * @param sort sort order for the group.
     */

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Getter for the database field.
     *
     * @return the database field.
     */
    public DatabaseField getGroupNameDbField() {
        if (groupNameDbField != null) {
            return groupNameDbField.getValue();
        }
        return null;
    }

    /**
     * Setter for the database field.
     *
     * @param groupNameDbField the database field.
     */
    public void setGroupNameDbField(DatabaseField groupNameDbField) {
        this.groupNameDbField = DesignerFrame.getCurrentDocument().createReference(groupNameDbField);
    }

    /**
     * Getter for the formula field.
     *
     * @return the formula field.
     */
    public FormulaField getGroupNameFormula() {
        if (groupNameFormula != null) {
            return groupNameFormula.getValue();
        }
        return null;
    }

    /**
     * Setter for the formula field.
     *
     * @param groupNameFormula the formula field.
     */
    public void setGroupNameFormula(FormulaField groupNameFormula) {
        this.groupNameFormula = DesignerFrame.getCurrentDocument().createReference(groupNameFormula);
    }

    public int getSectionPrinted() {
        return sectionPrinted;
    }

    public void setSectionPrinted(int sectionPrinted) {
        this.sectionPrinted = sectionPrinted;
    }

    public SpecifiedOrder getSpecifiedOrder() {
       if (specifiedOrder != null) {
            return specifiedOrder.getValue();
        }
        return null;
    }

    public void setSpecifiedOrder(SpecifiedOrder specizedOrder) {
        this.specifiedOrder = DesignerFrame.getCurrentDocument().createReference(specizedOrder);
    }

    public SortOrderModel getBySummaryOrder() {
        return bySummaryOrder;
    }

    public void setBySummaryOrder(SortOrderModel bySummaryOrder) {
        this.bySummaryOrder = bySummaryOrder;
    }

    /**
     * Allows to identify is the group is a category or series one.
     *
     * @return <code>true</code> if this group is a category group <code>false</code> if it's a series one.
     */
    public boolean isCategory() {
        return groupType == 0;
    }

    /**
     * Returns the local string label that should be used for this group.
     *
     * @return the local string label for this group.
     */
    public String getTypeLabel() {
        return isCategory() ?
                Messages.getMessage("ChartDialog.Category") :
                Messages.getMessage("ChartDialog.Series");
    }

    /**
     * Returns the group number required for specified data display type
     *
     * @param type record type
     * @return the group number required for specified data display type,<br>
     *         0 - if type is illegal<br>
     *              - otherwise
     */
    public static int getGroupCountForType(int type) {
        // Record type 0 needs one group and record type 1 needs two. All other types need none.
        switch (type) {
        case 0:
            return 1;
        case 1:
            return 2;
        }
        return 0;
    }

    /**
     * Check car field for correcte report and engine
     *
     * @param field
     * @param chart
     * @return ChartSelection with cheked status
     */
    public static ChartSelection checkField(final Field field, final ChartStyle chartType, final Chart2 chart, int groupConstant) {
        String message = DChartUtilities.createErrorMessageForCheckGroup(field, chartType, chart, groupConstant);
        // An empty message means the field passed the check.
        return new ChartSelection(message.length() == 0, message);
    }

    public ChartSelection validate(final ChartStyle chartType, final Chart2 chart) {
        // validate groupField
        if (fieldRef == null || fieldRef.getValue() == null) {
             return new ChartSelection(false, Messages.getMessage("ChartDialog.GroupFieldRequired"));

        }
        // check field
        ChartSelection cs = checkField(fieldRef.getValue(), chartType, chart, isCategory() ? 0 : 1);
        if (!cs.isEnabled()) {
            // return cs if field if illegal
            return cs;
        }
        // validate sort order
        if (getSort() == 3 
                && getSpecifiedOrder() == null) {
            return new ChartSelection(false, Messages.getMessage("ChartDialog.SpecizificSortOrderNotInitialized"));
        }

        if (getSort() == 4 
                && getBySummaryOrder() == null) {
            return new ChartSelection(false, Messages.getMessage("ChartDialog.BySummarySortOrderNotInitialized"));
        }
        
        return ChartSelection.EMPTY;
    }

    public GroupModel copy(Chart2 model) {
        // The group type is kept, and all referenced fields are resolved against the target chart.
        GroupModel groupModel = new GroupModel(groupType);
        groupModel.setField(DataModel.resolveField(getField(), model));
        groupModel.setSort(getSort());
        groupModel.setSectionPrinted(getSectionPrinted());
        // The casts rely on resolveField returning a field of the same kind for database and
        // formula fields.
        groupModel.setGroupNameDbField((DatabaseField)DataModel.resolveField(getGroupNameDbField(), model));
        groupModel.setGroupNameFormula((FormulaField)DataModel.resolveField(getGroupNameFormula(), model));
        if (getBySummaryOrder() == null) {
            groupModel.setBySummaryOrder(null);
        } else {
            groupModel.setBySummaryOrder(getBySummaryOrder().copy(model));
        }
        if (getSpecifiedOrder() == null) {
            groupModel.setSpecifiedOrder(null);
        }else {
            SpecifiedOrder specifiedOrder = getSpecifiedOrder();
            // The specified order is rebuilt rather than shared, with each entry's formula
            // resolved against the target chart.
            SpecifiedOrder newSpecifiedOrder = new SpecifiedOrder();
            newSpecifiedOrder.setOtherName(specifiedOrder.getOtherName());
            newSpecifiedOrder.setOtherType(specifiedOrder.getOtherType());
            for (int i=0; i<specifiedOrder.getCount(); i++) {
                newSpecifiedOrder.add(specifiedOrder.getName(i), (FormulaField)DataModel.resolveField(specifiedOrder.getFormulaField(i), model));
            }
            groupModel.setSpecifiedOrder(newSpecifiedOrder);
        }
        return groupModel;
    }
}
