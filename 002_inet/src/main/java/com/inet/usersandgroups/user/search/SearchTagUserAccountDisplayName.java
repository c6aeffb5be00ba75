package com.inet.usersandgroups.user.search;

import com.inet.search.SearchTag;
import com.inet.usersandgroups.UsersAndGroups;

import java.util.Collections;

/**
 * Search tag klass for the users full name.
 *
 */
public class SearchTagUserAccountDisplayName extends SearchTag
{

    /**
     * Constant <code>KEY="useraccountdisplayname"</code>
     */
    public static final String KEY = "useraccountdisplayname";

    /**
     * Create new tag
     */
    public SearchTagUserAccountDisplayName()
    {
        // String.valueOf turns a null value into the token "null" instead of throwing; weight 1500
        // is far above the other tags.
        super( KEY, ( value, context ) -> Collections.singleton( String.valueOf( value ) ), 1500, //
               () -> UsersAndGroups.getFieldDisplayName( KEY ) );
    }

}
