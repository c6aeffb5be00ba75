package com.inet.usersandgroups.api.user.fields;

import com.inet.id.GUID;
import com.inet.search.SearchTag;
import com.inet.search.tokenizers.PhoneNumberTokenizer;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.BasicFieldValidation;
import com.inet.usersandgroups.api.UserField;

/**
 * The phone number of an user.
 */
public class FieldTelephone extends UserField<String>
{
    /**
     * Name of the underlying java property.
     */
    public static final String KEY = "telephone";

    /**
     * Creates a field that can hold a phone number for one user AND supports using it in for searching.
     */
    public FieldTelephone()
    {
        super( createSearchTag(), "" );
    }

    private static SearchTag createSearchTag()
    {
        // A new PhoneNumberTokenizer is created for each field instance, unlike the shared
        // TextSearchTokenizer.DEFAULT.
        return new SearchTag( KEY, new PhoneNumberTokenizer(), 800, () -> UsersAndGroups.getFieldDisplayName( KEY ) );
    }

    @Override
    public String getValidOrDefaultValue( String fieldValue, GUID onEntry )
    {
        // Null is mapped to the empty default before the base class sees it.
        if( fieldValue == null )
            return "";
        return super.getValidOrDefaultValue( fieldValue, onEntry );
    }

    @Override
    public void validate( String value )
    {
        super.validate( value );
        BasicFieldValidation.throwIfNull( value );
        // Values longer than 50 characters are rejected. A null value is rejected before that.
        BasicFieldValidation.throwIfLengthExceedsLimit( value, 50 );
    }
}
