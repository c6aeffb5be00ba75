package com.inet.usersandgroups.api.ui.fields;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Collects the changed values of a user account while the fields of an edit are saved; the values are then written
 * to the account in one update.
 */
public class UserUpdateData
{
    /**
     * A LinkedHashMap, so the values iterate in the order of their first addition; adding a key
     * again keeps its place but takes the new value.
     */
    private final Map<String, Object> userData = new LinkedHashMap<>();

    /**
     * Adds or replaces the value of a field.
     *
     * @param fieldKey the key of the user field
     * @param value the new value, null to remove the value
     */
    public void addUserData( @Nonnull String fieldKey, @Nullable Object value )
    {
        if( fieldKey == null )
        {
            throw new IllegalArgumentException( "fieldKey must not be null" );
        }
        // A null value is stored as an entry, unlike a key that was never added.
        userData.put( fieldKey, value );
    }

    /**
     * Returns the collected values.
     *
     * @return the values by field key, read only
     */
    @Nonnull
    public Map<String, Object> getUserData()
    {
        // A read-only view, not a copy: values added later are visible through it.
        return Collections.unmodifiableMap( userData );
    }
}
