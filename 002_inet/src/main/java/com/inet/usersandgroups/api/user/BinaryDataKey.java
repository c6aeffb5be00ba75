package com.inet.usersandgroups.api.user;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;

/**
 * The key of binary data of a user account, like the avatar image.
 */
@InternalApi
public class BinaryDataKey
{
    @Nonnull
    private final String key;

    /**
     * One flag drives both the last modified time and the event log; they cannot be set
     * separately.
     */
    private final boolean update;

    /**
     * Creates the key.
     *
     * @param key the key, lower case
     * @param update true if storing the data changes the time of the last change of the account and
     *            writes an entry into the event log
     */
    public BinaryDataKey( @Nonnull String key, boolean update )
    {
        // Stored as given, neither lower-cased nor checked for null here, so callers must pass the
        // lower-case key.
        this.key = key;
        this.update = update;
    }

    /**
     * Returns the key.
     *
     * @return the key
     */
    @Nonnull
    public String getKey()
    {
        return key;
    }

    /**
     * Whether storing the data changes the time of the last change of the account.
     *
     * @return true if it does
     */
    public boolean shouldUpdateLastModified()
    {
        return update;
    }

    /**
     * Whether storing the data writes an entry into the event log.
     *
     * @return true if it does
     */
    public boolean shouldUpdateEventLog()
    {
        // Returns the same flag as shouldUpdateLastModified.
        return update;
    }
}
