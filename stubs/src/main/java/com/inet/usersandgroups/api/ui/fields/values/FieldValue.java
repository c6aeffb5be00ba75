// Stand-in for the server platform's value of a field as it is sent to the user manager web
// client: the field's identity, its value as JSON text and how the client shows it.
package com.inet.usersandgroups.api.ui.fields.values;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The value of one field of an object for the client.
 */
public class FieldValue
{
    private final String groupingType;

    private final String groupKey;

    private final String fieldKey;

    private final String value;

    private boolean visibleInPreview = true;

    private boolean enabled = true;

    /**
     * Creates the value.
     *
     * @param groupingType the display type of the field
     * @param groupKey the key of the group of fields the field is shown in
     * @param fieldKey the key of the field
     * @param value the value as text, for complex values as JSON
     */
    public FieldValue( @Nonnull String groupingType, @Nonnull String groupKey, @Nonnull String fieldKey, @Nullable String value )
    {
        this.groupingType = groupingType;
        this.groupKey = groupKey;
        this.fieldKey = fieldKey;
        this.value = value;
    }

    /**
     * @return the display type of the field
     */
    public String getGroupingType()
    {
        return groupingType;
    }

    /**
     * @return the key of the group of fields
     */
    public String getGroupKey()
    {
        return groupKey;
    }

    /**
     * @return the key of the field
     */
    public String getFieldKey()
    {
        return fieldKey;
    }

    /**
     * @return the value as text
     */
    public String getValue()
    {
        return value;
    }

    /**
     * @return true, if the value is shown in the preview of the object
     */
    public boolean isVisibleInPreview()
    {
        return visibleInPreview;
    }

    /**
     * @param visibleInPreview whether the value is shown in the preview of the object
     */
    public void setVisibleInPreview( boolean visibleInPreview )
    {
        this.visibleInPreview = visibleInPreview;
    }

    /**
     * @return true, if the value can be edited
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * @param enabled whether the value can be edited
     */
    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }
}
