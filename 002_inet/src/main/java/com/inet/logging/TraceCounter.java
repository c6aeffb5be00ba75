package com.inet.logging;

import javax.annotation.Nonnull;

/**
 * Counts the stack traces that the log writes, see {@link LogManager#setTraceCounter(TraceCounter)}.
 */
public interface TraceCounter
{
    /**
     * Called for each throwable that is written to the log.
     *
     * @param trace the throwable
     */
    public void count( @Nonnull Throwable trace );
}
