package com.inet.usersandgroups.user.search;

import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;

/**
 * Search tag klass.
 */
public class SearchTagLocked extends SearchTag
{
    /**
     * Constant <code>KEY="locked"</code>
     */
    public static final String KEY = "locked";
    /**
     * Same 0/1 encoding as the active tag, matching the Integer data type.
     */
    private static final Integer FALSE_INT = 0;
    private static final Integer TRUE_INT = 1;
    /**
     * Keep these equal to the Integer values so string queries hit the indexed numbers.
     */
    private static final String FALSE_STR = "0";
    private static final String TRUE_STR = "1";

    /**
     * Create new tag
     */
    public SearchTagLocked()
    {
        super( SearchTagLocked.KEY, SearchDataType.Integer, false, 100 );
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
