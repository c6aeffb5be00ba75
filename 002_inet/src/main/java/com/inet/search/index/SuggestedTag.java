package com.inet.search.index;

import com.inet.search.SearchDataType;

import javax.annotation.Nonnull;

/**
 * A suggested tag to be shown to the user.
 */
public interface SuggestedTag
{
    /**
     * @return the tag key as used internally
     */
    @Nonnull
    String getTag();

    /**
     * @return the tag priority, higher values indicate preference over lower ones
     */
    default int getPriority()
    {
        return 0;
    }

    /**
     * @return a display name to show to the user
     */
    @Nonnull
    String getDisplayName();

    /**
     * Determine whether to suggest this tag.
     *
     * @return true if tag should be suggested in the default view.
     */
    boolean isSuggestedTag();

    /**
     * Determine the data type of this field.
     *
     * @return the data type of this field.
     * @see SearchDataType#String
     */
    @Nonnull
    default SearchDataType getDataType()
    {
        return SearchDataType.String;
    }
}
