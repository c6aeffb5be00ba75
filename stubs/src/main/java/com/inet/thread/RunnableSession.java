// Stand-in for the server platform's session of a thread: the values that session locals hold for
// the work (request, task) that a thread runs.
package com.inet.thread;

/**
 * The session of the work that a thread runs.
 */
public interface RunnableSession
{
    /**
     * Returns the value of a session local in this session.
     *
     * @param key the session local
     * @param <T> the value type
     * @return the value or null
     */
    <T> T getSessionValue( SessionLocal<T> key );

    /**
     * Sets the value of a session local in this session.
     *
     * @param key the session local
     * @param value the value, null removes it
     * @param <T> the value type
     */
    <T> void setSessionValue( SessionLocal<T> key, T value );
}
