/*
 * Declares the date-typed search tag for a user's last access time. Its field label is looked up
 * from UsersAndGroups by the tag key through a supplier.
 */
package com.inet.usersandgroups.user.search;

import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;
import com.inet.usersandgroups.UsersAndGroups;

/**
 * Search tag klass.
 */
public class SearchTagLastAccess extends SearchTag
{
    /**
     * Constant <code>KEY="lastaccess"</code>
     */
    public static final String KEY = "lastaccess";

    /**
     * Create new tag
     */
    public SearchTagLastAccess()
    {
        super( KEY, SearchDataType.Date, false, 100, () -> UsersAndGroups.getFieldDisplayName( KEY ) );
    }

}
