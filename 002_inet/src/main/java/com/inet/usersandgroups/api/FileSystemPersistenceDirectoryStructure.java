package com.inet.usersandgroups.api;

import java.io.InputStream;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;
import com.inet.id.GUID;
import com.inet.persistence.PersistenceEntry;

/**
 * The layout of the user data in the persistence: a node per user, named by its id, with the JSON
 * data of the user and a file per binary data, named by the key with ".binary".
 */
@InternalApi
public class FileSystemPersistenceDirectoryStructure
{
    /**
     * This name does not end with ".binary", so the JSON data is never listed as binary data.
     */
    private static final String JSON_DATA = "data.json";

    private static final String BINARY_SUFFIX = ".binary";

    @Nonnull
    private final PersistenceEntry root;

    /**
     * Creates the layout.
     *
     * @param root the folder of the nodes
     */
    public FileSystemPersistenceDirectoryStructure( @Nonnull PersistenceEntry root )
    {
        this.root = root;
    }

    /**
     * Returns the node of a user.
     *
     * @param id the id of the user
     * @return the node
     */
    @Nonnull
    public PersistenceEntry getNodeDirectory( @Nonnull GUID id )
    {
        // Named by id.toString(), which getNodeIdIterator parses back with GUID.valueOf.
        return root.resolve( id.toString() );
    }

    /**
     * Returns the entry of the JSON data of a user.
     *
     * @param id the id of the user
     * @return the entry
     */
    @Nonnull
    public PersistenceEntry getJsonDataFile( @Nonnull GUID id )
    {
        return getNodeDirectory( id ).resolve( JSON_DATA );
    }

    /**
     * Returns the ids of the users that have data.
     *
     * @param suffix if not null, only the users with an entry whose name ends with it
     * @return the ids
     */
    @Nonnull
    public Iterator<GUID> getNodeIdIterator( @Nullable String suffix )
    {
        List<GUID> ids = new ArrayList<>();
        for( PersistenceEntry node : root.getChildren() )
        {
            GUID id;
            try
            {
                id = GUID.valueOf( node.getName() );
            }
            catch( RuntimeException e )
            {
                // A child whose name is not a GUID is no user node and is skipped.
                continue;
            }
            // Any child name counts. An empty suffix matches every node with at least one child.
            if( suffix == null || node.getChildren().stream().anyMatch( child -> child.getName().endsWith( suffix ) ) )
            {
                ids.add( id );
            }
        }
        // The ids are collected first, so the iterator is a snapshot that does not see later
        // changes.
        return ids.iterator();
    }

    /**
     * Returns the binary data of a user: the key and the stream of each.
     *
     * @param id the id of the user
     * @return the entries; the caller closes the streams
     */
    @Nonnull
    public Iterator<Map.Entry<String, InputStream>> getBinaryDataIterator( @Nonnull GUID id )
    {
        // The entries are listed up front. Streams open only in next(), one per call, so skipped
        // entries open none.
        List<PersistenceEntry> binaries = new ArrayList<>();
        for( PersistenceEntry child : getNodeDirectory( id ).getChildren() )
        {
            if( child.getName().endsWith( BINARY_SUFFIX ) )
            {
                binaries.add( child );
            }
        }
        Iterator<PersistenceEntry> it = binaries.iterator();
        return new Iterator<Map.Entry<String, InputStream>>()
        {
            @Override
            public boolean hasNext()
            {
                // Removal through this iterator is not supported.
                return it.hasNext();
            }

            @Override
            public Map.Entry<String, InputStream> next()
            {
                PersistenceEntry entry = it.next();
                String name = entry.getName();
                // The suffix is cut off, e.g. "photo.binary" gives the key "photo". A file named
                // only ".binary" gives an empty key.
                return new SimpleImmutableEntry<>( name.substring( 0, name.length() - BINARY_SUFFIX.length() ), entry.getInputStream() );
            }
        };
    }
}
