package com.inet.usersandgroups.api;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;
import com.inet.search.SearchTag;
import com.inet.usersandgroups.UsersAndGroups;

/**
 * A field of the user groups. Fields are registered as extensions; their label is the
 * display name of their key.
 *
 * @param <VALUE> the type of the value
 */
@InternalApi
public abstract class UserGroupField<VALUE> extends Field<VALUE>
{
    /**
     * Creates a field that is not searchable.
     *
     * @param key the key, lower case without spaces
     * @param defaultValue the default value
     */
    public UserGroupField( @Nonnull String key, @Nullable VALUE defaultValue )
    {
        // Without a search tag the field is left out of the group search index and its cache
        // entries.
        super( key, defaultValue );
    }

    /**
     * Creates a searchable field; its key is the one of the search tag.
     *
     * @param searchTag the search tag
     * @param defaultValue the default value
     */
    public UserGroupField( @Nonnull SearchTag searchTag, @Nullable VALUE defaultValue )
    {
        super( searchTag, defaultValue );
    }

    /**
     * Returns the display name of the key.
     */
    @Override
    public String getLabel()
    {
        // The label depends on the key alone, so two fields with the same key show the same label.
        return UsersAndGroups.getFieldDisplayName( getKey() );
    }
}
