package com.inet.usersandgroups.user.search;

import com.inet.search.SearchTag;

import java.util.Collections;
import java.util.Set;

/**
 * Search tag for the names of the groups in user authentifications.
 * 
 * The field is multi-valued.
 */
public class SearchTagAuthGroupName extends SearchTag
{
    /**
     * Constant <code>KEY="authgroupname"</code>
     */
    public static final String KEY = "authgroupname";

    /**
     * Create new tag
     */
    public SearchTagAuthGroupName()
    {
        // The value must already be a Set of strings; each element is used unchanged as a token.
        super( KEY, ( value, c ) -> {
            // A null value yields no tokens instead of failing.
            if( value == null )
            {
                return Collections.emptySet();
            }
            return (Set<String>)value;
        }, 100 );
    }
}
