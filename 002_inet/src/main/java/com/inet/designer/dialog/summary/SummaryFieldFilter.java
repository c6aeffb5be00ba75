package com.inet.designer.dialog.summary;

import com.inet.report.Field;

/**
 * This interface allows filtering the display of the fields within an object of
 * type {@link com.inet.designer.dialog.FieldSelector}.
 *
 */
public interface SummaryFieldFilter
{

    /**
     * Return true if the field is visible and valid in the parent
     * {@link com.inet.designer.dialog.FieldSelector}.
     *
     * @param field the field
     * @return true or false
     */
    public boolean accepts( Field field );
}
