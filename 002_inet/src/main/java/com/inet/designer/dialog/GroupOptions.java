package com.inet.designer.dialog;

import com.inet.designer.DesignerFrame;
import com.inet.designer.editor.EngineSource;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.report.BySummaryOrder;
import com.inet.report.DatabaseField;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Fields;
import com.inet.report.FormulaField;
import com.inet.report.Group;
import com.inet.report.ReportException;
import com.inet.report.SpecifiedOrder;

/**
 * Options of a group.
 */
public class GroupOptions {

    /**
     * Editable copy of a group's settings. The constructor reads the values from the group once,
     * and only save() writes them back.
     */
    private Group group;
	private Field parentField = null;
	private Field field;
	private DatabaseField groupNameDbField;
	private FormulaField groupNameFormula;
	private FormulaField groupDirectionFormula = null;
	/**
	 * When one of these references exists, the matching getter returns the reference's current
	 * value instead of the plain field.
	 */
	private EngineSource<FormulaField> groupNameFormulaRef;
	private EngineSource<FormulaField> groupDirectionFormulaRef;
	private boolean newGroup = true;
	private boolean changed = false;
	private int sort;

	private boolean hierarchicalGrouping = false;

	private double indentation = 0;
	private boolean repeatGroupHeader;
	private boolean repeatGroupHeaderWithinFooter;

	private int keepTogether;
	private int customizeGroupNameField = 0;

	/**
	 * initialIndex keeps the position given at construction, while index can be changed later
	 * through setIndex.
	 */
	private int initialIndex;
	private int index;
	
	// 0 is the default = we will print
	private int sectionWillBePrinted = 0;
	private SpecifiedOrder specifiedOrder;
    private BySummaryOrder bySummaryOrder;

	private int groupType ;

    /**
     * @param group Group
     * @param position The index of the group in the array.
     */
    public GroupOptions(Group group, int position) {
		setGroup(group);
		// setIndex returns its argument, so both the current and the initial index start at
		// position.
		setInitialIndex(setIndex(position));

        // A null group stands for a group not yet in the report. It stays flagged as new, keeps
        // the defaults and gets group type 0.
        if (getGroup() != null) {
            setCustomizeGroupNameField(getGroup().getCustomizeGroupNameField());
            setField((Field) getGroup().getField());
            setGroupNameDbField(getGroup().getGroupNameDbField());
            setGroupNameFormula(getGroup().getGroupNameFormula());
            setHierarchicalGrouping(getGroup().getHierarchicalGrouping());
            // The group stores indentation in internal units and the dialog uses the report's
            // display unit. save() converts the value back.
            setIndentation(DesignerUtils.getMeasurementUnit().fromTwips(getGroup().getIndentation()));
            setKeepTogether(getGroup().getKeepTogether());
            setRepeatGroupHeader(getGroup().getRepeatGroupHeader());
            setRepeatGroupHeaderWithinFooter(getGroup().getRepeatGroupHeaderWithinFooter());
            setParentField(getGroup().getParentField());
            setSort(getGroup().getSort());
            setSectionWillBePrinted(getGroup().getSectionWillBePrinted());

            // Null orders are replaced by empty ones so the dialog always has an order object to
            // edit, for existing and new groups alike.
            setSpecifiedOrder(getGroup().getSpecifiedOrder());
            if (getSpecifiedOrder() == null) {
                setSpecifiedOrder(new SpecifiedOrder());
            }
            bySummaryOrder = getGroup().getBySummaryOrder();
            if (bySummaryOrder == null) {
                bySummaryOrder = new BySummaryOrder();
            }
            setGroupDirectionFormula(getGroup().getGroupDirectionFormula());
            setGroupType(getGroup().getGroupType());
            setNewGroup(false);
        } else {
            // Both fields are still null at this point, so these checks always create new empty
            // orders.
            if (getSpecifiedOrder() == null) setSpecifiedOrder(new SpecifiedOrder());
            if (bySummaryOrder == null) bySummaryOrder = new BySummaryOrder();
            setGroupType(0);
        }
    }

    /**
     * Get the summary order for the group.
     * 
     * @return the order
     */
    public BySummaryOrder getBySummaryOrder() {
        return bySummaryOrder;
    }
    
    /**
     * Set a new summary order.
     * 
     * @param order the order
     */
    public void setBySummaryOrder(BySummaryOrder order) {
        bySummaryOrder = order;
    }
    
    /**
     * Refresh this group.
     * @param newEngine Engine
     */
    public void refresh(Engine newEngine){
        if (getGroup() != null) {
            // The index is read from the old group before the swap. If the lookup in the new
            // engine throws, the old group stays set.
            int index = getGroup().indexOf();
            //we can ignore the exception, because we will have the old group back
            try { // set new group
                setGroup(newEngine.getGroup(index));
            } catch (Exception re) {
            }
        }
        // Fields are looked up again by index in the new engine. A ReportException is only logged,
        // and any field not yet looked up keeps the old engine's object.
        try {
            Fields fields = newEngine.getFields();
            if (groupNameDbField != null) {
                groupNameDbField = fields.getDatabaseField(groupNameDbField.indexOf());
            }
            if (field != null) {
                int index = field.indexOf();
                // Only formula (13), database (14) and SQL expression (17) fields are looked up
                // again. Other field types keep their old object.
                switch (field.getType()) {
                case 13:
                    field = fields.getFormulaField(index);
                    break;
                case 14:
                    field = fields.getDatabaseField(index);
                    break;
                case 17:
                    field = fields.getSQLExpressionField(index);
                    break;
                default:
                    break;
                }
            }
        } catch (ReportException e) {
            DesignerLog.logDebug(e);
        }
    }

    /**
     * Saves the options to the group.
     * @throws ReportException if the group could not be stored.
     */
    public void save() throws ReportException {
        // Without a group field nothing is written, not even the other settings.
        if (getField() == null) {
            return;
        }
        // A group must have been set, because getGroup() is dereferenced here without a check.
        getGroup().setField(getField());
        getGroup().setCustomizeGroupNameField(getCustomizeGroupNameField());
        // Mode 1 without a database field, or mode 2 with a missing or empty formula, falls back
        // to mode 0 on the group. The option's own mode value is left unchanged.
        if (getCustomizeGroupNameField() == 1) {
            if (getGroupNameDbField() != null) {
                getGroup().setGroupNameDbField(getGroupNameDbField());
            } else {
                getGroup().setCustomizeGroupNameField(0);
            }
        }
        if (getCustomizeGroupNameField() == 2) {
            if (getGroupNameFormula() != null && !getGroupNameFormula().isEmpty()) {
                getGroup().setGroupNameFormula(getGroupNameFormula());
            } else {
                getGroup().setCustomizeGroupNameField(0);
            }
        }
        // Converts the indentation from display units back to internal units, the reverse of the
        // constructor.
        getGroup().setHierarchicalGrouping(isHierarchicalGrouping() ,getParentField(), DesignerUtils.getMeasurementUnit().toTwips(getIndentation()));
        getGroup().setKeepTogether(getKeepTogether());
        getGroup().setRepeatGroupHeader(isRepeatGroupHeader());
        getGroup().setRepeatGroupHeaderWithinFooter(isRepeatGroupHeaderWithinFooter());
        getGroup().setSort(getSort());
        	// information if the section will be printed out
    	getGroup().setSectionWillBePrinted(getSectionWillBePrinted());
        // The specified order is written only for sort mode 3 and the summary order only for mode
        // 4. In other modes the group keeps whatever orders it already had.
        if(getSort() == 3){
        	getGroup().setSpecifiedOrder(getSpecifiedOrder());
        }
        if (getSort() == 4) {
            getGroup().setBySummaryOrder(bySummaryOrder);
        }
        getGroup().setGroupType(getGroupType());
        // The direction formula is always written, including null.
        getGroup().setGroupDirectionFormula(getGroupDirectionFormula());
    }

    /**
     * Return the name of the group.
     * @return String name created from the group field
     */
    @Override
    public String toString() {
        // A group without a field is labelled with the localized new-group text.
        if (getField() == null) {
            return Messages.getMessage("GroupDialog.New_Group");
        }
        return DesignerUtils.getFieldLabel(field);
    }

    /**
     * Sets the group of the options.
     * @param group Group
     */
    public void setGroup(Group group) {
        this.group = group;
    }

    /**
     * Returns the group of the options.
     * @return Group group
     */
    public Group getGroup() {
        return group;
    }

    /**
     * Sets if this group options is for a new group.
     * @param newGroup boolean
     */
    public void setNewGroup(boolean newGroup) {
        this.newGroup = newGroup;
    }

    /**
     * Returns true if this group options is for a new group.
     * @return boolean
     */
    public boolean isNewGroup() {
        return newGroup;
    }

    /**
     * If this group should be considered as changed.
     * @param changed boolean
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Returns true if this group should be considered as changed.
     * @return boolean
     */
    public boolean isChanged() {
        return changed;
    }

    /**
     * Sets the sort state of the group.
     * @param sort int
     */
    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Returns the sort state of the group.
     * @return int The sort state of the group
     */
    public int getSort() {
        return sort;
    }

    /**
     * Sets the hierarchical grouping state of the group.
     * @param hierarchicalGrouping boolean
     */
    public void setHierarchicalGrouping(boolean hierarchicalGrouping) {
        this.hierarchicalGrouping = hierarchicalGrouping;
    }

    /**
     * Returns true if the group has hierarchical grouping.
     * @return boolean
     */
    public boolean isHierarchicalGrouping() {
        return hierarchicalGrouping;
    }

    /**
     * Sets the indentation of the group in logical length units dependent of the
     * measurement unit of the report.
     * @param indentation double
     */
    public void setIndentation(double indentation) {
        this.indentation = indentation;
    }

    /**
     * Returns the indentation of the group in logical length units dependent of
     * the measurement unit of the report.
     * @return double
     */
    public double getIndentation() {
        return indentation;
    }

    /**
     * Sets the parent field of the group.
     * @param parentField Field
     */
    public void setParentField(Field parentField) {
        this.parentField = parentField;
    }

    /**
     * Returns the parent field of the group.
     * @return Field
     */
    public Field getParentField() {
        return parentField;
    }

    /**
     * Sets if the group header should be repeated on each page.
     * @param repeatGroupHeader boolean
     */
    public void setRepeatGroupHeader(boolean repeatGroupHeader) {
        this.repeatGroupHeader = repeatGroupHeader;
    }

    /**
     * Returns true if the group header should be repeated on each page.
     * @return boolean
     */
    public boolean isRepeatGroupHeader() {
        return repeatGroupHeader;
    }

    /**
     * Sets if the group header should be repeated on each page within the group footer.
     * @param repeatGroupHeaderWithinFooter boolean
     */
    public void setRepeatGroupHeaderWithinFooter(boolean repeatGroupHeaderWithinFooter) {
        this.repeatGroupHeaderWithinFooter = repeatGroupHeaderWithinFooter;
    }

    /**
     * Returns true if the group header should be repeated on each page within the group footer.
     * @return boolean
     */
    public boolean isRepeatGroupHeaderWithinFooter() {
        return repeatGroupHeaderWithinFooter;
    }

    /**
     * Sets the keep together state of the group.
     * @param keepTogether int
     */
    public void setKeepTogether(int keepTogether) {
        this.keepTogether = keepTogether;
    }

    /**
     * Returns the keep together state of the group.
     * @return int
     */
    public int getKeepTogether() {
        return keepTogether;
    }

    /**
     * Sets the group field.
     * @param field Field
     */
    public void setField(Field field) {
        this.field = field;
    }

    /**
     * Returns the group field.
     * @return Field
     */
    public Field getField() {
        return field;
    }

    /**
     * Sets if to use a database or formula field as group name field. Possible
     * values are:
     * <ul>
     *   <li>0 - none</li>
     *   <li>1 - database field</li>
     *   <li>2 - formula</li>
     * </ul>
     * @param customizeGroupNameField int
     */
    public void setCustomizeGroupNameField(int customizeGroupNameField) {
        this.customizeGroupNameField = customizeGroupNameField;
    }

    /**
     * Returns the customize group name field. Possible values are:
     * <ul>
     *   <li>0 - none</li>
     *   <li>1 - database field</li>
     *   <li>2 - formula</li>
     * </ul>
     * @return int
     */
    public int getCustomizeGroupNameField() {
        return customizeGroupNameField;
    }

    /**
     * Sets the database field to use as group name field.
     * @param groupNameDbField DatabaseField
     */
    public void setGroupNameDbField(DatabaseField groupNameDbField) {
        this.groupNameDbField = groupNameDbField;
    }

    /**
     * Returns the database field for the group name field.
     * @return DatabaseField
     */
    public DatabaseField getGroupNameDbField() {
        return groupNameDbField;
    }

    /**
     * Sets the formula field to use as group name field.
     * @param groupNameFormula FormulaField
     */
    public void setGroupNameFormula(FormulaField groupNameFormula) {
        // Unlike setGroupDirectionFormula, this requests a reference even for null. The getter
        // then prefers that reference over the plain field.
        groupNameFormulaRef = createReference(groupNameFormula);
        this.groupNameFormula = groupNameFormula;
    }

    /**
     * Create correct EngineSource
     * @param field FormulaField
     * @return EngineSource<FormulaField>
     */
    public EngineSource<FormulaField> createReference(FormulaField field){
        // Depends on DesignerFrame.instance having an active editor; there is no null check on
        // this chain.
        return DesignerFrame.instance.getModel().getActiveEditor().createReference(field);
    }


    /**
     * Returns the formula for the group name field.
     * @return FormulaField
     */
    public FormulaField getGroupNameFormula() {
        if (groupNameFormulaRef != null) {
            return groupNameFormulaRef.getValue();
        }
        return groupNameFormula;
    }

    /**
     * Sets the initial index off the group.
     * @param initialIndex int
     */
    public void setInitialIndex(int initialIndex) {
        this.initialIndex = initialIndex;
    }

    /**
     * Returns the initial index of the group.
     * @return int
     */
    public int getInitialIndex() {
        return initialIndex;
    }

    /**
     * Returns the index, the position of the group in the engine.
     * @return int index
     */
    public int getIndex() {
        return index;
    }

    /**
     * Sets the index.
     * @param index int
     * @return int index
     */
    public int setIndex(int index){
        this.index = index;
        return index;
    }
    /**
     * Sets the state if the section will be printed out.
     * 
     * @param sectionWillBePrinted state if the section will be printed out
     */
    public void setSectionWillBePrinted(int sectionWillBePrinted) {
    	this.sectionWillBePrinted = sectionWillBePrinted;
    }
    
    /**
	 * Gets the state if the section will be printed out.
	 * 
	 * @return the state if the section will be printed out
	 */
    public int getSectionWillBePrinted() {
    	return this.sectionWillBePrinted;
    }
    
    /**
     * Set the specified order.
     * 
     * @param specifiedOrder the order to set
     */
    public void setSpecifiedOrder(SpecifiedOrder specifiedOrder) {
		this.specifiedOrder = specifiedOrder;
	}
    
    /**
     * Gets the specified order.
     * 
     * @return the specifiedOrder
     */
    public SpecifiedOrder getSpecifiedOrder() {
		return specifiedOrder;
	}
    
    /**
	 * Sets the wanted type of the group.
	 * 
	 * @param groupType the group type of the group
	 */
    public void setGroupType(int groupType) {
    	this.groupType = groupType;
    }
    
    /**
	 * Gets the type of the group.
	 * 
	 * @return the group type of the group
	 */
    public int getGroupType() {
    	return groupType;
    }
    
    /**
	 * Sets the formula to set the group direction.
	 * 
	 * @param formula formula to set the group direction
	 */
    public void setGroupDirectionFormula(FormulaField formula) {
    	// With null, any earlier reference is dropped, so getGroupDirectionFormula returns null.
    	if (formula != null) {
    		groupDirectionFormulaRef = createReference(formula);
    	} else {
    		groupDirectionFormulaRef = null;
    	}
    	this.groupDirectionFormula = formula;
    }
    
    /**
	 * Gets the formula to set the group direction.
	 * 
	 * @return formula to set the group direction
	 */
    public FormulaField getGroupDirectionFormula() {
    	if (groupDirectionFormulaRef != null) {
    		return groupDirectionFormulaRef.getValue();
    	}
    	return groupDirectionFormula;
    }  
}
