package com.inet.usersandgroups.api.takeout;

import com.inet.annotations.InternalApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One topic of the exported data of a user: a title, an optional group the topic is shown in, its entries and its
 * priority. Topics with a lower priority are shown first.
 */
@InternalApi
public class TakeoutData
{
    @Nonnull
    private final String title;

    @Nullable
    private final String group;

    @Nonnull
    private final List<TakeoutDataEntry> entries;

    private final int priority;

    /**
     * Creates the topic.
     *
     * @param title the title of the topic
     * @param group the name of the group the topic is shown in, null for none
     * @param entries the entries; null is taken as none
     * @param priority the priority, lower values are shown first
     */
    public TakeoutData( @Nonnull String title, @Nullable String group, @Nullable List<TakeoutDataEntry> entries, int priority )
    {
        // A null title becomes empty text, so getTitle keeps its non-null contract.
        this.title = title == null ? "" : title;
        this.group = group;
        // The list is copied before wrapping, so later changes to the caller's list do not reach
        // the topic and the returned entries cannot be modified. A null list gives the shared
        // empty list.
        this.entries = entries == null ? Collections.<TakeoutDataEntry> emptyList() : Collections.unmodifiableList( new ArrayList<>( entries ) );
        this.priority = priority;
    }

    /**
     * @return the title
     */
    @Nonnull
    public String getTitle()
    {
        return title;
    }

    /**
     * @return the group name or null
     */
    @Nullable
    public String getGroup()
    {
        return group;
    }

    /**
     * @return the entries, read only
     */
    @Nonnull
    public List<TakeoutDataEntry> getEntries()
    {
        return entries;
    }

    /**
     * @return the priority
     */
    public int getPriority()
    {
        return priority;
    }
}
