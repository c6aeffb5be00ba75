package com.inet.usersandgroups.user.search;

import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;

import java.util.Collections;

/**
 * Tag that contains the id of a user account.
 */
public class SearchTagUserAccountId extends SearchTag
{

    /**
     * Constant <code>KEY="useraccountid"</code>
     */
    public static final String KEY = "useraccountid";

    /**
     * Create new tag
     */
    public SearchTagUserAccountId()
    {
        // A null value throws here; the id string is one exact token.
        super( KEY, SearchDataType.ID, false, (value, c) -> Collections.singleton(value.toString()), 100 );
    }

}
