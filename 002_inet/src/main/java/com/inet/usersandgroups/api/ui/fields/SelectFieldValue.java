package com.inet.usersandgroups.api.ui.fields;

import com.inet.usersandgroups.api.ui.fields.values.FieldValue;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The value of a select field: the selected option as JSON and whether other values or several values may be chosen.
 */
public class SelectFieldValue extends FieldValue
{
    /**
     * Fixed at creation, while allowsMultipleValues can be changed later.
     */
    private final boolean allowsCustomValue;

    /**
     * False until setAllowsMultipleValues is called.
     */
    private boolean allowsMultipleValues;

    /**
     * Creates the value.
     *
     * @param groupingType the display type of the field
     * @param groupKey the key of the group of fields
     * @param fieldKey the key of the field
     * @param jsonValue the selected option(s) as JSON
     * @param allowsCustomValue whether values that are not among the options are allowed
     */
    public SelectFieldValue( @Nonnull String groupingType, @Nonnull String groupKey, @Nonnull String fieldKey,
                             @Nullable String jsonValue, boolean allowsCustomValue )
    {
        // The JSON is passed on unchanged; this class neither parses it nor checks it against
        // allowsMultipleValues.
        super( groupingType, groupKey, fieldKey, jsonValue );
        this.allowsCustomValue = allowsCustomValue;
    }

    /**
     * @return true, if values that are not among the options are allowed
     */
    public boolean isAllowsCustomValue()
    {
        return allowsCustomValue;
    }

    /**
     * @return true, if several options can be selected
     */
    public boolean isAllowsMultipleValues()
    {
        return allowsMultipleValues;
    }

    /**
     * @param allowsMultipleValues whether several options can be selected
     */
    public void setAllowsMultipleValues( boolean allowsMultipleValues )
    {
        this.allowsMultipleValues = allowsMultipleValues;
    }
}
