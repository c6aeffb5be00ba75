package com.inet.logging;

import javax.annotation.Nonnull;

/**
 * Receives the log events, for example to write them into a file.
 */
public interface LoggingAppender
{
    /**
     * Handle a log event.
     *
     * @param event the event
     */
    public void append( @Nonnull LoggingEvent event );
}
