// Stand-in for the server platform's lock key of binary user data: the pair of a user id and a data
// key, so that reads and writes of the same data can be serialized.
package com.inet.usersandgroups.user.persistence;

import java.util.Objects;

import javax.annotation.Nonnull;

import com.inet.id.GUID;

/**
 * The key of a lock on binary data of a user. Keys with the same id and data key are equal.
 */
public final class BinaryDataSyncObject
{
    private final GUID id;

    private final String key;

    private BinaryDataSyncObject( GUID id, String key )
    {
        this.id = id;
        this.key = key;
    }

    /**
     * Returns the lock key.
     *
     * @param id the id of the user
     * @param key the key of the data
     * @return the lock key
     */
    @Nonnull
    public static BinaryDataSyncObject of( GUID id, String key )
    {
        return new BinaryDataSyncObject( id, key );
    }

    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof BinaryDataSyncObject && Objects.equals( id, ( (BinaryDataSyncObject)obj ).id ) && Objects.equals( key, ( (BinaryDataSyncObject)obj ).key );
    }

    @Override
    public int hashCode()
    {
        return Objects.hash( id, key );
    }

    @Override
    public String toString()
    {
        return "binary:" + id + ":" + key;
    }
}
