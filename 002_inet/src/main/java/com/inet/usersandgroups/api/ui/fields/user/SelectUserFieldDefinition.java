package com.inet.usersandgroups.api.ui.fields.user;

import com.inet.field.ConfigurableDefaultValue;
import com.inet.field.SelectOption;
import com.inet.field.SelectOptionResult;
import com.inet.field.SelectableField;
import com.inet.lib.json.Json;
import com.inet.usersandgroups.api.UserField;
import com.inet.usersandgroups.api.ui.fields.SelectFieldValue;
import com.inet.usersandgroups.api.user.UserAccount;

/**
 * Definition object for a select field based on a UserField.
 */
public abstract class SelectUserFieldDefinition<T> extends UserFieldDefinition<T> implements ConfigurableDefaultValue, SelectableField
{
    /**
     * @param groupKey the group key
     * @param relatedUserField the user field this definition is related with
     * @param sortPrio the sort priority
     */
    public SelectUserFieldDefinition( String groupKey, UserField<T> relatedUserField, int sortPrio )
    {
        // The select grouping type is fixed here, so subclasses cannot pick another one.
        super( groupKey, "fieldtype_select", sortPrio, relatedUserField );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SelectFieldValue getFieldValue( UserAccount userAccount )
    {
        String jSONValue;
        String string = "";
        SelectOption textValue = getValue( userAccount );

        // A missing option, or one with a null value, is sent as an empty option so the client
        // always gets a JSON object. The string stays empty and the field is hidden in the
        // preview.
        if( textValue == null || textValue.getValue() == null )
        {
            jSONValue = new Json().toJson( new SelectOption( "", "" ) );
        }
        else
        {
            jSONValue = new Json().toJson( textValue );
            string = textValue.getValue();
        }

        SelectFieldValue value =
                new SelectFieldValue( getGroupingType(), getGroupKey(), getFieldKey(), jSONValue, allowsCustomValue() );

        // The field shows in the preview only when the selected option has a non-empty value.
        value.setVisibleInPreview( string != null && !string.isEmpty() );
        value.setAllowsMultipleValues( allowsMultipleValues() );
        value.setEnabled( isEnabled() );
        return value;
    }

    /**
     * Get the SelectOption for a user
     * 
     * @param userAccount the user
     * @return the SelectOption or null
     */
    public abstract SelectOption getValue( UserAccount userAccount );

    /**
     * Get the all options of the field that contains the searchString.<br>
     * The search must be case insensitive.
     * 
     * @param searchText the text that must be included
     * @param offset the offset of the first option
     * @param count the maximal count of options to respond
     * @return all options of the field
     */
    public abstract SelectOptionResult getOptions( UserAccount userAccount, String searchText, int offset, int count );

    /**
     * @return true, if the field allow to use values not included in the options
     */
    @Override
    public boolean allowsCustomValue()
    {
        return false;
    }

    /**
     * @return true, if the field allows multiple values
     */
    @Override
    public boolean allowsMultipleValues()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefaultValue( String stringDefaultValue )
    {
        // The plain string becomes the value of an option with an empty label. The superclass then
        // gets this JSON, so convertFromString must accept the JSON form of a SelectOption.
        stringDefaultValue = new Json().toJson( new SelectOption( stringDefaultValue, "" ) );

        super.setDefaultValue( stringDefaultValue );
    }

}
