// Stand-in for the server platform's locator of the session of the current thread.
package com.inet.thread;

/**
 * Finds the session of the current thread.
 */
public class SessionLocator
{
    private static final ThreadLocal<RunnableSession> CURRENT = new ThreadLocal<>();

    private SessionLocator()
    {
    }

    /**
     * Whether the current thread has a session.
     *
     * @return true if it has one
     */
    public static boolean exists()
    {
        return CURRENT.get() != null;
    }

    /**
     * Returns the session of the current thread, and gives the thread a new one if it has none.
     *
     * @return the session
     */
    public static RunnableSession getCurrent()
    {
        RunnableSession session = CURRENT.get();
        if( session == null )
        {
            session = new BaseRunnableSession();
            CURRENT.set( session );
        }
        return session;
    }

    /**
     * Sets the session of the current thread.
     *
     * @param session the session, null to remove it
     */
    static void setCurrent( RunnableSession session )
    {
        if( session == null )
        {
            CURRENT.remove();
        }
        else
        {
            CURRENT.set( session );
        }
    }
}
