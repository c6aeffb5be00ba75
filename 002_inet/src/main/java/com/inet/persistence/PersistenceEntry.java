package com.inet.persistence;

import com.inet.annotations.InternalApi;
import com.inet.error.ErrorCode;
import com.inet.lib.util.EncodingFunctions;
import com.inet.persistence.crypto.CryptoPersistenceEntry;
import com.inet.persistence.spi.PersistenceHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A entry for persistent values.
 */
@InternalApi
public abstract class PersistenceEntry extends StorageEntry
{

    /**
     * The entry separator used in reference names of the persistence entries
     */
    public static final char PERSISTENCE_ENTRY_SEPARATOR = '/';

    @Override
    public String toString()
    {
        return getPath();
    }

    @Override
    public boolean equals( Object obj )
    {
        if( obj == null )
            return false;
        // An exact class match is required, so entries of different subclasses with the same path
        // are never equal.
        if( obj.getClass() != this.getClass() )
            return false;
        return getPath().equals( ((PersistenceEntry)obj).getPath() );
    }

    @Override
    public int hashCode()
    {
        return getPath().hashCode();
    }

    @Override
    @Nonnull
    public abstract String getPath();

    @Override
    @Nonnull
    public String getName()
    {
        return PersistenceHelper.getName( getPath() );
    }

    /**
     * Get the child with the given name.
     *
     * @param name of the child
     * @return child
     * @throws NullPointerException if name is null
     * @throws IllegalStateException if the entry was deleted
     * @throws IllegalArgumentException if name contains wrong characters
     */
    @Nonnull
    public abstract PersistenceEntry resolve( @Nonnull String name )
            throws NullPointerException, IllegalArgumentException;

    @Override
    @Nullable
    public abstract PersistenceEntry getParent();

    /**
     * Get an instance which will encrypt all values put to the persistence and decrypt every value the get from the
     * persistence.
     * 
     * @param secret for the encryption and decryption
     * @param nodePathHash the hash for the location
     * @return new resolved instance
     * @throws IllegalStateException if the access on the secret required an exception
     */
    @Nonnull
    public PersistenceEntry getCryptoInstance( char[] secret, @Nonnull byte[] nodePathHash ) throws IllegalStateException
    {
        // Wraps this entry; it uses this entry's path, and values are encrypted on write and
        // decrypted on read.
        return new CryptoPersistenceEntry( this, secret, nodePathHash );
    }

    @Override
    @Nullable
    public abstract RandomAccessRead getRandomAccessRead();

    @Override
    public abstract boolean exists();

    /**
     * Lists all children of one node.
     * 
     * @return the list
     */
    @Override
    @Nonnull
    public abstract List<PersistenceEntry> getChildren();

    /**
     * Count the children with the same filter as {@link #search(String)}
     * 
     * @param filter local filter pattern (* for wildcard)
     * @return matching nodes count without this node
     */
    public long searchCount( @Nonnull String filter )
    {
        // Walks the whole result, so the cost grows with the number of matches.
        long count = 0;
        Iterable<PersistenceEntry> search = search( filter );
        for( @SuppressWarnings( "unused" )
        PersistenceEntry entry : search )
        {
            count++;
        }
        return count;
    }

    /**
     * Search the child nodes for the filter.
     * 
     * @param filter local filter pattern (* for wildcard)
     * @return matching nodes without this node
     */
    @Nonnull
    public Iterable<PersistenceEntry> search( @Nonnull String filter )
    {
        // Each call to iterator() starts a new walk, so the Iterable can be iterated more than
        // once.
        return () -> walk( filter ).iterator();
    }

    /**
     * Walk to all registered items
     * 
     * @param filter local filter pattern (* for wildcard)
     * @return Stream of the PersistenceReference, there is no defined ordering of the returned references
     */
    @Nonnull
    public Stream<PersistenceEntry> walk( @Nonnull String filter )
    {
        // search and walk are defined through each other, so a subclass must override at least one
        // of them; otherwise the calls recurse until a StackOverflowError.
        return StreamSupport.stream( search( filter ).spliterator(), false );
    }

    /**
     * Walk to all elements below this node.
     * 
     * @return Stream of the PersistenceReference, there is no defined ordering of the returned references
     * @see #walk(String)
     */
    public Stream<PersistenceEntry> walk()
    {
        return walk( "*" );
    }

    @Nullable
    public abstract String getString();

    public abstract void setString( @Nonnull String str ) throws NullPointerException;

    @Nullable
    public abstract byte[] getBytes();

    public abstract void setBytes( @Nonnull byte[] bytes ) throws NullPointerException;

    @Override
    @Nullable
    public abstract InputStream getInputStream();

    public abstract void setInputStream( @Nonnull InputStream input ) throws NullPointerException;

    @Nonnull
    public abstract OutputStream getOutputStream();

    @Override
    public abstract long size();

    @Override
    @Nonnull
    public URL toURL()
    {
        try
        {
            // The host is empty and the path is URL-encoded; PersistenceStorageResolver later
            // resolves url.getPath() against the persistence.
            return new URL( "persistence", "", EncodingFunctions.encodeUrlPath( getPath() ) );
        }
        catch( MalformedURLException e )
        {
            ErrorCode.throwAny( e );
            return null;
        }
    }

    @Override
    public abstract void deleteTree();

    public abstract void deleteValue();

    @Override
    public abstract long lastModified();

    /**
     * Move the data of the whole tree to a new location. If one entry exists there then the method throws an
     * {@link IllegalArgumentException}. The last modified dates are all moved to the new location as well as the
     * content of this entry.
     *
     * @param toPath location for new entry
     * @throws NullPointerException if toPath is null
     * @throws IllegalStateException if the entry was deleted
     * @throws IllegalArgumentException if any entry in the new subtree collides with any entry in the exits persistence
     *             tree
     */
    public abstract void moveTo( @Nonnull String toPath ) throws IllegalStateException, IllegalArgumentException;

}
