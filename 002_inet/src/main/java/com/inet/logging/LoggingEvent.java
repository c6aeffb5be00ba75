package com.inet.logging;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A single log message with the data of its creation.
 */
public class LoggingEvent
{
    private final String             loggerName;

    private final SourceDescription source;

    private final LogLevel          level;

    private final Object            message;

    private final String            logId;

    /**
     * Time and thread name are taken when the event is made, in the logging thread; the spooler
     * writes the event later in another thread.
     */
    private final long              timeMillis = System.currentTimeMillis();

    private final String            threadName = Thread.currentThread().getName();

    /**
     * @param loggerName the name of the logger
     * @param source the source of the message or null
     * @param level the level of the message
     * @param message the message, can be a Throwable
     * @param logId the id of the thread, see {@link LogID}
     */
    public LoggingEvent( String loggerName, @Nullable SourceDescription source, @Nonnull LogLevel level, Object message, @Nullable String logId )
    {
        this.loggerName = loggerName;
        this.source = source;
        this.level = level;
        this.message = message;
        // The id is passed in because LogID is per thread, and the spooler would see its own.
        this.logId = logId;
    }

    /**
     * @return the name of the logger
     */
    public String getLoggerName()
    {
        return loggerName;
    }

    /**
     * @return the source of the message or null
     */
    @Nullable
    public SourceDescription getSource()
    {
        return source;
    }

    /**
     * @return the level
     */
    @Nonnull
    public LogLevel getLevel()
    {
        return level;
    }

    /**
     * @return the message, can be a Throwable
     */
    public Object getMessage()
    {
        return message;
    }

    /**
     * @return the id of the logging thread or null
     */
    @Nullable
    public String getLogId()
    {
        return logId;
    }

    /**
     * @return the creation time as {@link System#currentTimeMillis()}
     */
    public long getTimeMillis()
    {
        return timeMillis;
    }

    /**
     * @return the name of the logging thread
     */
    public String getThreadName()
    {
        return threadName;
    }
}
