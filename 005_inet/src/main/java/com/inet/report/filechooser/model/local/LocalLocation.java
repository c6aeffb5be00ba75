/*
 * Provides the local file system as a repository root. It builds a sorted, de-duplicated list of
 * root LocalFileEntry objects that depends on the operating system. A static initializer finds the
 * JDK shell folder manager by reflection and keeps handles to its methods. resolveShellFolder, the
 * Windows special folders and the Unix shortcut folders are all produced through those handles,
 * and each falls back quietly when a handle is missing or a call fails. The location also owns the
 * shared JFileChooser that entries use for names, icons and traversability, and the
 * IconLoaderThread they queue lookups on. The root list is cached until reload.
 */
package com.inet.report.filechooser.model.local;

import com.inet.lib.core.OS;
import com.inet.report.filechooser.directorytree.IconLoaderThread;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.Folder;
import com.inet.report.filechooser.model.RepositoryRoot;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import sun.awt.shell.ShellFolder;

/**
 * Special class to access ShellFolder with {@link File}s for each {@link FileSystemView#getRoots()}
 */
public class LocalLocation implements RepositoryRoot {

    /**
     * The initializer calls the synchronized getChooser while the field is still null, so a
     * chooser is created during construction. If creation fails the field stays null and later
     * calls retry.
     */
    private JFileChooser chooser = getChooser();
    /**
     * Null until the first getRootFolders call and again after reload; the cached list is returned
     * as is.
     */
    private List<Folder> roots;

    /**
     * Stays null when no manager class is found or it cannot be instantiated. Every reflective
     * helper checks it before invoking a method handle.
     */
    private static Object shellFolderManager;
    private static Method createShellFolderMethod;
    private static Method desktopMethod;
    private static Method personalMethod;
    private static Method networkMethod;
    private static Method getFoldersMethod;

    static {
        shellFolderManager = null;
        createShellFolderMethod = null;
        desktopMethod = null;
        personalMethod = null;
        networkMethod = null;
        getFoldersMethod = null;

        // the shell folder manager and its methods are looked up by reflection
        try {
            Class<?> shellFolderManagerClass = null;
            // The desktop property may hold the manager class itself or its name. When it is
            // absent, the JDK's default manager class name is tried.
            Object property = Toolkit.getDefaultToolkit().getDesktopProperty( "Shell.shellFolderManager" );
            if( property instanceof Class<?> ) {
                shellFolderManagerClass = (Class<?>)property;
            } else if( property != null ) {
                try {
                    shellFolderManagerClass = Class.forName( property.toString() );
                } catch( Throwable t ) {
                }
            } else {
                try {
                    shellFolderManagerClass = Class.forName( "sun.awt.shell.ShellFolderManager" );
                } catch( Throwable t ) {
                }
            }

            if( shellFolderManagerClass != null ) {
                try {
                    // newInstance fails on a non-public constructor, so the declared no-argument
                    // constructor is made accessible and used instead.
                    try {
                        shellFolderManager = shellFolderManagerClass.newInstance();
                    } catch( Throwable t ) {
                        // Not accessible
                        Constructor<?> constructor = shellFolderManagerClass.getDeclaredConstructor();
                        constructor.setAccessible( true );
                        shellFolderManager = constructor.newInstance();
                    }
                } catch( Throwable t ) {
                    t.printStackTrace();
                }

                // Each lookup has its own try, so a missing method leaves only its own handle
                // null. getMethod also finds inherited public methods; getDeclaredMethod finds
                // only methods declared by that exact class.
                try {
                    createShellFolderMethod = shellFolderManagerClass.getMethod( "createShellFolder", File.class );
                } catch( Throwable t ) {
                }

                try {
                    desktopMethod = shellFolderManagerClass.getDeclaredMethod( "getDesktop" );
                } catch( Throwable t ) {
                }
                try {
                    personalMethod = shellFolderManagerClass.getDeclaredMethod( "getPersonal" );
                } catch( Throwable t ) {
                }
                try {
                    networkMethod = shellFolderManagerClass.getDeclaredMethod( "getNetwork" );
                } catch( Throwable t ) {
                }

                try {
                    // The generic get(String) accessor is later called with the key for the
                    // chooser shortcut panel folders.
                    getFoldersMethod = shellFolderManagerClass.getMethod( "get", String.class );
                } catch( Throwable t ) {
                }
            }
        } catch( Throwable t ) {
            shellFolderManager = null;
        }
    }

    /**
     * Creates the chooser lazily under the instance lock. Construction failures are swallowed, so
     * callers must handle a null chooser.
     */
    synchronized JFileChooser getChooser() {
        if( chooser == null ) {
            try {
                chooser = new JFileChooser();
            } catch( Throwable t ) {
                // ignore
            }
        }
        return chooser;
    }

    @Override
    public String getDisplayName() {
        return Messages.getMsg( "location.local.displayname" );
    }

    public ImageIcon getDefaultIcon( boolean arg0, boolean arg1 ) {
        return null;
    }

    @Override
    public List<Folder> getRootFolders() {
        if( roots != null ) {
            return roots;
        }
        FileSystemView fs = getChooser() == null ? null : chooser.getFileSystemView();

        /*
         * Some roots are listed twice, e.g. Windows desktop
         */
        List<Folder> list = new ArrayList<Folder>();
        HashSet<Folder> set = new HashSet<Folder>();
        // On Windows the shell special folders and drives are preferred. Only when that yields
        // nothing are the FileSystemView roots and File.listRoots used.
        if( OS.isWindows() ) {
            LocalFileEntry[] specialFolders = getWindowsSpecialFolders();
            if( specialFolders.length > 0 ) {
                for( Folder folder : specialFolders ) {
                    set.add( folder );
                }
            } else {
                File[] roots = fs == null ? null : fs.getRoots();
                if( roots != null ) {
                    for( File file : roots ) {
                        LocalFileEntry fileLoc = new LocalFileEntry( resolveShellFolder( file ), null, this );
                        fileLoc.setKind( LocalFileEntry.VOLUME_KIND );
                        set.add( fileLoc );
                    }
                }

                File[] files = File.listRoots();
                if( files != null ) {
                    for( File root : files ) {
                        LocalFileEntry fileLoc = new LocalFileEntry( resolveShellFolder( root ), null, this );
                        fileLoc.setKind( LocalFileEntry.VOLUME_KIND );
                        set.add( fileLoc );
                    }
                }
            }
        } else if( OS.isMac() || OS.isLinux() || OS.isSolaris() || OS.isUnix() ) {

            // On Unix-like systems each shortcut panel folder becomes a kind 2 root. An existing
            // Desktop subfolder of it is added as a kind 1 root.
            if( getFoldersMethod != null ) {
                try {
                    getFoldersMethod.setAccessible( true );
                    Object result = getFoldersMethod.invoke( shellFolderManager, "fileChooserShortcutPanelFolders" );
                    if( result instanceof File[] ) {
                        for( File f : (File[])result ) {
                            LocalFileEntry elem = new LocalFileEntry( f, null, this );
                            elem.setKind( 2 );
                            set.add( elem );
                            File desktop = new File( f, "Desktop" );
                            if( desktop.exists() ) {
                                f = resolveShellFolder( desktop );
                                elem = new LocalFileEntry( f, null, this );
                                elem.setKind( 1 );
                                set.add( elem );
                            }
                        }
                    }
                } catch( Throwable t ) {
                }
            }

            // On macOS the Applications folder is always added, even if it does not exist. Each
            // directory under /Volumes is added as a volume. A SecurityException skips these
            // additions.
            if( OS.isMac() ) {
                try {
                    String prefix = String.valueOf( File.separatorChar );
                    File[] files = new File( prefix + "Volumes" + prefix ).listFiles( new FileFilter() {
                        @Override
                        public boolean accept( File f ) {
                            return f.isDirectory();
                        }
                    } );
                    LocalFileEntry elem = new LocalFileEntry( resolveShellFolder( new File( prefix + "Applications" + prefix ) ), null, this );
                    elem.setKind( LocalFileEntry.APPLICATIONS_KIND );
                    set.add( elem );

                    if( files != null ) {
                        for( File file : files ) {
                            elem = new LocalFileEntry( resolveShellFolder( file ), null, this );
                            elem.setKind( LocalFileEntry.VOLUME_KIND );
                            set.add( elem );
                        }
                    }
                } catch( SecurityException se ) {
                }
            }
            // Linux and other Unix systems add each directory under /media, then the
            // FileSystemView roots and File.listRoots, all as volumes.
            if( OS.isLinux() || OS.isSolaris() || OS.isUnix() ) {
                try {
                    String prefix = String.valueOf( File.separatorChar );
                    File[] files = new File( prefix + "media" + prefix ).listFiles( new FileFilter() {
                        @Override
                        public boolean accept( File f ) {
                            return f.isDirectory();
                        }
                    } );
                    if( files != null ) {
                        for( File file : files ) {
                            LocalFileEntry fileLoc = new LocalFileEntry( resolveShellFolder( file ), null, this );
                            fileLoc.setKind( LocalFileEntry.VOLUME_KIND );
                            set.add( fileLoc );
                        }
                    }
                } catch( SecurityException se ) {
                }

                File[] files = File.listRoots();
                File[] fsfiles = fs == null ? null : fs.getRoots();
                if( fsfiles != null ) {
                    for( File file : fsfiles ) {
                        LocalFileEntry fileLoc = new LocalFileEntry( resolveShellFolder( file ), null, this );
                        fileLoc.setKind( LocalFileEntry.VOLUME_KIND );
                        set.add( fileLoc );
                    }
                }
                if( files != null ) {
                    for( File file : files ) {
                        LocalFileEntry fileLoc = new LocalFileEntry( resolveShellFolder( file ), null, this );
                        fileLoc.setKind( LocalFileEntry.VOLUME_KIND );
                        set.add( fileLoc );
                    }
                }
            }
        }

        // only keep the roots that the chooser can traverse; without a chooser all roots are kept
        for( Folder folder : set ) {
            // Roots the chooser cannot traverse are dropped, then the remainder is ordered by the
            // shared folder comparator.
            if( chooser == null || chooser.isTraversable( ((LocalFileEntry)folder).getFileObject() ) ) {
                list.add( folder );
            }
        }
        Collections.sort( list, Folder.sortComparator );
        roots = list;
        return roots;
    }

    @Override
    public void reload() {
        // Only the root list is dropped. The next call builds new entries, so caches held by the
        // old entries are not reused.
        roots = null;
    }

    /**
     * Resolves the given file to its shell folder if a shell folder manager is available.
     * 
     * @param file the file to resolve
     * @return the shell folder of the file, or the file itself if it cannot be resolved
     */
    public static File resolveShellFolder( File file ) {
        // Returns the input unchanged when there is no manager, when the result is not a File, or
        // when the call throws. A null createShellFolder handle ends in the catch and also returns
        // the input.
        try {
            if( shellFolderManager == null ) {
                return file;
            }
            createShellFolderMethod.setAccessible( true );
            Object result = createShellFolderMethod.invoke( shellFolderManager, file );

            if( !(result instanceof File) ) {
                return file;
            }
            return (File)result;
        } catch( Throwable t ) {
            return file;
        }

    }

    /**
     * Returns an empty array on other platforms or without a manager, which makes getRootFolders
     * fall back to plain roots. The desktop, personal and network folders come first with kinds 1,
     * 2 and 5. Then every shell drive follows, resolved and tagged as a volume.
     */
    private LocalFileEntry[] getWindowsSpecialFolders() {
        ArrayList<LocalFileEntry> paths = new ArrayList<LocalFileEntry>();
        if( OS.isWindows() ) {
            if( shellFolderManager != null ) {
                ArrayList<Method> roots = new ArrayList<Method>();
                if( desktopMethod != null ) {
                    roots.add( desktopMethod );
                }
                if( personalMethod != null ) {
                    roots.add( personalMethod );
                }
                if( networkMethod != null ) {
                    roots.add( networkMethod );
                }
                for( Method method : roots ) {
                    try {
                        method.setAccessible( true );
                        Object result = method.invoke( shellFolderManager );
                        if( result instanceof File ) {
                            LocalFileEntry fileLoc = new LocalFileEntry( (File)result, null, this );
                            // The handle that produced the result selects the kind; the three
                            // handles are distinct, so at most one branch matches.
                            if( method.equals( desktopMethod ) ) {
                                fileLoc.setKind( 1 );
                            } else if( method.equals( personalMethod ) ) {
                                fileLoc.setKind( 2 );
                            } else if( method.equals( networkMethod ) ) {
                                fileLoc.setKind( 5 );
                            }
                            paths.add( fileLoc );
                        }
                    } catch( Throwable t ) {
                    }
                }
                // Drives
                try {
                    File[] drives = ShellFolder.listRoots();
                    if( drives != null ) {
                        for( File r : drives ) {
                            r = resolveShellFolder( r );
                            LocalFileEntry fileLoc = new LocalFileEntry( r, null, this );
                            fileLoc.setKind( LocalFileEntry.VOLUME_KIND );
                            paths.add( fileLoc );
                        }
                    }
                } catch( Throwable t ) {
                }
            }
        }
        return paths.toArray( new LocalFileEntry[paths.size()] );
    }

    /**
     * @return the My Documents (or User Documents) {@link File} or null if it cannot be resolved
     */
    public static File getPersonalFolder() {
        // Returns null on non-Windows platforms, without a manager or handle, or when the call
        // fails or returns a non-File.
        if( OS.isWindows() ) {
            if( shellFolderManager != null && personalMethod != null ) {
                try {
                    personalMethod.setAccessible( true );
                    Object result = personalMethod.invoke( shellFolderManager );
                    if( !(result instanceof File) ) {
                        return null;
                    }
                    return (File)result;
                } catch( Throwable t ) {
                }
            }
        }
        return null;
    }

    /**
     * @return the Network or similarly named {@link File} or null if it cannot be resolved
     */
    public static File getNetworkFolder() {
        // Same contract as getPersonalFolder, using the network handle.
        if( OS.isWindows() ) {
            if( shellFolderManager != null && networkMethod != null ) {
                try {
                    networkMethod.setAccessible( true );
                    Object result = networkMethod.invoke( shellFolderManager );
                    if( !(result instanceof File) ) {
                        return null;
                    }
                    return (File)result;
                } catch( Throwable t ) {
                }
            }
        }
        return null;
    }

    public String toString() {
        return getDisplayName();
    }

    /**
     * Shared by all entries of this location; LocalFileEntry creates it on first need through
     * setLoader.
     */
    private IconLoaderThread loader;

    public synchronized IconLoaderThread getLoader() {
        return loader;
    }

    /**
     * Starts the given thread only when it is not already alive. Both accessors synchronize on the
     * location.
     */
    public synchronized void setLoader( IconLoaderThread loader ) {
        this.loader = loader;
        if( loader != null && !loader.isAlive() ) {
            loader.start();
        }
    }

    @Override
    public boolean isHttp() {
        return false;
    }

    @Override
    public Icon getIcon( boolean arg0, boolean arg1 ) {
        // Delegates to getDefaultIcon, which returns null, so the location itself never supplies
        // an icon.
        return getDefaultIcon( arg0, arg1 );
    }

}
