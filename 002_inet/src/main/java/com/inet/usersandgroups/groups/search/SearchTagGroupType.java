package com.inet.usersandgroups.groups.search;

import com.inet.search.SearchTag;
import com.inet.search.tokenizers.NoTokenTokenizer;

/**
 * Search tag klass.
 * No tokenizing is done on the value.
 */
public class SearchTagGroupType extends SearchTag
{

    /**
     * Constant <code>KEY="grouptype"</code>
     */
    public static final String KEY = "grouptype";

    /**
     * Create new tag
     */
    public SearchTagGroupType()
    {
        // The whole value becomes a single token, so only exact type values match.
        super( KEY, new NoTokenTokenizer(), 100 );
    }

}
