/*
 * Adapts a local directory (a java.io.File, possibly a ShellFolder) to the IFolder model and
 * builds the tree lazily. getFiles and getFolders list the directory once and wrap each entry in a
 * LocalFile or LocalFolder that has this folder as parent and shares the same LocalLocation. Those
 * lists stay cached until clearCache. Display names and icons are resolved inline off the Swing
 * event thread; on it they are queued on the location's NameAndIconLoader, and the registered
 * FolderChangeListener is notified when the result arrives. A numeric type and a state value are
 * kept for callers, and clearCache consults both to decide how much to discard.
 */
package com.inet.report.filechooser.model.local;

import com.inet.lib.core.OS;
import com.inet.report.filechooser.directorytree.NameAndIconLoader;
import com.inet.report.filechooser.i18n.Msg;
import com.inet.report.filechooser.model.FolderChangeListener;
import com.inet.report.filechooser.model.IConnector;
import com.inet.report.filechooser.model.IFile;
import com.inet.report.filechooser.model.IFolder;
import com.inet.report.filechooser.model.ILocation;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import sun.awt.shell.ShellFolder;

/**
 * Represents a folder on the local system.
 * <br>
 * The TYPE_* constants represent the possible values of the "type" property.
 *
 * @see LocalFile
 */
public class LocalFolder implements IFolder
{

    /**
     * Final: rename moves the directory on disk, but this object keeps its old path.
     */
    private final File folder;

    private final LocalFolder parent;

    private final LocalLocation location;

    /**
     * Cached child lists, null until the first listing and again after clearCache. They are
     * volatile so that the unsynchronized fast-path read in getFiles and getFolders sees a list
     * published under the lock.
     */
    private volatile List<IFolder> folders;

    private volatile List<IFile> files;

    /**
     * icon is returned immediately once set, and clearCache resets it to null.
     */
    private Icon icon;

    /**
     * Result of the last icon resolution pass; on the event thread it is returned while a queued
     * task is pending.
     */
    private Icon loadedIcon;

    /**
     * Set and read through setState and getState; within this class it is only reset to 0 in
     * clearCache and compared with 3 and 5 there.
     */
    private int state;

    /**
     * Once non-null, it ends all name resolution; rename sets it back to null.
     */
    private String displayName = null;

    /**
     * Last resolved name; it survives rename and is returned while a new resolution is
     * outstanding.
     */
    private String cachedDisplayName = null;

    /** no specified type */
    public static final int TYPE_UNDEFINED = 0;

    /** folder is the parent of all other folders */
    public static final int TYPE_DESKTOP = 1;

    /** folder is the user directory */
    public static final int TYPE_PERSONAL = 2;

    /** defines a folder adding to the tree */
    public static final int TYPE_ADDITIONAL = OS.isWindows() ? 4 : 3;

    /** defines a folder as a drive */
    public static final int TYPE_DRIVE = OS.isWindows() ? 3 : 4;

    /** defines a folder as a network drive */
    public static final int TYPE_NETWORK = 5;

    /**
     * Defaults to undefined. TYPE_ADDITIONAL and TYPE_DRIVE swap between 3 and 4 depending on
     * OS.isWindows(), so compare against the constants rather than literal numbers.
     */
    private int type = TYPE_UNDEFINED;

    /**
     * Single listener called from loader tasks once a display name or icon has been resolved in
     * the background; null means no notification.
     */
    private FolderChangeListener folderChangedListener;

    public LocalFolder( File folder, LocalFolder parent, LocalLocation location )
    {
        this.folder = folder;
        this.parent = parent;
        this.location = location;
    }

    public int getType()
    {
        return type;
    }

    public void setType( int type )
    {
        this.type = type;
    }

    @Override
    public ILocation getLocation()
    {
        return location;
    }

    /**
     * "/" gets the localized message "location.local.filesystem", other folders get the chooser's
     * name, and the plain file name is the fallback when neither yields a value.
     */
    @Override
    public String getDisplayName()
    {
        if( displayName == null )
        {
            // On the event thread the chooser lookup moves to the loader and the call returns the
            // cached or plain name at once. Until a task has set displayName, each call on this
            // path queues another task.
            if( SwingUtilities.isEventDispatchThread() )
            {
                // load the display name in the background and notify the listener when done
                Runnable task = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        JFileChooser fc = location.getFileChooser();
                        if( folder.getAbsolutePath().equals( "/" ) )
                        {
                            displayName = Msg.getMsg( "location.local.filesystem" );
                        }
                        else
                        {
                            if( fc != null )
                            {
                                try
                                {
                                    displayName = fc.getName( folder );
                                }
                                catch( Throwable t )
                                {
                                    // nothing
                                }
                            }
                        }
                        if( displayName == null )
                        {
                            displayName = getName();
                        }
                        // The listener lets a view refresh once the resolved name is known.
                        if( folderChangedListener != null )
                        {
                            folderChangedListener.folderChanged();
                        }
                        cachedDisplayName = displayName;
                    }
                };
                if( location.getNameAndIconLoader() == null )
                {
                    location.setAndStartNameAndIconLoader( new NameAndIconLoader() );
                }
                location.getNameAndIconLoader().addTask( task );

                if( cachedDisplayName != null )
                {
                    return cachedDisplayName;
                }

                return getName();
            }
            else
            {
                // Off the event thread a previously resolved name is reused without a new chooser
                // lookup, for example after rename has set displayName to null.
                if( cachedDisplayName != null )
                {
                    return cachedDisplayName;
                }

                if( folder.getAbsolutePath().equals( "/" ) )
                {
                    displayName = Msg.getMsg( "location.local.filesystem" );
                }
                else
                {
                    JFileChooser fc = location.getFileChooser();
                    if( fc != null )
                    {
                        try
                        {
                            displayName = fc.getName( folder );
                        }
                        catch( Throwable t )
                        {
                            // nothing
                        }
                    }
                }
                if( displayName == null )
                {
                    displayName = getName();
                }
                cachedDisplayName = displayName;
            }
        }
        return displayName;
    }

    @Override
    public String getName()
    {
        return folder.getName();
    }

    /**
     * {@inheritDoc}<br>
     * Rights are calculated dynamically depending on java.io.File#canRead and java.io.File#canWrite results.
     */
    @Override
    public int getRights()
    {
        // Same scheme as LocalFile: 1, plus 4 if readable, plus 2 if writable, so 7 for full
        // access.
        int rights = 1;
        if( folder.canRead() )
        {
            rights += 4;
        }
        if( folder.canWrite() )
        {
            rights += 2;
        }
        return rights;
    }

    @Override
    public List<IFile> getFiles()
    {
        // Double-checked lazy init: the directory is listed outside the lock, so concurrent first
        // callers may both list it. Only the first to enter the block stores its list, and every
        // caller returns that stored list.
        List<IFile> result = files;
        if( result == null )
        {
            File[] f = folder.listFiles( new FileFilter()
            {
                @Override
                public boolean accept( File pathname )
                {
                    // Only visible regular files are kept; subdirectories come from getFolders.
                    return pathname.isFile() && !pathname.isHidden();
                }
            } );

            synchronized( this )
            {
                if( files == null )
                {
                    List<IFile> list = new ArrayList<IFile>();
                    // listFiles returns null when the path is not a listable directory, which
                    // produces an empty list that is cached like any other.
                    if( f != null )
                    {
                        for( File file : f )
                        {
                            list.add( new LocalFile( file, this, location ) );
                        }
                    }
                    files = list;
                }
                result = files;
            }
        }
        return result;
    }

    @SuppressWarnings("restriction")
    @Override
    public List<IFolder> getFolders()
    {
        final JFileChooser fileChooser = location.getFileChooser();
        List<IFolder> result = folders;
        if( result == null )
        {
            File[] f = null;
            // A ShellFolder outside the real file system gets its children through
            // ShellFolder.listFiles(false), which leaves out hidden entries.
            if( folder instanceof ShellFolder )
            {
                ShellFolder shellFolder = (ShellFolder)folder;
                if( !shellFolder.isFileSystem() )
                {
                    f = shellFolder.listFiles( false );
                }
            }
            final File[] f2 = folder.listFiles( new FileFilter()
            {
                @Override
                public boolean accept( File pathname )
                {
                    boolean traversable;
                    // Without a file chooser every directory counts as traversable; otherwise the
                    // chooser decides through isTraversable.
                    if( fileChooser == null )
                    {
                        traversable = true;
                    }
                    else
                    {
                        traversable = fileChooser.isTraversable( pathname );
                    }
                    return pathname.isDirectory() && !pathname.isHidden() && traversable;
                }
            } );
            synchronized( this )
            {
                if( folders == null )
                {
                    // Shell children come first, then the filtered directories; both become
                    // LocalFolders with this folder as parent.
                    List<IFolder> list = new ArrayList<IFolder>();
                    if( f != null )
                    {
                        for( File file : f )
                        {
                            list.add( new LocalFolder( file, this, location ) );
                        }
                    }
                    if( f2 != null )
                    {
                        for( File file : f2 )
                        {
                            list.add( new LocalFolder( file, this, location ) );
                        }
                    }
                    folders = list;
                }
                result = folders;
            }
        }
        return result;
    }

    @Override
    public Icon getIcon( boolean expanded, boolean waitfor )
    {
        if( icon != null )
        {
            return icon;
        }
        // Unlike LocalFile, the waitfor flag has no effect: only the calling thread chooses
        // between inline resolution and a background task. The expanded flag is ignored as well.
        if( !SwingUtilities.isEventDispatchThread() )
        {
            JFileChooser fc = location.getFileChooser();
            if( fc != null )
            {
                try
                {
                    icon = fc.getIcon( folder );
                }
                catch( Throwable t )
                {
                    // nothing
                }
            }
            if( icon == null )
            {
                icon = UIManager.getIcon( "FileView.directoryIcon" );
            }
            if( icon == null )
            {
                icon = UIManager.getIcon( "Tree.closedIcon" );
            }
            loadedIcon = icon;
            return icon;
        }
        else
        {
            // load the icon in the background and notify the listener when done
            Runnable task = new Runnable()
            {
                @Override
                public void run()
                {
                    JFileChooser fc = location.getFileChooser();
                    if( fc != null )
                    {
                        try
                        {
                            icon = fc.getIcon( folder );
                        }
                        catch( Throwable t )
                        {
                            // nothing
                        }
                    }
                    if( icon == null )
                    {
                        icon = UIManager.getIcon( "FileView.directoryIcon" );
                    }
                    if( icon == null )
                    {
                        icon = UIManager.getIcon( "Tree.closedIcon" );
                    }

                    // The listener fires only when an icon was actually found, so a view refreshes
                    // only for a real change.
                    if( folderChangedListener != null && icon != null )
                    {
                        folderChangedListener.folderChanged();
                    }
                    loadedIcon = icon;
                }
            };
            if( location.getNameAndIconLoader() == null )
            {
                location.setAndStartNameAndIconLoader( new NameAndIconLoader() );
            }
            location.getNameAndIconLoader().addTask( task );

            // While the task is pending, the generic directory icon is returned and also stored in
            // icon. Later calls return it at once unless the task has since overwritten it with
            // the resolved icon.
            if( loadedIcon != null )
            {
                return loadedIcon;
            }
            else
            {
                icon = UIManager.getIcon( "FileView.directoryIcon" );
                if( icon == null )
                {
                    icon = UIManager.getIcon( "Tree.closedIcon" );
                }
                return icon;
            }
        }
    }

    @Override
    public IFolder getParent()
    {
        return parent;
    }

    @Override
    public String getAbsolutePath()
    {
        return folder.getAbsolutePath();
    }

    @Override
    public String getRelativePath()
    {
        return folder.getAbsolutePath();
    }

    @Override
    public void clearCache()
    {
        //Je nach Typ des Folders benötigen wir unterschiedliche bzw. abgespeckte Cache Löschungen.
        synchronized( this )
        {
            // A network folder in state 5 or 3 keeps its subfolders, icon and state and only drops
            // the file list. Any other folder is fully reset, with state back to 0. Display names
            // are not cleared here.
            if( getType() == LocalFolder.TYPE_NETWORK
                && ( getState() == 5 || getState() == 3 ) )
            {
                files = null;
            }
            else
            {
                setState( 0 );
                folders = null;
                icon = null;
                files = null;
            }
        }
    }

    @Override
    public boolean isInitialzed()
    {
        //Wenn ein LocalFolder erzeugt wurde, ist dieser immer konsistent.
        return true;
    }

    @Override
    public boolean equals( Object obj )
    {
        if( obj instanceof LocalFolder )
        {
            return getAbsolutePath().equals( ( (LocalFolder)obj ).getAbsolutePath() );
        }
        return super.equals( obj );
    }

    @Override
    public int hashCode()
    {
        return folder.hashCode();
    }

    @Override
    public void setState( int state )
    {
        this.state = state;
    }

    @Override
    public int getState()
    {
        return state;
    }

    @Override
    public IFolder getRoot()
    {
        // Walks parent links up to the folder that was constructed with a null parent.
        IFolder localFolder = this;
        while( localFolder.getParent() != null )
        {
            localFolder = localFolder.getParent();
        }
        return localFolder;
    }

    /**
     * Copies content into a file named name under this folder in 4096-byte chunks, overwriting any
     * existing file, and closes both streams when done or on failure. The cached files list is not
     * updated, so getFiles shows the new file only after clearCache.
     */
    @Override
    public IFile createFile( String name, InputStream content ) throws IllegalArgumentException, IOException
    {
        if( name == null || content == null )
        {
            throw new IllegalArgumentException( "Name or content have not to be null" );
        }

        File f = new File( folder, name );
        FileOutputStream os = new FileOutputStream( f );
        try
        {
            byte[] buffer = new byte[4096];
            int read;
            while( ( read = content.read( buffer ) ) != -1 )
            {
                os.write( buffer, 0, read );
            }
            os.flush();
        }
        finally
        {
            os.close();
            content.close();
        }
        return new LocalFile( f, this, location );
    }

    @Override
    public IFolder createFolder( String name ) throws IllegalArgumentException, IOException
    {
        if( name == null )
        {
            throw new IllegalArgumentException( "Name have not to be null" );
        }
        // mkdir creates only the last level, so a name with missing intermediate directories, or
        // one matching an existing regular file, ends in the IOException.
        File f = new File( folder, name );
        if( f.isDirectory() )
        {
            throw new IllegalArgumentException( "Folder with the name '" + name + "' already exists" );
        }
        if( !f.mkdir() )
        {
            throw new IOException( "Folder with name '" + name + "' could not be created" );
        }
        return new LocalFolder( f, this, location );
    }

    @Override
    public IFolder getFolder( String folderName )
    {
        // Returns a new LocalFolder rather than an entry from the cached folders list, or null
        // when the path is not a directory or the chooser rejects it. equals compares paths, so it
        // still matches the cached entry.
        File f = new File( folder, folderName );
        if( f.isDirectory() )
        {
            JFileChooser fc = location.getFileChooser();
            if( fc == null || fc.isTraversable( f ) )
            {
                return new LocalFolder( f, this, location );
            }
        }
        return null;
    }

    @Override
    public IFile getFile( String fileName )
    {
        // Returns null unless the name denotes an existing regular file.
        File f = new File( folder, fileName );
        if( f.isFile() )
        {
            return new LocalFile( f, this, location );
        }
        return null;
    }

    @Override
    public boolean rename( String newName )
    {
        displayName = null; // prevent the caching of the display name
        return folder.renameTo( new File( folder.getParentFile(), newName ) );
    }

    @Override
    public boolean delete()
    {
        return folder.delete();
    }

    @Override
    public String toString()
    {
        return getDisplayName();
    }

    /**
     * Exposes the wrapped File, which may be a ShellFolder, for callers that need the native
     * object.
     */
    public File getSystemFolder()
    {
        return folder;
    }

    @Override
    public void setFolderChangedListener( FolderChangeListener folderChangedListener )
    {
        this.folderChangedListener = folderChangedListener;
    }

    @Override
    public boolean exists()
    {
        return folder.exists();
    }

    /**
     * Local folders report themselves as real and not shared by all users, with no error and no
     * connector.
     */
    @Override
    public boolean isVirtual()
    {
        return false;
    }

    @Override
    public boolean isAllUsers()
    {
        return false;
    }

    @Override
    public String getError()
    {
        return null;
    }

    @Override
    public IConnector getConnector()
    {
        return null;
    }
}
