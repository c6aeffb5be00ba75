/*
 * Builds the text shown for a group found by the search from its cached search entry, preferring
 * the stored display name over the group name.
 */
package com.inet.usersandgroups.api.groups.search;

import com.inet.annotations.InternalApi;
import com.inet.search.DisplayNameCustomizer;
import com.inet.search.DisplayNameWithListOfIncludedFields;
import com.inet.search.index.SearchTagProvider;
import com.inet.usersandgroups.groups.search.SearchTagGroupName;

import java.util.Collections;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * The display name of a found group is its display name as stored in the cache entry, else its name.
 */
@InternalApi
public class UserGroupDisplayNameCustomizer implements DisplayNameCustomizer
{
    @Override
    @Nonnull
    public DisplayNameWithListOfIncludedFields getDisplayNameAndListOfIncludedFieldsFor( @Nonnull SearchTagProvider searchTagProvider,
                                                                                         @Nonnull Map<String, Object> cacheEntry )
    {
        Object displayName = cacheEntry.get( UserGroupSearchDataCache.DISPLAYNAME );
        Object name = cacheEntry.get( SearchTagGroupName.KEY );
        // The entry value is used as a string through toString. An entry holding only a name
        // "Sales" yields "Sales", and an entry with neither key yields an empty string.
        String text = displayName != null ? displayName.toString() : name != null ? name.toString() : "";
        // The group-name tag is reported as the only included field, even when the text came from
        // the display name.
        return new DisplayNameWithListOfIncludedFields( text, Collections.singletonList( SearchTagGroupName.KEY ) );
    }
}
