/*
 * Defines the search tag for group names, typed as a string map. Each indexed value becomes one
 * token from its toString form, and the selectable entries come from the group manager's map of
 * all group display names.
 */
package com.inet.usersandgroups.groups.search;

import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupManager;

import java.util.Collections;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Search tag klass.
 */
public class SearchTagGroupName extends SearchTag
{
    /**
     * Constant <code>KEY="groupname"</code>
     */
    public static final String KEY = "groupname";

    /**
     * Create new tag
     */
    public SearchTagGroupName()
    {
        // The tokenizer returns a one-element set, so each group contributes exactly one token.
        // The label is resolved through a supplier rather than fixed at construction.
        super( KEY, SearchDataType.StringMap, false, ( value, context ) -> Collections.singleton( value.toString() ), 150,
               () -> UsersAndGroups.getFieldDisplayName( KEY ), true );
    }

    /** {@inheritDoc} */
    @Override
    @Nonnull
    public Map<String, String> getMapData()
    {
        return UserGroupManager.getRecoveryEnabledInstance().getAllGroupDisplayNames();
    }

}
