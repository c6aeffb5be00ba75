// Stand-in for the server platform's session scope: gives the current thread a new empty session
// until the scope is closed, then puts back the session it had before.
package com.inet.thread;

/**
 * A new session for the current thread while the scope is open.
 */
public class SessionLocalScope implements AutoCloseable
{
    private final RunnableSession previous;

    /**
     * Opens the scope.
     *
     * @param previous the session of the thread before
     */
    private SessionLocalScope( RunnableSession previous )
    {
        this.previous = previous;
    }

    /**
     * Gives the current thread a new session.
     *
     * @return the scope to close afterwards
     */
    public static SessionLocalScope create()
    {
        SessionLocalScope scope = new SessionLocalScope( SessionLocator.exists() ? SessionLocator.getCurrent() : null );
        SessionLocator.setCurrent( new BaseRunnableSession() );
        return scope;
    }

    /**
     * Puts back the session the thread had before.
     */
    @Override
    public void close()
    {
        SessionLocator.setCurrent( previous );
    }
}
