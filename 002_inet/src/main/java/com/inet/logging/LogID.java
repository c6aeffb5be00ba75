package com.inet.logging;

/**
 * A short id of the current thread that is written with each log message, for example the id of a request.
 */
public class LogID
{
    /**
     * Each thread has its own id, and threads it starts do not inherit it. A pooled thread keeps
     * the id until it is set to null.
     */
    private static final ThreadLocal<String> ID = new ThreadLocal<>();

    /**
     * Set the id for all messages that the current thread logs.
     *
     * @param id the id, null to remove it
     */
    public static void setID( String id )
    {
        ID.set( id );
    }

    /**
     * @return the id of the current thread or null
     */
    public static String getID()
    {
        return ID.get();
    }
}
