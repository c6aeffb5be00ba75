package com.inet.logging;

import javax.annotation.Nullable;

/**
 * Describes the source of the log messages of the current thread, see {@link LogManager#addSourceFactory(SourceFactory)}.
 */
public interface SourceFactory
{
    /**
     * @return the source of the current thread or null if this factory does not know it
     */
    @Nullable
    public SourceDescription getSourceDescription();
}
