package com.inet.usersandgroups.groups.search;

import com.inet.search.SearchTag;
import com.inet.search.tokenizers.SearchTokenizer;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * Search tag klass.
 */
public class SearchTagMemberId extends SearchTag
{

    /**
     * Constant <code>KEY="memberid"</code>
     */
    public static final String KEY = "memberid";

    /**
     * Create new tag
     */
    public SearchTagMemberId()
    {
        super( KEY, createTokenizer(), 100 );
    }

    @SuppressWarnings( "unchecked" )
    private static SearchTokenizer createTokenizer()
    {
        // The value must be a Set of member ids; each id is indexed as its string form, and
        // duplicates collapse in the resulting set.
        return ( value, context ) -> ((Set<?>)value).stream().map( Object::toString ).collect( Collectors.toSet() );
    }
}
