package com.inet.designer.swing;

import com.inet.report.Field;

/**
 * A filter for fields.
 * @see FieldComboBox#setFilter(FieldFilter)
 *
 */
public interface FieldFilter
{
    /**
     * Returns true if the field may be listed in the combo box.
     */
    public boolean accepts(Field field);
}
