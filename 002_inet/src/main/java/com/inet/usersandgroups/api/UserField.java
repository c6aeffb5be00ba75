package com.inet.usersandgroups.api;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;
import com.inet.search.SearchTag;
import com.inet.usersandgroups.UsersAndGroups;

/**
 * A field of the user accounts. Fields are registered as extensions; their label is the
 * display name of their key.
 *
 * @param <VALUE> the type of the value
 */
@InternalApi
public abstract class UserField<VALUE> extends Field<VALUE>
{
    /**
     * Creates a field that is not searchable and has no default value.
     *
     * @param key the key, lower case without spaces
     */
    public UserField( @Nonnull String key )
    {
        // Same as passing a null default value: the field has no search tag and no default.
        this( key, null );
    }

    /**
     * Creates a field that is not searchable.
     *
     * @param key the key, lower case without spaces
     * @param defaultValue the default value
     */
    public UserField( @Nonnull String key, @Nullable VALUE defaultValue )
    {
        super( key, defaultValue );
    }

    /**
     * Creates a searchable field; its key is the one of the search tag.
     *
     * @param searchTag the search tag
     * @param defaultValue the default value
     */
    public UserField( @Nonnull SearchTag searchTag, @Nullable VALUE defaultValue )
    {
        // The key is taken from the search tag, so a field built this way is indexed under that
        // tag.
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

    /**
     * Whether the field was defined by an administrator rather than by a plugin.
     *
     * @return false for the fields of the plugins
     */
    public boolean isCustomField()
    {
        // Plugin fields keep false; only a field defined by an administrator overrides this to
        // return true.
        return false;
    }
}
