package com.inet.config;

import com.inet.logging.LogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A configuration whose values are kept in memory and, if it has a node of the {@link Preferences}, also in this node.
 * The values stay readable if the node is removed. Each change of a stored configuration writes the key "timestamp",
 * which shows other processes that the configuration has changed.
 */
public class BackingStoreConfiguration implements Configuration
{
    /**
     * The key of the time of the last change.
     */
    static final String         TIMESTAMP  = "timestamp";

    @Nonnull
    private final String        name;

    private final int           scope;

    @Nullable
    private final Preferences   node;

    /**
     * The values in memory; changed only under the lock of this object.
     */
    protected final Properties  properties = new Properties();

    /**
     * Create a configuration that is kept in memory only.
     *
     * @param name the name
     * @param scope the scope
     */
    protected BackingStoreConfiguration( @Nonnull String name, int scope )
    {
        this.name = name;
        this.scope = scope;
        this.node = null;
    }

    /**
     * Read a configuration from its node.
     *
     * @param node the node of the configuration
     * @param scope the scope
     * @throws BackingStoreException if the node can not be read
     */
    BackingStoreConfiguration( @Nonnull Preferences node, int scope ) throws BackingStoreException
    {
        this.name = node.name();
        this.scope = scope;
        this.node = node;
        // Memory is filled from the node, so the values stay readable even if the node is removed
        // later.
        load();
    }

    /**
     * Copy all values of the node into memory.
     *
     * @throws BackingStoreException if the node can not be read
     */
    private synchronized void load() throws BackingStoreException
    {
        // Clearing first drops the keys that another process removed from the node.
        properties.clear();
        for( String key : node.keys() )
        {
            String value = node.get( key, null );
            // A key can vanish between keys() and get(); such a key is skipped.
            if( value != null )
            {
                properties.setProperty( key, value );
            }
        }
    }

    /**
     * Read the values that other processes have written to the backing store. Does nothing for a configuration in
     * memory.
     *
     * @throws BackingStoreException if the backing store can not be read
     */
    public void syncWithBackingStore() throws BackingStoreException
    {
        if( node != null )
        {
            // sync fetches the changes of other processes before they are copied into memory.
            node.sync();
            load();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String get( @Nonnull String key )
    {
        return get( key, null );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String get( @Nonnull String key, String def )
    {
        return properties.getProperty( key, def );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void put( @Nonnull String key, @Nullable String value )
    {
        // The listeners are informed after the lock is released, so they run without holding the
        // lock of this configuration.
        synchronized( this )
        {
            write( key, value );
        }
        changed( Collections.singletonList( key ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putAll( @Nonnull Properties values )
    {
        // stringPropertyNames also includes the keys of the defaults of the given properties. The
        // names are collected before the lock is taken.
        List<String> keys = new ArrayList<>( values.stringPropertyNames() );
        synchronized( this )
        {
            for( String key : keys )
            {
                write( key, values.getProperty( key ) );
            }
        }
        changed( keys );
    }

    /**
     * Write a value into memory and into the node, with the time of the change.
     *
     * @param key the key
     * @param value the value, null removes the key
     */
    private void write( @Nonnull String key, @Nullable String value )
    {
        // Memory is changed first, so the value is readable even if writing into the node fails.
        if( value == null )
        {
            properties.remove( key );
        }
        else
        {
            properties.setProperty( key, value );
        }
        if( node == null )
        {
            return;
        }
        try
        {
            if( value == null )
            {
                node.remove( key );
            }
            else
            {
                node.put( key, value );
            }
            // Every single write stores its own time, and memory gets the same time, so the
            // timestamp shows in getProperties. A configuration kept in memory only never gets a
            // timestamp.
            String timestamp = String.valueOf( System.currentTimeMillis() );
            node.put( TIMESTAMP, timestamp );
            properties.setProperty( TIMESTAMP, timestamp );
        }
        catch( IllegalStateException | IllegalArgumentException ex )
        {
            // the node was removed or the value is too long for the backing store
            LogManager.getConfigLogger().error( ex );
        }
    }

    /**
     * Report changed keys to the configuration manager, which informs its listeners.
     *
     * @param keys the changed keys
     */
    private void changed( @Nonnull List<String> keys )
    {
        ConfigurationManagerImplBase.propertiesChanged( this, keys );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public synchronized Properties getProperties()
    {
        Properties result = new Properties();
        // This returns a copy, so changes made by the caller do not reach this configuration.
        result.putAll( properties );
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public String getName()
    {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getScope()
    {
        return scope;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void flush()
    {
        if( node == null )
        {
            return;
        }
        try
        {
            node.flush();
        }
        catch( BackingStoreException | IllegalStateException ex )
        {
            // A failed flush is only logged, and the values stay in memory.
            LogManager.getConfigLogger().error( ex );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return ConfigurationManager.getScopeName( scope ) + '/' + name;
    }
}
