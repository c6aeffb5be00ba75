package com.inet.usersandgroups.api.takeout;

import com.inet.annotations.InternalApi;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A takeout entry with plain text content.
 */
@InternalApi
public class TextTakeoutDataEntry implements TakeoutDataEntry
{
    @Nonnull
    private final String heading;

    @Nonnull
    private final String content;

    /**
     * Creates the entry.
     *
     * @param heading the heading; null is exported as empty text
     * @param content the content; null is exported as empty text
     */
    public TextTakeoutDataEntry( @Nullable String heading, @Nullable String content )
    {
        // Nulls become empty text, so both getters keep their non-null contract.
        this.heading = heading == null ? "" : heading;
        this.content = content == null ? "" : content;
    }

    @Override
    @Nonnull
    public String getHeading()
    {
        return heading;
    }

    @Override
    @Nonnull
    public String getContent()
    {
        return content;
    }

    @Override
    public String toString()
    {
        // For example heading "Phone" and content "123" give "Phone: 123".
        return heading + ": " + content;
    }
}
