package com.inet.designer.dialog.visualdb2;

import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.client.page.TSComponent;

import java.io.Serializable;
import java.util.List;

/**
 * Contains information for a {@link TSComponent}, stored as client property of the component.
 */
public class TableSourceInfo implements Serializable {

    /**
     * A null excludedFields means no exclusions. otherFields stays null until setOtherFields is
     * called.
     */
    private boolean enabled;
    private List<FieldVO> excludedFields;
    private List<FieldVO> otherFields;

    /**
     * Creates a new enabled info with no excluded fields.
     */
    public TableSourceInfo() {
        // This default state matches having no info attached at all, so the static setters avoid
        // creating such an instance.
        this(true, null);
    }

    /**
     * Creates a new info that contains specific information about table source components.
     *
     * @param enabled if true this info marks an accessible ts.
     * @param excludedFields the list of fields that should not be used on the table source.
     */
    public TableSourceInfo(boolean enabled, List<FieldVO> excludedFields) {
        super();
        this.enabled = enabled;
        this.excludedFields = excludedFields;
    }

    /**
     * Test if this component is enabled.
     *
     * @return true if the component is enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets if this component should be enabled.
     *
     * @param enabled true if this component should be enabled.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Gets the list of all fields, that are not accessible for the component.
     *
     * @return the excludedFields
     */
    public List<FieldVO> getExcludedFields() {
        // This returns the stored list itself. removeField relies on that to drop fields in place.
        return excludedFields;
    }

    /**
     * Sets the list of all fields, that are not accessible for the component.
     *
     * @param excludedFields the list of excluded fields
     */
    public void setExcludedFields(List<FieldVO> excludedFields) {
        this.excludedFields = excludedFields;
    }

    /**
     * Gets the list of other fields of the component.
     *
     * @return the list of other fields.
     */
    public List<FieldVO> getOtherFields() {
        return otherFields;
    }

    /**
     * Sets the list of other fields of the component.
     *
     * @param otherFields the list of other fields.
     */
    public void setOtherFields(List<FieldVO> otherFields) {
        this.otherFields = otherFields;
    }

    /**
     * Tests if there are fields in the excludedFields list
     *
     * @return true if there are fields in that list
     * @see #setExcludedFields(List)
     */
    public boolean hasExcludedFields() {
        // A null list and an empty list count the same.
        return excludedFields != null && !excludedFields.isEmpty();
    }

    /**
     * Gets the info attached to the component.
     *
     * @param c the table source component.
     * @return the info, which is null if there is no info attached.
     * @see #setInfo(TSComponent, TableSourceInfo)
     */
    public static TableSourceInfo getInfo(TSComponent c) {
        // Any other object stored under this key causes a ClassCastException.
        return (TableSourceInfo)c.getClientProperty("KEY_TS_INFO");
    }

    /**
     * Sets the info to the component.
     *
     * @param c the table source component.
     * @param info the new info.
     * @see #getInfo(TSComponent)
     */
    public static void setInfo(TSComponent c, TableSourceInfo info) {
        c.putClientProperty("KEY_TS_INFO", info);
    }

    /**
     * Tests if a component is enabled.
     *
     * @param c the component to test.
     * @return true if the component is enabled.
     */
    public static boolean isEnabledFor(TSComponent c) {
        TableSourceInfo info = getInfo(c);
        // A missing info counts as enabled.
        return info == null || info.isEnabled();
    }

    /**
     * Modifies the enabled state of a table source component
     *
     * @param c the component to modify
     * @param enabled the new state
     */
    public static void setComponentEnabled(TSComponent c, boolean enabled) {
        TableSourceInfo info = getInfo(c);
        if (info == null) {
            // An absent info already means enabled, so no instance is attached just to record
            // true.
            if (enabled) {
                // don't create the info
                return;
            }
            info = new TableSourceInfo();
        }
        info.setEnabled(enabled);
        setInfo(c, info);
    }

    /**
     * Sets the list of fields that are not allowed in a ts.
     *
     * @param c the component to modify.
     * @param fields the new list of excluded fields.
     */
    public static void setComponentExcludedFields(TSComponent c, List<FieldVO> fields) {
        TableSourceInfo info = getInfo(c);
        if (info == null) {
            // An absent info already means no exclusions, so nothing is attached.
            if (fields == null || fields.isEmpty()) {
                // don't create the info
                return;
            }
            info = new TableSourceInfo();
        }
        // The caller's list is stored as it is. Later changes to it affect isFieldAllowed.
        info.setExcludedFields(fields);
        setInfo(c, info);
    }

    /**
     * Tests if a field is accessible on a specific table source.
     *
     * @param c the table source to test.
     * @param field the field to test.
     * @return whether the field is accessible on the table source.
     */
    public static boolean isFieldAllowed(TSComponent c, FieldVO field) {
        TableSourceInfo info = getInfo(c);
        if (info != null) {
            List<FieldVO> excluded = info.getExcludedFields();
            // Membership uses FieldVO.equals.
            return excluded == null || !excluded.contains(field);
        }
        return true;
    }

    /**
     * Removes a field from a list of components, including all excludes in the info.
     *
     * @param components the components, in which the field is searched.
     * @param field the field to remove.
     */
    public static void removeField(List<TSComponent> components, FieldVO field) {
        // The field is dropped from each table source's field list and from its exclusions.
        // List.remove removes only the first equal entry in each list.
        for (TSComponent c : components) {
            List<FieldVO> list = c.getTableSourceVO().getFieldList();
            if (list != null) {
                list.remove(field);
            }
            TableSourceInfo info = getInfo(c);
            if (info != null && info.hasExcludedFields()) {
                info.getExcludedFields().remove(field);
            }
        }
    }

}
