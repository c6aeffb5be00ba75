// Stand-in for the server platform's session local: like a thread local, but the value belongs to
// the session of the current thread.
package com.inet.thread;

/**
 * A value per session.
 *
 * @param <T> the value type
 */
public class SessionLocal<T>
{
    /**
     * Returns the value in the session of the current thread.
     *
     * @return the value or null
     */
    public T get()
    {
        return SessionLocator.exists() ? SessionLocator.getCurrent().getSessionValue( this ) : null;
    }

    /**
     * Sets the value in the session of the current thread.
     *
     * @param value the value, null removes it
     */
    public void set( T value )
    {
        SessionLocator.getCurrent().setSessionValue( this, value );
    }

    /**
     * Removes the value from the session of the current thread.
     */
    public void removeThreadFromSession()
    {
        if( SessionLocator.exists() )
        {
            SessionLocator.getCurrent().setSessionValue( this, null );
        }
    }
}
