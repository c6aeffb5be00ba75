package com.inet.usersandgroups.user.search;

import com.inet.annotations.InternalApi;
import com.inet.search.SearchTag;
import com.inet.search.tokenizers.TextSearchTokenizer;

/**
 * Tag that contains the type of a user account.
 */
@InternalApi
public class SearchTagUserAccountType extends SearchTag
{

    /**
     * Constant <code>KEY="useraccounttype"</code>
     */
    public static final String KEY = "useraccounttype";

    /**
     * Create new tag.
     */
    public SearchTagUserAccountType()
    {
        // Weight 0 like the permissions tag, while most tags use 100.
        super( KEY, TextSearchTokenizer.DEFAULT, 0 );
    }

}
