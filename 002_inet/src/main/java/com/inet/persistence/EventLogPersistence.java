package com.inet.persistence;

import java.io.IOException;

import com.inet.logging.EventLog;

/**
 * Where the entries of an event log are stored.
 */
public interface EventLogPersistence
{
    /**
     * Appends an entry.
     *
     * @param data the entry
     * @throws IOException if writing fails
     */
    void write( EventLog.EventData data ) throws IOException;

    /**
     * Releases the resources; a later write opens them again.
     *
     * @throws IOException if closing fails
     */
    void close() throws IOException;
}
