package com.inet.usersandgroups.api.user.fields;

import com.inet.search.SearchTag;
import com.inet.search.tokenizers.TextSearchTokenizer;
import com.inet.usersandgroups.api.BasicFieldValidation;
import com.inet.usersandgroups.api.UserField;

/**
 * A notice explaining why a user account is blocked.
 */
public class FieldUserBlockingNotice extends UserField<String>
{
    /**
     * Name of the underlying java property.
     */
    public static final String KEY = "blockingnotice";

    private static final int MAX_VALUE_LENGTH = 1000;

    /**
     * Creates a field for an "explanation string" when an account is blocked.
     */
    public FieldUserBlockingNotice()
    {
        // The default is null rather than "", so "no notice" stays distinct from an empty notice.
        super( createSearchTag(), null );
    }

    private static SearchTag createSearchTag()
    {
        // No display-name supplier is given, unlike the other user fields.
        return new SearchTag( KEY, TextSearchTokenizer.DEFAULT, 905 );
    }

    @Override
    public void validate( String value )
    {
        super.validate( value );
        // Null is allowed here. It is treated as empty only for the length check, not rejected
        // like in the other fields.
        value = value == null ? "" : value;
        BasicFieldValidation.throwIfLengthExceedsLimit( value, MAX_VALUE_LENGTH );
    }
}
