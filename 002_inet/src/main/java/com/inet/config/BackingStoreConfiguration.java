package com.inet.config;

import com.inet.logging.LogManager;

import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A configuration that is stored in a node of the {@link Preferences}. The values are also kept in memory, so they stay
 * readable if the node is removed. Each change writes the key "timestamp", which shows other processes that the
 * configuration has changed.
 */
public class BackingStoreConfiguration extends TempConfiguration
{
    /**
     * The key of the time of the last change.
     */
    static final String TIMESTAMP = "timestamp";

    @Nonnull
    private final Preferences node;

    /**
     * Read a configuration from its node.
     *
     * @param node the node of the configuration
     * @param scope the scope
     * @throws BackingStoreException if the node can not be read
     */
    BackingStoreConfiguration( @Nonnull Preferences node, int scope ) throws BackingStoreException
    {
        super( node.name(), scope, null );
        this.node = node;
        load();
    }

    /**
     * Copy all values of the node into memory.
     *
     * @throws BackingStoreException if the node can not be read
     */
    private synchronized void load() throws BackingStoreException
    {
        properties.clear();
        for( String key : node.keys() )
        {
            String value = node.get( key, null );
            if( value != null )
            {
                properties.setProperty( key, value );
            }
        }
    }

    /**
     * Read the values that other processes have written to the backing store.
     *
     * @throws BackingStoreException if the backing store can not be read
     */
    public void syncWithBackingStore() throws BackingStoreException
    {
        node.sync();
        load();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void put( @Nonnull String key, @Nullable String value )
    {
        write( key, value );
        super.put( key, value );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putAll( @Nonnull Properties values )
    {
        for( String key : values.stringPropertyNames() )
        {
            write( key, values.getProperty( key ) );
        }
        super.putAll( values );
    }

    /**
     * Write a value and the time of the change to the node.
     *
     * @param key the key
     * @param value the value, null removes the key
     */
    private synchronized void write( @Nonnull String key, @Nullable String value )
    {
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
     * {@inheritDoc}
     */
    @Override
    public void flush()
    {
        try
        {
            node.flush();
        }
        catch( BackingStoreException | IllegalStateException ex )
        {
            LogManager.getConfigLogger().error( ex );
        }
    }

    /**
     * @return the node of this configuration
     */
    @Nonnull
    Preferences getNode()
    {
        return node;
    }
}
