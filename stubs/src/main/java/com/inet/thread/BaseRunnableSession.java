// Stand-in for the server platform's session of a thread: keeps the values of the session locals.
package com.inet.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A session that keeps the values of the session locals.
 */
public class BaseRunnableSession implements RunnableSession
{
    private final Map<SessionLocal<?>, Object> values = new ConcurrentHashMap<>();

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings( "unchecked" )
    public <T> T getSessionValue( SessionLocal<T> key )
    {
        return (T)values.get( key );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> void setSessionValue( SessionLocal<T> key, T value )
    {
        if( value == null )
        {
            values.remove( key );
        }
        else
        {
            values.put( key, value );
        }
    }
}
