package com.inet.usersandgroups.user.search;

import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;

/**
 * Search tag klass.
 */
public class SearchTagActive extends SearchTag
{
    /**
     * Constant <code>KEY="active"</code>
     */
    public static final String KEY = "active";
    /**
     * Stored as Integer 0 or 1 to match the Integer data type of this tag.
     */
    private static final Integer FALSE_INT = 0;
    private static final Integer TRUE_INT = 1;
    /**
     * String forms must stay equal to the Integer forms so queries and indexed values agree.
     */
    private static final String FALSE_STR = "0";
    private static final String TRUE_STR = "1";

    /**
     * Create new tag.
     */
    public SearchTagActive()
    {
        super( KEY, SearchDataType.Integer, false, 100 );
    }

    /**
     * Convert a boolean to an Integer for use in the search tag.
     *
     * @param value boolean value
     * @return Integer representation
     */
    public static Integer valueAsInt( boolean value )
    {
        return value ? TRUE_INT : FALSE_INT;
    }

    /**
     * Convert a boolean to a String for use in the search tag.
     *
     * @param value boolean value
     * @return String representation
     */
    public static String valueAsString( boolean value )
    {
        return value ? TRUE_STR : FALSE_STR;
    }

}
