package com.inet.usersandgroups.api.takeout;

import com.inet.annotations.InternalApi;

import javax.annotation.Nonnull;

/**
 * One entry of the exported data of a user: a heading and its content as text.
 */
@InternalApi
public interface TakeoutDataEntry
{
    /**
     * @return the heading of the entry, for example the label of a field
     */
    @Nonnull
    String getHeading();

    /**
     * @return the content as text
     */
    @Nonnull
    String getContent();
}
