package com.inet.usersandgroups.api.user.fields;

import com.inet.annotations.InternalApi;
import com.inet.id.GUID;
import com.inet.search.SearchTag;
import com.inet.search.tokenizers.TextSearchTokenizer;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.BasicFieldValidation;
import com.inet.usersandgroups.api.UserField;

/**
 * The last name of a user.
 */
@InternalApi
public class FieldLastName extends UserField<String>
{
    /**
     * Name of the underlying java property.
     */
    public static final String KEY = "lastname";

    /**
     * Creates a field that can hold the last name AND supports using it in for searching.
     */
    public FieldLastName()
    {
        super( createSearchTag(), "" );
    }

    private static SearchTag createSearchTag()
    {
        // The weight of 1200 is the highest among these field tags.
        return new SearchTag( KEY, TextSearchTokenizer.DEFAULT, 1200, () -> UsersAndGroups.getFieldDisplayName( KEY ) );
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
        // Last names longer than 50 characters are rejected. A null value is rejected before that.
        BasicFieldValidation.throwIfLengthExceedsLimit( value, 50 );
    }
}
