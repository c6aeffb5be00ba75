package com.inet.usersandgroups.user.search;

import com.inet.search.SearchTag;
import com.inet.search.tokenizers.TextSearchTokenizer;
import com.inet.usersandgroups.UsersAndGroups;

/**
 * Tag that contains the login id of a user.
 */
public class SearchTagLoginId extends SearchTag
{

    /**
     * Constant <code>KEY="loginid"</code>
     */
    public static final String KEY = "loginid";

    /**
     * Create new tag.
     */
    public SearchTagLoginId()
    {
        // Text tokenizing allows partial word matches on the login id, unlike the ID tags.
        super( KEY, TextSearchTokenizer.DEFAULT, 100, () -> UsersAndGroups.getFieldDisplayName( KEY ) );
    }

}
