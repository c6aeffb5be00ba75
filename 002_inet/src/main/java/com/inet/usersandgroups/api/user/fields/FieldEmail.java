package com.inet.usersandgroups.api.user.fields;

import com.inet.annotations.InternalApi;
import com.inet.id.GUID;
import com.inet.search.SearchTag;
import com.inet.search.tokenizers.EmailAddressTokenizer;
import com.inet.search.tokenizers.SearchTokenizer;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.BasicFieldValidation;
import com.inet.usersandgroups.api.UserField;
import com.inet.usersandgroups.api.ui.fields.EmailAddressHelper;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * An email address
 */
@InternalApi
public class FieldEmail extends UserField<String>
{
    /**
     * Name of the underlying java property.
     */
    public static final String KEY = "email";

    /**
     * Applies to the whole stored string, which may contain several addresses. Validation and
     * defaulting both use this limit.
     */
    private static final int VALUE_LENGTH_LIMIT = 100;

    /**
     * Creates a field that can hold one or more email addresses for one user AND supports using them in for searching.
     */
    public FieldEmail()
    {
        super( createSearchTag(), "" );
    }

    private static SearchTag createSearchTag()
    {
        // 1000 is this tag's number among the field tags: firstname uses 950, lastname 1200, note
        // 875, telephone 800 and blockingnotice 905.
        return new SearchTag( KEY, createTokenizer(), 1000, () -> UsersAndGroups.getFieldDisplayName( KEY ) );
    }

    private static SearchTokenizer createTokenizer()
    {
        EmailAddressTokenizer tokenizer = new EmailAddressTokenizer();
        // Wraps the email tokenizer so that in context 3 callers always get at least one token.
        return ( text, context ) -> {
            Set<String> tokens = tokenizer.tokens( text, context);
            // in context 3 an empty result is replaced by a single null token
            if( tokens.isEmpty() && context == 3  )
            {
                // This is a set that holds a single null element, not an empty set. Consumers in
                // context 3 must handle a null token.
                return Collections.singleton( null );
            }
            return tokens;
        };
    }

    @Override
    public String getValidOrDefaultValue( String value, @Nullable GUID entryID )
    {
        // A null value becomes the empty default, so the helper is never called with null.
        if( value == null )
            return "";
        return EmailAddressHelper.get().getValidOrDefaultValue( this, value, VALUE_LENGTH_LIMIT, entryID );
    }

    @Override
    public void validate( String email )
    {
        // Check order: the base checks run first, then null, then the 100-character limit, then
        // per-address syntax. A too-long value therefore fails before its addresses are parsed.
        super.validate( email );
        BasicFieldValidation.throwIfNull( email );
        BasicFieldValidation.throwIfLengthExceedsLimit( email, VALUE_LENGTH_LIMIT );
        EmailAddressHelper.get().throwIfContainsInvalidEmailAddresses( email );
    }
}
