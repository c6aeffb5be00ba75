/*
 * Represents a directory of the local file system and lazily builds its child entries: getReports
 * wraps visible regular files in LocalFile, getFolders wraps traversable subdirectories in
 * LocalFolder. Each list is published once under the instance lock and kept until refresh clears
 * it. Display name and icon come from the root's JFileChooser, computed inline off the event
 * dispatch thread and otherwise by tasks queued on the root's AsyncTaskRunner, which notify the
 * single registered ChangeListener2 when done. createReport, createFolder, rename and delete act
 * directly on disk without touching the cached lists.
 */
package com.inet.report.filechooser.model.local;

import com.inet.lib.core.OS;
import com.inet.persistence.Persistence;
import com.inet.persistence.file.FilePersistence;
import com.inet.report.filechooser.directorytree.AsyncTaskRunner;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.Repository;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.ChangeListener2;
import com.inet.report.filechooser.model.RootEntry;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.SuppressFBWarnings;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A folder on a local file system.
 */
public class LocalFolder implements FolderEntry {

    private final File folder;
    private final LocalFolder parentFolder;
    private final LocalRoot root;

    /**
     * Cached child lists, null until first requested and again after refresh; volatile so the
     * unsynchronized read in the getters sees a list that was published inside the lock.
     */
    private volatile List<FolderEntry> subFolders;
    private volatile List<FileEntry> files;
    /**
     * Icon cache; on the event dispatch thread it first holds the look and feel default and is
     * overwritten when the background lookup finishes.
     */
    private Icon icon;
    private Icon cachedIcon;
    /**
     * Set from outside through setState; refresh resets it to 0 except in the one case it checks
     * for.
     */
    private int state;

    /**
     * Resolved display name, null until resolved and reset by rename; cachedDisplayName keeps the
     * last resolved value and is what a caller on the event dispatch thread receives while a
     * lookup is queued.
     */
    private String displayName = null;
    private String cachedDisplayName = null;

    /**
     * The two constants swap values between platforms: 4 and 3 on Windows, 3 and 4 elsewhere.
     */
    public static final int PRIMARY_LEVEL = OS.isWindows() ? 4 : 3;
    public static final int SECONDARY_LEVEL = OS.isWindows() ? 3 : 4;

    private int mark = 0;

    /**
     * Only one listener is kept; addChangeListener replaces any earlier one.
     */
    private ChangeListener2 listener;

    /**
     * Resolved once per instance and requires Persistence.getInstance() to be a FilePersistence,
     * otherwise construction fails with a ClassCastException; getFolders uses it to keep hidden
     * directories that lie on the path to the persistence folder.
     */
    private String persistenceFolder = ((FilePersistence)Persistence.getInstance()).getPersistenceFolder().toString();

    public LocalFolder( File file, LocalFolder parentFolder, LocalRoot root )
    {
        this.folder = file;
        this.parentFolder = parentFolder;
        this.root = root;
    }

    /**
     * @return an int value with a mark
     */
    public int getMark()
    {
        return mark;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RootEntry getRepository()
    {
        return root;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayName()
    {
        if (displayName == null) {
            // On the event dispatch thread the chooser query is deferred: a task is queued on the
            // root's runner and the caller gets the last resolved name or the plain file name.
            // Each such call while displayName is still null queues another task.
            if (SwingUtilities.isEventDispatchThread()) { // load async
                Runnable folderIconSetter = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        JFileChooser chooser = root.ensureChooser();
                        // The file system root "/" is shown with a localized label instead of the
                        // chooser's name for it.
                        if( folder.getAbsolutePath().equals( "/" ) )
                        {
                            displayName = Messages.get( "location.local.filesystem" );
                        }
                        else if( chooser != null )
                        {
                            try {
                                displayName = chooser.getName( folder );
                            } catch (Throwable t) {
                                //ignore
                            }

                        }
                        if( displayName == null )
                        {
                            displayName = getName();
                        }
                        // The listener is told so the view can repaint with the resolved name.
                        if (listener != null) {
                            listener.onChanged();
                        }
                        cachedDisplayName = displayName;
                    }
                };

                if (root.getWatcher() == null) {
                    root.setWatcher(new AsyncTaskRunner());
                }
                root.getWatcher().enqueue(folderIconSetter);

                if (cachedDisplayName != null) {
                    return cachedDisplayName;
                }
                return getName();
            }

            // Off the event dispatch thread a name already resolved is reused; otherwise the
            // lookup below runs inline on the calling thread.
            if (cachedDisplayName != null) {
                return cachedDisplayName;
            }

            if( folder.getAbsolutePath().equals( "/" ) )
            {
                displayName = Messages.get( "location.local.filesystem" );
            }
            else
            {
                JFileChooser chooser = root.ensureChooser();
                if( chooser != null )
                {
                    try {
                        displayName = chooser.getName( folder );
                    } catch (Throwable t) {
                        //Ignore
                    }
                }
            }
            // If the chooser is missing, throws or returns null, the plain file name is used, so
            // displayName is non-null from here on.
            if( displayName == null )
            {
                displayName = getName();
            }
            cachedDisplayName = displayName;
        }
        return displayName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return folder.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRights()
    {
        // Same bit sum as for files: 1 always, plus 4 when readable and 2 when writable; a
        // readable directory without write access yields 5.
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

    /**
     * {@inheritDoc}
     */
    @Override
    public List<FileEntry> getReports()
    {
        List<FileEntry> result = files;
        if( result == null )
        {
            // The directory is listed outside the lock, so concurrent first calls may each list
            // it, but only the first to enter the lock publishes its list and all of them return
            // that one.
            File[] listFiles = folder.listFiles( new FileFilter()
            {
                @Override
                public boolean accept( File pathname )
                {
                    // Only regular, non-hidden files are included; subdirectories are left to
                    // getFolders.
                    return pathname.isFile() && !pathname.isHidden();
                }
            } );
            synchronized( this )
            {
                if( files == null )
                {
                    List<FileEntry> list = new ArrayList<FileEntry>();
                    // listFiles returns null when the folder can't be read or is no longer a
                    // directory; the result is then an empty list that stays cached until refresh.
                    if( listFiles != null )
                    {
                        for( File file : listFiles )
                        {
                            list.add( new LocalFile( file, this, root ) );
                        }
                    }
                    files = list;
                }
                result = files;
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<FolderEntry> getFolders()
    {
        // The chooser is captured before filtering; when it could not be created every directory
        // counts as traversable.
        final JFileChooser chooser = root.ensureChooser();
        List<FolderEntry> result = subFolders;
        if( result == null )
        {
            File[] listFiles = folder.listFiles( new FileFilter()
            {
                @Override
                public boolean accept( File file2 )
                {
                    boolean isTraversable = chooser == null || chooser.isTraversable(file2);
                    // Hidden directories, and all children of a hidden folder, are skipped unless
                    // the persistence folder path starts with the child's path; with a persistence
                    // folder of /home/u/.app/data the hidden child /home/u/.app is still listed so
                    // the tree can reach it.
                    return file2.isDirectory() && isTraversable
                            && ((!file2.isHidden() && !folder.isHidden()) || persistenceFolder.startsWith(file2.toString()));
                }
            } );
            synchronized( this )
            {
                if( subFolders == null )
                {
                    List<FolderEntry> list = new ArrayList<FolderEntry>();
                    if( listFiles != null )
                    {
                        for( File file : listFiles )
                        {
                            list.add( new LocalFolder( file, this, root ) );
                        }
                    }
                    subFolders = list;
                }
                result = subFolders;
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Icon getIcon(final boolean open, final boolean allowAsync)
    {
        if (icon != null) {
            return icon;
        }
        // Only the calling thread decides here: off the event dispatch thread the icon is looked
        // up inline, and the open and allowAsync arguments are not consulted.
        if (!SwingUtilities.isEventDispatchThread()) {
            JFileChooser chooser = root.ensureChooser();
            if (chooser != null) {
                try {
                    icon = chooser.getIcon(folder);
                } catch (Throwable t) {
                    // ignore
                }
            }
            if (icon == null) {
                icon = UIManager.getIcon("FileView.directoryIcon");
            }
            if (icon == null) {
                icon = UIManager.getIcon("Tree.closedIcon");
            }
            cachedIcon = icon;
            return icon;
        }

        Runnable folderIconSetter = new Runnable()
        {
            @Override
            public void run()
            {
                JFileChooser chooser = root.ensureChooser();
                if (chooser != null) {
                    try {
                        icon = chooser.getIcon(folder);
                    } catch (Throwable t) {
                        // Ignore
                    }
                }
                if (icon == null) {
                    icon = UIManager.getIcon("FileView.directoryIcon");
                }
                if (icon == null) {
                    icon = UIManager.getIcon("Tree.closedIcon");
                }
                // The listener is notified only when an icon was found, so a look and feel without
                // either icon causes no repaint.
                if (listener != null && icon != null) {
                    listener.onChanged();
                }
                cachedIcon = icon;
            }
        };
        if (root.getWatcher() == null) {
            root.setWatcher(new AsyncTaskRunner());
        }
        root.getWatcher().enqueue(folderIconSetter);

        if (cachedIcon != null) {
            return cachedIcon;
        }

        // Storing the default in icon makes later calls return it at the top without queuing more
        // tasks, until the background lookup overwrites it.
        icon = UIManager.getIcon("FileView.directoryIcon");
        if (icon == null) {
            icon = UIManager.getIcon("Tree.closedIcon");
        }
        return icon;
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public FolderEntry getParent()
    {
        return parentFolder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle()
    {
        return folder.getAbsolutePath();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPath()
    {
        return folder.getAbsolutePath();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh()
    {
        synchronized( this )
        {
            // With mark 5 and state 5 or 3 only the file list is dropped, keeping subfolders, icon
            // and state; in every other case state returns to 0 and the subfolder list, icon and
            // file list are discarded so the next getters reload them. The display name is kept in
            // both cases.
            if (getMark() == 5 && (getState() == 5 || getState() == 3)) {
                files = null;
            } else {
                setState(0);
                subFolders = null;
                icon = null;
                files = null;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRootFolder()
    {
        return parentFolder == null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj )
    {
        if( obj instanceof LocalFolder )
        {
            return getTitle().equals( ( (LocalFolder)obj ).getTitle() );
        }
        return super.equals( obj );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return folder.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setState(int newState) {
        state = newState;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getState() {
        return state;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FolderEntry getRootFolder() {
        // Walks parent links until one is null; an entry without a parent is its own root folder.
        FolderEntry topFolder = this;
        FolderEntry parent = this;
        while (parent != null) {
            topFolder = parent;
            parent = parent.getParent();
        }
        return topFolder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
    public FileEntry createReport( String name, InputStream content ) throws IllegalArgumentException, IOException
    {
        // Both arguments must be non-null; an existing file with the same name is truncated and
        // overwritten by the FileOutputStream.
        if( name == null || content == null )
        {
            throw new IllegalArgumentException( "Name or content have not to be null" );
        }

        File file = new File(folder, name);
        FileOutputStream fileOutputStream = new FileOutputStream(file);

        // Copies in 4096-byte chunks until read returns -1; the finally block closes the output
        // and also the caller's content stream, even when the copy fails.
        try {
            int readed = 0;
            byte[] buffer = new byte[4096];
            while( ( readed = content.read( buffer ) ) != -1 )
            {
                fileOutputStream.write( buffer, 0, readed );
            }
            fileOutputStream.flush();
        }
        finally
        {
            fileOutputStream.close();
            content.close();
        }

        // The new entry is not added to the cached file list, so getReports shows it only after
        // refresh.
        return new LocalFile( file, this, root );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
    public FolderEntry createFolder( String name ) throws IllegalArgumentException, IOException
    {
        if( name == null )
        {
            throw new IllegalArgumentException( "Name have not to be null" );
        }

        File file = new File(folder, name);
        // An existing directory raises IllegalArgumentException, while mkdir failing for any other
        // reason, such as a regular file with that name, raises IOException.
        if( file.isDirectory() )
        {
            throw new IllegalArgumentException( "Folder with the name '" + name + "' already exists" );
        }
        if( !file.mkdir() )
        {
            throw new IOException( "Folder with name '" + name + "' could not be created" );
        }

        return new LocalFolder( file, this, root );
    }

    /**
     * {@inheritDoc}
     */
    @Override()
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
    public FolderEntry getFolder( String name )
    {
        // Builds a fresh entry on each call instead of using the cached subfolder list; null when
        // the name is not a directory or the chooser reports it as not traversable.
        File fl = new File(folder, name);
        if (fl.isDirectory()) {
            JFileChooser chooser = root.ensureChooser();
            if (chooser == null || chooser.isTraversable(fl)) {
                return new LocalFolder(fl, this, root);
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
    public FileEntry getReport(String name)
    {
        // Returns a new LocalFile for an existing regular file, else null; the cached file list is
        // not consulted.
        File fl = new File(folder, name);
        if (fl.isFile()) {
            return new LocalFile(fl, this, root);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
    public boolean rename( String name )
    {
        // Clearing displayName makes the next getDisplayName resolve it again; folder is final, so
        // this entry keeps the old path after a successful rename.
        displayName = null;
        return folder.renameTo(new File(folder.getParentFile(), name));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean delete()
    {
        // File.delete removes only an empty directory; for a non-empty one it returns false.
        return folder.delete();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return getDisplayName();
    }

    /**
     * Gets the file
     */
    public File getFile() {
        return folder;
    }

    /**
     * Sets the listener that is notified when the display name or icon has been loaded.
     */
    @Override
    public void addChangeListener(ChangeListener2 listener) {
        this.listener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean exists() {
        // Unlike LocalFile.exists this accepts any existing path, not only a directory.
        return folder.exists();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDriveFolder() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRepositoryFolder() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getErrorMessage() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Repository getConnection() {
        return null;
    }

}
