/*
 * Mirrors another Preferences tree: the root wraps a given node and each child from childSpi wraps
 * the same-named child of its parent's wrapped node, so both trees keep the same shape. Every SPI
 * call forwards to the wrapped node, while AbstractPreferences adds its own locking, child caching
 * and name checks around these calls.
 */
package com.inet.persistence.spi;

import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import com.inet.annotations.InternalApi;

/**
 * Preferences that pass every access to other preferences, for the file persistence that keeps the
 * preferences of the JDK.
 */
@InternalApi
public class WrappedPeferences extends AbstractPreferences
{
    private final Preferences wrapped;

    /**
     * Wraps a root of preferences.
     *
     * @param wrapped the preferences
     */
    public WrappedPeferences( Preferences wrapped )
    {
        super( null, "" );
        this.wrapped = wrapped;
    }

    private WrappedPeferences( WrappedPeferences parent, String name, Preferences wrapped )
    {
        super( parent, name );
        this.wrapped = wrapped;
    }

    @Override
    protected void putSpi( String key, String value )
    {
        wrapped.put( key, value );
    }

    @Override
    protected String getSpi( String key )
    {
        // The null default returns null for a missing key, which AbstractPreferences.get then
        // replaces with the caller's default.
        return wrapped.get( key, null );
    }

    @Override
    protected void removeSpi( String key )
    {
        wrapped.remove( key );
    }

    @Override
    protected void removeNodeSpi() throws BackingStoreException
    {
        wrapped.removeNode();
    }

    @Override
    protected String[] keysSpi() throws BackingStoreException
    {
        return wrapped.keys();
    }

    @Override
    protected String[] childrenNamesSpi() throws BackingStoreException
    {
        return wrapped.childrenNames();
    }

    @Override
    protected AbstractPreferences childSpi( String name )
    {
        // Preferences.node creates the wrapped child if it does not exist yet, so a child is
        // always backed by a real node.
        return new WrappedPeferences( this, name, wrapped.node( name ) );
    }

    @Override
    protected void syncSpi() throws BackingStoreException
    {
        wrapped.sync();
    }

    @Override
    protected void flushSpi() throws BackingStoreException
    {
        wrapped.flush();
    }
}
