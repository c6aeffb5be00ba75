package com.inet.search.index;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;
import com.inet.lib.json.Bon;
import com.inet.search.SearchTag;

/**
 * An index of a tag that is kept in memory and saved in the folder of the tag below the folder of
 * the search index: the tokens with their ids in one file, large id sets in files of their own.
 *
 * @param <ID> the type of the ids
 */
@InternalApi
public class FileTagIndex<ID> extends MapIndex<ID>
{
    private static final String TOKENS_FILE = "tokens.ser";

    /**
     * Weak keys let an index that is no longer used be collected without being removed. Access is
     * guarded by synchronizing on the set.
     */
    private static final Set<FileTagIndex<?>> INSTANCES = Collections.newSetFromMap( new WeakHashMap<>() );

    @Nonnull
    private final IndexSearchEngine<ID> engine;

    @Nullable
    private File directory;

    private boolean modified;

    /**
     * The highest file number given out so far. It is saved with the tokens so that numbers are
     * not given out twice after a restart.
     */
    private int lastFileId;

    /**
     * Large sets that wait for the next save, by file number. A second mark of the same number
     * replaces the first.
     */
    private final Map<Integer, BonPersistable> pendingSets = new HashMap<>();

    /**
     * Opens the index of a tag; its saved tokens are loaded if there are any.
     *
     * @param engine the engine of the index
     * @param indexDir the folder of the search index, null for an index that is kept in memory only
     * @param tag the tag
     * @throws IOException if the saved tokens can not be read
     */
    public FileTagIndex( @Nonnull IndexSearchEngine<ID> engine, @Nullable File indexDir, @Nonnull SearchTag tag ) throws IOException
    {
        super( tag, engine.getIdType() );
        this.engine = engine;
        this.directory = indexDir == null ? null : new File( indexDir, tag.getTag() );
        File file = new File( directory, TOKENS_FILE );
        // Without a folder the file is only a relative path, so the null check must come first.
        if( directory != null && file.isFile() )
        {
            load( file );
            setNotNew();
        }
        synchronized( INSTANCES )
        {
            INSTANCES.add( this );
        }
    }

    private void load( File file ) throws IOException
    {
        try( ObjectInputStream in = new ObjectInputStream( new BufferedInputStream( new FileInputStream( file ) ) ) )
        {
            // The read order must match the write order in save: keys, then id sets, then the last
            // file number.
            Object[] keys = (Object[])in.readObject();
            IndexIdSet[] values = (IndexIdSet[])in.readObject();
            lastFileId = in.readInt();
            for( int i = 0; i < keys.length; i++ )
            {
                // A saved null token is put back as the shared constant, because the token order
                // tests NULL with ==.
                tokens.put( NULL.equals( keys[i] ) ? NULL : keys[i], values[i] );
            }
        }
        catch( ClassNotFoundException | ClassCastException e )
        {
            // A file with classes that do not fit is reported like any other read error.
            throw new IOException( "Invalid index file " + file, e );
        }
    }

    /**
     * Saves all indexes with changes.
     */
    public static void saveAll()
    {
        FileTagIndex<?>[] indexes;
        synchronized( INSTANCES )
        {
            // The set is copied under its lock, and each save takes only the lock of its own
            // index. A slow save therefore does not hold up new indexes.
            indexes = INSTANCES.toArray( new FileTagIndex[0] );
        }
        for( FileTagIndex<?> index : indexes )
        {
            try
            {
                index.save();
            }
            catch( IOException e )
            {
                // One index that can not be written does not stop the others.
                IndexSearchEngine.LOGGER.error( e );
            }
        }
    }

    /**
     * Saves the index if it has changes. The file is written under a temporary name and then renamed.
     *
     * @throws IOException if writing fails
     */
    synchronized void save() throws IOException
    {
        if( directory == null || !modified && pendingSets.isEmpty() )
        {
            return;
        }
        directory.mkdirs();
        Bon bon = new Bon();
        for( Map.Entry<Integer, BonPersistable> entry : pendingSets.entrySet() )
        {
            // The sets are written first. If one fails, the pending sets and the modified flag
            // stay as they are and the next save writes them again.
            entry.getValue().save( bon, getFilePath( entry.getKey() ) );
        }
        pendingSets.clear();
        File file = new File( directory, TOKENS_FILE );
        File temp = new File( directory, TOKENS_FILE + ".tmp" );
        try( ObjectOutputStream out = new ObjectOutputStream( new BufferedOutputStream( new FileOutputStream( temp ) ) ) )
        {
            out.writeObject( tokens.keySet().toArray() );
            out.writeObject( tokens.values().toArray( new IndexIdSet[0] ) );
            out.writeInt( lastFileId );
        }
        // The old tokens file is replaced only after the new one is complete, so a failed write
        // leaves the last saved state.
        Files.move( temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING );
        modified = false;
    }

    /**
     * Moves the index to another folder of the search index, after the folder was replaced.
     *
     * @param indexDir the new folder of the search index
     */
    synchronized void changeDirectory( @Nonnull File indexDir )
    {
        // Only the path changes here; nothing is written.
        directory = new File( indexDir, getTag() );
    }

    /**
     * Returns the path of the file of a large id set.
     *
     * @param fileId the number of the file
     * @return the path
     */
    String getFilePath( Integer fileId )
    {
        return new File( directory, fileId + ".set" ).getPath();
    }

    /**
     * Returns a new number for the file of a large id set.
     *
     * @return the number
     */
    synchronized Integer nextFileId()
    {
        // Numbers start at 1 for a new index.
        return ++lastFileId;
    }

    /**
     * Marks a large id set to be saved with the index.
     *
     * @param fileId the number of its file
     * @param set the set
     */
    synchronized void markForSave( Integer fileId, BonPersistable set )
    {
        pendingSets.put( fileId, set );
    }

    /**
     * Handles a file of the index that can not be read: the index is built again.
     *
     * @param t the error
     */
    void handleReadError( @Nullable Throwable t )
    {
        IndexSearchEngine.LOGGER.error( "Index of tag " + getTag() + " can not be read, it is built again." );
        engine.reIndexAsync();
    }

    @Override
    protected synchronized boolean addToken( ID id, @Nullable Comparable<?> token )
    {
        boolean added = super.addToken( id, token );
        // The flag stays set until a save has succeeded.
        modified |= added;
        return added;
    }

    @Override
    protected synchronized boolean removeToken( ID id, @Nullable Comparable<?> token )
    {
        boolean removed = super.removeToken( id, token );
        modified |= removed;
        return removed;
    }

    @Override
    protected void finishIndexing()
    {
        super.finishIndexing();
        try
        {
            // A failed save is logged and does not fail the end of the indexing.
            save();
        }
        catch( IOException e )
        {
            IndexSearchEngine.LOGGER.error( e );
        }
    }
}
