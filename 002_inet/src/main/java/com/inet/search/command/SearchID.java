package com.inet.search.command;

import java.util.Objects;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;

/**
 * Identifies the searches of one client, like the searches of one search field: a newer search with
 * the same id cancels an older one that still runs. Two ids are equal if their names are equal; the
 * timestamp tells which search is newer.
 */
@InternalApi
public class SearchID
{
    @Nonnull
    private final String id;

    private final long timestamp;

    /**
     * Creates an id.
     *
     * @param id the name of the search source
     * @param timestamp the time when the search was started
     */
    public SearchID( @Nonnull String id, long timestamp )
    {
        // A null name is rejected at once because equals() and hashCode() dereference it.
        this.id = Objects.requireNonNull( id );
        this.timestamp = timestamp;
    }

    /**
     * Returns the time when the search was started.
     *
     * @return the time in ms
     */
    public long getTimestamp()
    {
        return timestamp;
    }

    @Override
    public boolean equals( Object obj )
    {
        // The timestamp is ignored, so a newer search of the same source finds the older one in a
        // map or set; the timestamp then tells which one is newer.
        return obj instanceof SearchID && id.equals( ( (SearchID)obj ).id );
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    @Override
    public String toString()
    {
        // For example, "field@1000" for the name "field" and the timestamp 1000.
        return id + "@" + timestamp;
    }
}
