/*
 * Serves as the entry point to the local file system: it owns the lazily created JFileChooser that
 * the LocalFolder and LocalFile entries of this root use for names, icons and traversability, and
 * the background AsyncTaskRunner their deferred lookups are queued on. getRootFolders collects the
 * home directory plus the chooser's combo box locations, drops untraversable ones, sorts the rest
 * with FolderEntry.FOLDER_ORDER and caches the list until refresh.
 */
package com.inet.report.filechooser.model.local;

import com.inet.report.filechooser.directorytree.AsyncTaskRunner;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.RootEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.SuppressFBWarnings;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

/**
 * Provides access to folders of a local filesystem (the Client's filesystem).
 */
public class LocalRoot implements RootEntry
{

    /**
     * Created during construction through ensureChooser; it stays null if creation fails, for
     * example without a display, and later calls try again.
     */
    private JFileChooser chooser = ensureChooser();

    /**
     * Cached sorted root list, null until computed and again after refresh.
     */
    private List<FolderEntry> roots;

    /**
     * The background thread that runs the loading tasks.
     */
    private AsyncTaskRunner watcher;

    /**
     * Synchronized so concurrent first calls create just one chooser; any Throwable from the
     * constructor is swallowed and null is returned, which callers treat as no chooser available.
     */
    synchronized JFileChooser ensureChooser()
    {
        if( chooser == null )
        {
            try
            {
                chooser = new JFileChooser();
            }
            catch( Throwable thr )
            {
                //ignore
            }
        }
        return chooser;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayName()
    {
        return Messages.get( "location.local.displayname" );
    }

    /**
     * Returns no icon for the local root.
     */
    public ImageIcon createIcon( boolean open, boolean allowAsync )
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
    public List<FolderEntry> getRootFolders()
    {
        if (roots != null) {
            return roots;
        }
        JFileChooser chooser = ensureChooser();
        FileSystemView view = chooser == null ? null : chooser.getFileSystemView();
        // A HashSet, so a location added twice, such as the home directory found both ways,
        // appears once when equals sees matching absolute paths and the File hashes agree.
        Set<LocalFolder> root = new HashSet<LocalFolder>();
        if (view != null)
        {
            // Used to keep a combo box entry that is the user's home directory even when it is an
            // ordinary file system folder.
            String homePath = System.getProperty("user.home", "");
            // Add home directory
            File homeDir = view.getHomeDirectory();
            if(homeDir.exists())
            {
                root.add( new LocalFolder( homeDir, null, this ) );
            }

            File[] roots = view.getChooserComboBoxFiles();
            for( int i = 0; i < roots.length; i++ )
            {
                final File folder = roots[i];
                // Keeps entries that are roots, drives, computer nodes or locations outside the
                // real file system, or the home directory itself; other combo box entries are left
                // out.
                if( view.isRoot( folder ) || view.isDrive( folder ) || view.isComputerNode( folder ) || !view.isFileSystem( folder )
                    || homePath.equals( folder.getAbsolutePath() ) )
                {
                    root.add( new LocalFolder( folder, null, this ) );
                }
            }
        }
        final List<FolderEntry> alphOrderedRoots = new ArrayList<FolderEntry>();
        for( final LocalFolder folder : root )
        {
            // Uses the chooser field directly; the set only has entries when a view, and so a
            // chooser, was available.
            if (this.chooser.isTraversable(folder.getFile()))
            {
                alphOrderedRoots.add(folder);
            }
        }
        Collections.sort(alphOrderedRoots, FolderEntry.FOLDER_ORDER);
        // The list is cached only when a file system view existed, so an empty result caused by a
        // missing chooser is recomputed on the next call.
        if (view != null) {
            this.roots = alphOrderedRoots;
        }
        return alphOrderedRoots;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh()
    {
        // Only drops the cached list; LocalFolder entries already handed out keep their own
        // caches.
        roots = null;
    }

    /**
     * @return always null
     */
    @Deprecated
    public static File getLegacyFile()
    {
        return null;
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
     * @return The background thread that runs the loading tasks.
     */
    public synchronized AsyncTaskRunner getWatcher() {
        return watcher;
    }

    /**
     * Set the background thread that runs the loading tasks and start it.
     */
    public synchronized void setWatcher(AsyncTaskRunner watcher) {
        // Starts the thread when it isn't alive yet; LocalFile and LocalFolder create a runner
        // here when getWatcher returns null.
        this.watcher = watcher;
        if (watcher != null && !watcher.isAlive()) {
            watcher.start();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRemote()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Icon getIcon( boolean open, boolean allowAsync )
    {
        // Delegates to createIcon, which returns null, so the local root shows no icon.
        return createIcon( open, allowAsync );
    }
}
