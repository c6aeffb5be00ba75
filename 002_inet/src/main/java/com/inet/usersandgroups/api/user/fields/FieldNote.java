package com.inet.usersandgroups.api.user.fields;

import com.inet.annotations.InternalApi;
import com.inet.id.GUID;
import com.inet.search.SearchTag;
import com.inet.search.tokenizers.TextSearchTokenizer;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.BasicFieldValidation;
import com.inet.usersandgroups.api.UserField;

/**
 * A textual note about the user.
 */
@InternalApi
public class FieldNote extends UserField<String>
{
    /**
     * Name of the underlying java property.
     */
    public static final String KEY = "note";

    /**
     * Creates a field that can hold a note for one user AND supports using it in for searching.
     */
    public FieldNote()
    {
        super( createSearchTag(), "" );
    }

    private static SearchTag createSearchTag()
    {
        // The weight of 875 is lower than those of the name and email tags.
        return new SearchTag( KEY, TextSearchTokenizer.DEFAULT, 875, () -> UsersAndGroups.getFieldDisplayName( KEY ) );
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
        // Notes allow up to 1000 characters, which is much more than the 50 allowed for names.
        BasicFieldValidation.throwIfLengthExceedsLimit( value, 1000 );
    }
}
