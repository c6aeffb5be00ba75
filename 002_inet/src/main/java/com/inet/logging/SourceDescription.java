package com.inet.logging;

import javax.annotation.Nonnull;

/**
 * Describes where a log message comes from, for example the request or the task that is running.
 */
public class SourceDescription
{
    @Nonnull
    private final String description;

    /**
     * @param description the readable description of the source
     */
    public SourceDescription( @Nonnull String description )
    {
        this.description = description;
    }

    /**
     * @return the readable description of the source
     */
    @Override
    public String toString()
    {
        // FormattedLogStream.format writes this text between parentheses.
        return description;
    }
}
