/*
 * Presents a local directory as a Folder in a file chooser tree. Its child lists, display name and
 * icon are computed lazily and then cached. getFolders and getFiles list the directory once and
 * build child LocalFileEntry and LocalFile objects that share this entry's LocalLocation, and they
 * keep them until reload clears the fields. Display name and icon come from the location's
 * JFileChooser. On the Swing event dispatch thread that lookup is queued on the location's
 * IconLoaderThread and a fallback is returned at once; the registered listener is told to refresh
 * when the task finishes. File and folder creation, rename and delete act directly on the file
 * system.
 */
package com.inet.report.filechooser.model.local;

import com.inet.lib.core.OS;
import com.inet.report.filechooser.directorytree.IconLoaderThread;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.FileItem;
import com.inet.report.filechooser.model.Folder;
import com.inet.report.filechooser.model.RefreshListener;
import com.inet.report.filechooser.model.Repository;
import com.inet.report.filechooser.model.RepositoryRoot;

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

public class LocalFileEntry implements Folder {

    private final File file;
    private final LocalFileEntry parent;
    private final LocalLocation location;
    /**
     * Null until a lookup stores a name; rename resets it to null so the next getDisplayName
     * recomputes it.
     */
    private String displayName = null;
    /**
     * Null means the directory has not been listed yet; reload sets this and the files list back
     * to null.
     */
    private List<Folder> folders;
    private List<FileItem> files;
    /**
     * getIcon returns this field as soon as it is non-null, so a value set here suppresses further
     * lookups until reload clears it.
     */
    private Icon icon;
    /**
     * Set only by a finished lookup. On the event dispatch thread it is returned in preference to
     * the plain file name while the display name is still unresolved.
     */
    private String cachedName = null;
    private Icon cachedIcon;
    /**
     * Written by setRights and read back by getDepth; reload combines it with kind to decide what
     * to clear.
     */
    private int state;
    /**
     * The applications and volume kinds swap the values 3 and 4 by platform. On Windows volumes
     * are 3 and applications 4; elsewhere it is the reverse. LocalLocation tags desktops with 1,
     * personal or shortcut folders with 2 and the Windows network folder with 5.
     */
    public final static int APPLICATIONS_KIND = OS.isWindows() ? 4 : 3;
    public final static int VOLUME_KIND = OS.isWindows() ? 3 : 4;
    /**
     * Stays 0 for entries LocalLocation does not tag, such as children created by getFolders or
     * getFolder.
     */
    private int kind = 0;
    /**
     * Holds one listener only; addRefreshListener replaces any earlier one.
     */
    private RefreshListener listener;

    /**
     * Creates a new model element within a client side file browser
     * 
     * @param file the file object
     * @param parent the parent folder (null for a root element)
     * @param location the local location this entry belongs to
     */
    public LocalFileEntry( File file, LocalFileEntry parent, LocalLocation location ) {
        this.file = file;
        this.parent = parent;
        this.location = location;
    }

    /**
     * @return the kind of this entry
     */
    public int getKind() {
        return this.kind;
    }

    /**
     * @param kind the kind of this entry
     */
    public void setKind( int kind ) {
        this.kind = kind;
    }

    /**
     * @see com.inet.report.filechooser.model.Folder#getLocation()
     */
    public RepositoryRoot getLocation() {
        return location;
    }

    /**
     * Resolves the name once and caches it in displayName. The root path "/" gets a localized
     * label. Other paths use chooser.getName, falling back to the file name when there is no
     * chooser, it throws or it returns null. On the event dispatch thread the lookup is queued
     * instead, and the caller gets cachedName or the file name at once. Each such call made before
     * a queued task has set displayName enqueues another task.
     */
    public String getDisplayName() {
        if( displayName == null ) {

            if( SwingUtilities.isEventDispatchThread() ) {
                Runnable r = new Runnable() {
                    public void run() {
                        JFileChooser chooser = location.getChooser();

                        if( file.getAbsolutePath().equals( "/" ) ) {
                            displayName = Messages.getMsg( "location.local.filesystem" );
                        } else {
                            if( chooser != null ) {
                                try {
                                    displayName = chooser.getName( file );
                                } catch( Throwable t ) {
                                    // falls back to the file name below
                                }
                            }
                        }

                        if( displayName == null ) {
                            displayName = getName();
                        }
                        // Runs on the loader thread after displayName is set, so the view can
                        // repaint with the resolved name.
                        if( listener != null ) {
                            listener.refresh();
                        }
                        cachedName = displayName;
                    }
                };

                // The loader is shared by every entry of the location and is created on first
                // need; setLoader starts the thread.
                if( location.getLoader() == null ) {
                    location.setLoader( new IconLoaderThread() );
                }
                location.getLoader().enqueue( r );

                if( cachedName != null ) {
                    return cachedName;
                }

                // the loader fills in the display name later
                return getName();
            } else {
                if( cachedName != null ) {
                    return cachedName;
                }

                // Off the event dispatch thread the same resolution runs synchronously in the
                // caller.
                if( file.getAbsolutePath().equals( "/" ) ) {
                    displayName = Messages.getMsg( "location.local.filesystem" );
                } else {
                    JFileChooser chooser = location.getChooser();
                    if( chooser != null ) {
                        try {
                            displayName = chooser.getName( file );
                        } catch( Throwable t ) {
                            // falls back to the file name below
                        }
                    }
                }

                if( displayName == null ) {
                    displayName = getName();
                }
                cachedName = displayName;
            }
        }
        return displayName;
    }

    /**
     * @see com.inet.report.filechooser.model.Folder#getName()
     */
    public String getName() {
        return file.getName();
    }

    /**
     * @see com.inet.report.filechooser.model.Folder#getRights()
     */
    public int getRights() {
        // Starts from 1, adds 4 when readable and 2 when writable. A readable and writable
        // directory gives 7; a read-only one gives 5.
        int rights = 1;
        if( file.canRead() ) {
            rights += 4;
        }
        if( file.canWrite() ) {
            rights += 2;
        }
        return rights;
    }

    /**
     * @see com.inet.report.filechooser.model.Folder#getFiles()
     */
    public List<FileItem> getFiles() {
        // The directory is listed outside the lock and the list is published inside it with a
        // second null check. When two threads race, the first published list wins and the other
        // listing is discarded.
        if( files == null ) {
            FileFilter fileFilter = new FileFilter() {

                @Override
                public boolean accept( File pathname ) {
                    // Only regular, non-hidden files become items; subdirectories are listed by
                    // getFolders.
                    return pathname.isFile() && !pathname.isHidden();
                }
            };
            File[] filesList = file.listFiles( fileFilter );
            synchronized( this ) {
                if( files == null ) {
                    files = new ArrayList<FileItem>();
                    // listFiles returns null when the path is not a listable directory; an empty
                    // list is cached in that case.
                    if( filesList != null ) {
                        for( File file : filesList ) {
                            files.add( new LocalFile( file, this, location ) );
                        }
                    }
                }
            }
        }

        return files;
    }

    /**
     * @see com.inet.report.filechooser.model.Folder#getFolders()
     */
    public List<Folder> getFolders() {
        // The chooser is read on every call because the filter below captures it.
        final JFileChooser chooser = location.getChooser();
        if( folders == null ) {
            File[] sfolders = null;
            // Shell folders that are not part of the file system list their children through the
            // shell folder API. Those children are added ahead of the filtered directory listing.
            if( file instanceof ShellFolder && !((ShellFolder)file).isFileSystem() ) {
                sfolders = ((ShellFolder)file).listFiles( false );
            }
            FileFilter fileFilter = new FileFilter() {

                @Override
                public boolean accept( File pathname ) {
                    boolean accept;
                    if( chooser == null ) {
                        accept = true;
                    } else {
                        accept = chooser.isTraversable( pathname );
                    }
                    // Accepts visible directories that the chooser can traverse; without a chooser
                    // every visible directory is accepted.
                    return pathname.isDirectory() && !pathname.isHidden() && accept;
                }
            };
            File[] subFolders = file.listFiles( fileFilter );
            synchronized( this ) {
                if( folders == null ) {
                    folders = new ArrayList<Folder>();
                    if( sfolders != null ) {
                        for( File f : sfolders ) {
                            folders.add( new LocalFileEntry( f, this, location ) );
                        }
                    }
                    if( subFolders != null ) {
                        for( File f : subFolders ) {
                            folders.add( new LocalFileEntry( f, this, location ) );
                        }
                    }
                }
            }
        }

        return folders;
    }

    /**
     * Neither flag is read. The lookup order is the chooser icon, then the look-and-feel directory
     * icon, then the closed tree node icon. The result is cached in icon.
     */
    public Icon getIcon( boolean arg0, boolean arg1 ) {
        if( icon != null ) {
            return icon;
        }

        if( SwingUtilities.isEventDispatchThread() ) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    JFileChooser chooser = location.getChooser();
                    if( chooser != null ) {
                        try {
                            icon = chooser.getIcon( file );
                        } catch( Throwable t ) {
                            // falls back to the default icons below
                        }
                    }

                    if( icon == null ) {
                        icon = UIManager.getIcon( "FileView.directoryIcon" );
                    }
                    if( icon == null ) {
                        icon = UIManager.getIcon( "Tree.closedIcon" );
                    }
                    // The listener is notified only when some icon was found.
                    if( listener != null && icon != null ) {
                        listener.refresh();
                    }
                    cachedIcon = icon;
                }
            };

            if( location.getLoader() == null ) {
                location.setLoader( new IconLoaderThread() );
            }
            location.getLoader().enqueue( r );

            // On the event dispatch thread the caller gets the last finished lookup's icon or a
            // default directory icon, without waiting for the queued task.
            if( cachedIcon != null ) {
                return cachedIcon;
            }

            // the loader fills in the real icon later
            icon = UIManager.getIcon( "FileView.directoryIcon" );
            if( icon == null ) {
                icon = UIManager.getIcon( "Tree.closedIcon" );
            }
            return icon;
        } else {
            // Off the event dispatch thread the icon is resolved synchronously, with the same
            // fallback order.
            JFileChooser chooser = location.getChooser();
            if( chooser != null ) {
                try {
                    icon = chooser.getIcon( file );
                } catch( Throwable t ) {
                    // falls back to the default icons below
                }
            }

            if( icon == null ) {
                icon = UIManager.getIcon( "FileView.directoryIcon" );
            }
            if( icon == null ) {
                icon = UIManager.getIcon( "Tree.closedIcon" );
            }
            cachedIcon = icon;
            return icon;
        }
    }

    /**
     * @see com.inet.report.filechooser.model.Folder#getParent()
     */
    public Folder getParent() {
        return parent;
    }

    /**
     * @see com.inet.report.filechooser.model.Folder#getPath()
     */
    public String getPath() {
        return file.getAbsolutePath();
    }

    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    @Override
    public void reload() {
        synchronized( this ) {
            // For kind 5 entries whose depth is 5 or 3, only the file list is dropped; folders and
            // icon stay cached. Other entries also reset the depth to 0 and drop folders and icon.
            // The display name is kept in every case.
            if( getKind() == 5 && (getDepth() == 5 || getDepth() == 3) ) {
                files = null;
            } else {
                setRights( 0 );
                folders = null;
                icon = null;
                files = null;
            }
        }
    }

    @Override
    public boolean isLoaded() {
        // Children are listed on demand, so the entry always reports itself as loaded.
        return true;
    }

    @Override
    public boolean equals( Object obj ) {
        if( obj instanceof LocalFileEntry ) {
            // Two entries are equal when their absolute paths match; LocalLocation relies on this
            // to drop duplicate roots in a HashSet.
            return getPath().equals( ((LocalFileEntry)obj).getPath() );
        } else {
            return super.equals( obj );
        }
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public void setRights( int rights ) {
        // Stores into the same field that getDepth returns; getRights ignores it and reads the
        // file permissions.
        this.state = rights;
    }

    @Override
    public int getDepth() {
        return state;
    }

    @Override
    public Folder getRoot() {
        // Follows parent links up to the entry with a null parent, which is one of the root
        // entries LocalLocation creates.
        Folder elem = this;
        while( elem.getParent() != null ) {
            elem = elem.getParent();
        }
        return elem;
    }

    @Override
    public FileItem createFile( String filename, InputStream content ) throws IllegalArgumentException, IOException {
        if( filename == null || content == null ) {
            throw new IllegalArgumentException( "Name or content have not to be null" );
        }
        // create
        File newFile = new File( file, filename );
        FileOutputStream fileOS = new FileOutputStream( newFile );
        try {
            byte[] buffer = new byte[4096];
            int read = 0;
            while( (read = content.read( buffer )) != -1 ) {
                fileOS.write( buffer, 0, read );
            }
            fileOS.flush();

        } finally {
            fileOS.close();
            content.close();
        }
        return new LocalFile( newFile, this, location );
    }

    @Override
    public Folder createFolder( String foldername ) throws IllegalArgumentException, IOException {
        if( foldername == null ) {
            throw new IllegalArgumentException( "Name have not to be null" );
        }
        // create
        File newFolder = new File( file, foldername );
        if( newFolder.isDirectory() ) {
            throw new IllegalArgumentException( "Folder with the name '" + foldername + "' already exists" );
        }
        if( !newFolder.mkdir() ) {
            throw new IOException( "Folder with name '" + foldername + "' could not be created" );
        }
        return new LocalFileEntry( newFolder, this, location );
    }

    @Override
    public Folder getFolder( String foldername ) {
        File f = new File( file, foldername );
        if( f.isDirectory() ) {
            JFileChooser chooser = location.getChooser();
            boolean accept;
            if( chooser == null ) {
                accept = true;
            } else {
                accept = chooser.isTraversable( f );
            }
            if( accept ) {
                return new LocalFileEntry( f, this, location );
            }
        }
        return null;
    }

    @Override
    public FileItem getFile( String filename ) {
        File f = new File( file, filename );
        if( f.isFile() ) {
            return new LocalFile( f, this, location );
        }
        return null;
    }

    @Override
    public boolean rename( String newFoldername ) {
        // Clearing displayName makes the next getDisplayName resolve the name again.
        displayName = null;
        return file.renameTo( new File( file.getParentFile(), newFoldername ) );
    }

    @Override
    public boolean delete() {
        return file.delete();
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public Repository getRepositoryConnection() {
        return null;
    }

    @Override
    public boolean isSpecial() {
        return false;
    }

    /**
     * Exposes the wrapped File, for example to the chooser traversability check in LocalLocation.
     */
    public File getFileObject() {
        return file;
    }

    @Override
    public void addRefreshListener( RefreshListener listener ) {
        this.listener = listener;
    }

}
