// Stand-in for the drive plugin: a drive held in memory, with a root folder and the folder "Drive"
// below it. Entries have ids, names, keywords, files have data; entries are found by id or path,
// and the meta data can be searched. It has no sharing and no mounted storage: whoever may use it
// holds every permission on its entries, and it makes no preview images.
package com.inet.drive.api;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.inet.drive.api.feature.Content;
import com.inet.drive.api.feature.Folder;
import com.inet.drive.api.feature.MetaData;
import com.inet.drive.api.feature.Permissions;
import com.inet.id.GUID;
import com.inet.search.SearchResult;
import com.inet.search.SearchResultEntry;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchCondition;
import com.inet.search.command.SearchExpression;

/**
 * The drive.
 */
public class Drive
{
    /**
     * The kinds of top level folders besides the root.
     */
    public enum ROOT_TYPES
    {
        /** Folders that others shared with the user. */
        SHARED,
        /** Mounted external storage. */
        MOUNTS
    }

    private static final Drive     INSTANCE = new Drive();

    private final Map<String, Entry> byId    = new HashMap<>();

    private final Entry            root;

    /**
     * Creates the drive with the root and the folder "Drive".
     */
    private Drive()
    {
        root = new Entry( null, "", true );
        root.children.add( new Entry( root, "Drive", true ) );
    }

    /**
     * Returns the drive.
     *
     * @return the drive
     */
    public static Drive getInstance()
    {
        return INSTANCE;
    }

    /**
     * Finds an entry by id or by path ("/" or "" for the root, "Drive/a.rpt", leading slashes are
     * ignored).
     *
     * @param idOrPath the id or path
     * @return the entry or null
     */
    public synchronized DriveEntry resolve( String idOrPath )
    {
        if( idOrPath == null )
        {
            return null;
        }
        Entry entry = byId.get( idOrPath );
        if( entry != null )
        {
            return entry;
        }
        entry = root;
        for( String name : idOrPath.split( "/" ) )
        {
            if( !name.isEmpty() )
            {
                entry = entry.child( name );
                if( entry == null )
                {
                    return null;
                }
            }
        }
        return entry;
    }

    /**
     * Returns the top level folders besides the root, per kind.
     *
     * @return the folders; this drive has none of these kinds
     */
    public Map<ROOT_TYPES, List<DriveEntry>> getRoots()
    {
        Map<ROOT_TYPES, List<DriveEntry>> roots = new EnumMap<>( ROOT_TYPES.class );
        for( ROOT_TYPES type : ROOT_TYPES.values() )
        {
            roots.put( type, new ArrayList<>() );
        }
        return roots;
    }

    /**
     * Creates a file.
     *
     * @param folder the id or path of the folder, or the path of the new file itself; null for the
     *            folder "Drive"
     * @param data the name and data of the file
     * @return the new file
     * @throws DriveOperationConflictException if the folder does not exist or has an entry of this name
     */
    public synchronized DriveEntry createFile( String folder, DataEntry data ) throws DriveOperationConflictException
    {
        DriveEntry parent = resolve( folder == null ? "Drive" : folder );
        if( parent == null && folder != null && folder.endsWith( "/" + data.getName() ) )
        {
            parent = resolve( folder.substring( 0, folder.length() - data.getName().length() - 1 ) );
        }
        Entry file = create( parent, data.getName(), false );
        try
        {
            file.write( data.getData() );
        }
        catch( IOException e )
        {
            file.remove();
            throw new DriveOperationConflictException( e.toString() );
        }
        return file;
    }

    /**
     * Creates a folder.
     *
     * @param folder the id or path of the parent folder
     * @param name the name of the new folder
     * @return the new folder
     * @throws DriveOperationConflictException if the parent does not exist or has an entry of this name
     */
    public synchronized DriveEntry createFolder( String folder, String name ) throws DriveOperationConflictException
    {
        return create( resolve( folder ), name, true );
    }

    /**
     * Searches the meta data of all entries; supported are conditions on "name" and "keywords"
     * with the operators Equals, Unequals, StartsWith and Contains, ignoring case, all of which must
     * match.
     *
     * @param command the search
     * @return the ids of the matching entries
     * @throws IllegalArgumentException for other expressions or operators
     */
    public synchronized SearchResult<String> search( SearchCommand command )
    {
        List<SearchResultEntry<String>> hits = new ArrayList<>();
        for( Entry entry : byId.values() )
        {
            boolean match = true;
            for( SearchExpression expression : command.getSearchExpression() )
            {
                match &= matches( entry, expression );
            }
            if( match )
            {
                hits.add( new SearchResultEntry<>( entry.id ) );
            }
        }
        return new SearchResult<>( hits, false );
    }

    /**
     * Returns the permission check of this drive.
     *
     * @return the check: every permission on every existing entry
     */
    public DrivePermissionChecker getPermissionChecker()
    {
        return ( idOrPath, inherited, permissions ) -> resolve( idOrPath ) != null;
    }

    /**
     * Creates an entry.
     *
     * @param parent the parent folder
     * @param name the name
     * @param folder true for a folder
     * @return the entry
     * @throws DriveOperationConflictException if the parent is no folder or has an entry of this name
     */
    private Entry create( DriveEntry parent, String name, boolean folder ) throws DriveOperationConflictException
    {
        if( !(parent instanceof Entry) || !((Entry)parent).folder )
        {
            throw new DriveOperationConflictException( "No such folder for " + name );
        }
        Entry parentEntry = (Entry)parent;
        if( parentEntry.child( name ) != null )
        {
            throw new DriveOperationConflictException( "An entry with the name " + name + " exists already" );
        }
        Entry entry = new Entry( parentEntry, name, folder );
        parentEntry.children.add( entry );
        return entry;
    }

    /**
     * Checks a search expression against an entry.
     *
     * @param entry the entry
     * @param expression the expression
     * @return true if it matches
     */
    private static boolean matches( Entry entry, SearchExpression expression )
    {
        if( !(expression instanceof SearchCondition) )
        {
            throw new IllegalArgumentException( "Unsupported search expression: " + expression );
        }
        SearchCondition condition = (SearchCondition)expression;
        String value;
        if( MetaData.NAME.getKey().equals( condition.getLeftOperand() ) )
        {
            value = entry.name;
        }
        else if( MetaData.KEYWORDS.getKey().equals( condition.getLeftOperand() ) )
        {
            value = entry.keywords;
        }
        else
        {
            return false;
        }
        value = value == null ? "" : value.toLowerCase( Locale.ROOT );
        String wanted = String.valueOf( condition.getRightOperand() ).toLowerCase( Locale.ROOT );
        switch( condition.getOperator() )
        {
            case Equals:
                return value.equals( wanted );
            case Unequals:
                return !value.equals( wanted );
            case StartsWith:
                return value.startsWith( wanted );
            case Contains:
                return value.contains( wanted );
            default:
                throw new IllegalArgumentException( "Unsupported search operator: " + condition.getOperator() );
        }
    }

    /**
     * A file or folder; it offers its features itself.
     */
    private class Entry implements DriveEntry, Folder, Content, MetaData, Permissions
    {
        private final String      id = GUID.generateNew().toString();

        private final Entry       parent;

        private final boolean     folder;

        private final List<Entry> children = new ArrayList<>();

        private String            name;

        private String            keywords;

        private byte[]            data     = new byte[0];

        private long              lastModified;

        /**
         * Creates the entry and adds it to the ids of the drive.
         *
         * @param parent the parent or null for the root
         * @param name the name
         * @param folder true for a folder
         */
        Entry( Entry parent, String name, boolean folder )
        {
            this.parent = parent;
            this.name = name;
            this.folder = folder;
            touch();
            byId.put( id, this );
        }

        /**
         * Finds a child by name.
         *
         * @param childName the name
         * @return the child or null
         */
        Entry child( String childName )
        {
            for( Entry child : children )
            {
                if( child.name.equals( childName ) )
                {
                    return child;
                }
            }
            return null;
        }

        /**
         * Marks a change.
         */
        void touch()
        {
            lastModified = Math.max( System.currentTimeMillis(), lastModified + 1 );
        }

        /**
         * Reads new data.
         *
         * @param in the data
         * @throws IOException if it can not be read
         */
        void write( InputStream in ) throws IOException
        {
            try( InputStream stream = in )
            {
                data = stream.readAllBytes();
            }
            touch();
        }

        /**
         * Removes this entry and all below it from the drive.
         */
        void remove()
        {
            for( Entry child : new ArrayList<>( children ) )
            {
                child.remove();
            }
            byId.remove( id );
            if( parent != null )
            {
                parent.children.remove( this );
            }
        }

        /**
         * Checks the version that a caller knows.
         *
         * @param expectedVersion the time of the last change that the caller knows, as text, or null
         * @throws DriveOperationConflictException if the entry has changed since then
         */
        void checkVersion( String expectedVersion ) throws DriveOperationConflictException
        {
            if( expectedVersion != null && !expectedVersion.equals( Long.toString( lastModified ) ) )
            {
                throw new DriveOperationConflictException( name + " was changed meanwhile" );
            }
        }

        @Override
        public String getID()
        {
            return id;
        }

        @Override
        public String getName()
        {
            synchronized( Drive.this )
            {
                return name;
            }
        }

        @Override
        public String getPath()
        {
            synchronized( Drive.this )
            {
                if( parent == null )
                {
                    return "";
                }
                String parentPath = parent.getPath();
                return parentPath.isEmpty() ? name : parentPath + "/" + name;
            }
        }

        @Override
        public DriveEntry getParent()
        {
            return parent;
        }

        @Override
        public long getLastModified()
        {
            return lastModified;
        }

        @Override
        public boolean exists()
        {
            synchronized( Drive.this )
            {
                return byId.get( id ) == this;
            }
        }

        @Override
        public void delete( String expectedVersion ) throws DriveOperationConflictException
        {
            synchronized( Drive.this )
            {
                if( parent == null )
                {
                    throw new DriveOperationConflictException( "The root can not be deleted" );
                }
                checkVersion( expectedVersion );
                remove();
            }
        }

        @Override
        public <T> T getFeature( Class<T> feature )
        {
            boolean has = feature == MetaData.class || feature == Permissions.class || (feature == Folder.class && folder) || (feature == Content.class && !folder);
            return has ? feature.cast( this ) : null;
        }

        @Override
        public boolean hasFeature( Class<?> feature )
        {
            return getFeature( feature ) != null;
        }

        @Override
        public List<DriveEntry> getChildren()
        {
            synchronized( Drive.this )
            {
                return new ArrayList<>( children );
            }
        }

        @Override
        public InputStream getInputStream()
        {
            synchronized( Drive.this )
            {
                return new ByteArrayInputStream( data );
            }
        }

        @Override
        public void setInputStream( InputStream in, String expectedVersion ) throws DriveOperationConflictException
        {
            synchronized( Drive.this )
            {
                checkVersion( expectedVersion );
                try
                {
                    write( in );
                }
                catch( IOException e )
                {
                    throw new DriveOperationConflictException( e.toString() );
                }
            }
        }

        @Override
        public <T> T getMetaData( Key<T> key )
        {
            synchronized( Drive.this )
            {
                Object value = key == NAME ? name : key == KEYWORDS ? keywords : key == SIZE && !folder ? Long.valueOf( data.length ) : null;
                @SuppressWarnings( "unchecked" )
                T result = (T)value;
                return result;
            }
        }

        @Override
        public <T> void setMetaData( Key<T> key, T value ) throws DriveOperationConflictException
        {
            synchronized( Drive.this )
            {
                if( key == NAME )
                {
                    String newName = (String)value;
                    if( parent == null || newName == null || newName.isEmpty() || newName.contains( "/" ) || (parent.child( newName ) != null && parent.child( newName ) != this) )
                    {
                        throw new DriveOperationConflictException( "The name can not be used: " + newName );
                    }
                    name = newName;
                }
                else if( key == KEYWORDS )
                {
                    keywords = (String)value;
                }
                else
                {
                    throw new DriveOperationConflictException( key.getKey() + " can not be set" );
                }
                touch();
            }
        }

        @Override
        public boolean hasPermission( String permission )
        {
            return exists();
        }
    }
}
