/*
 * Collects the root folders shown for the local file system in a file chooser model, wrapping each
 * in a LocalFolder typed as drive, desktop, personal, network or additional entry. A static
 * initializer looks up a shell folder manager through the AWT desktop property and finds its
 * methods by reflection once; getShellFolder, getSpecialFolders, getPersonalFile and
 * getNetworkFile call into that shared state and fall back to plain files when it is missing.
 * getRoots picks roots by operating system, keeps those the cached JFileChooser reports as
 * traversable, sorts them and caches the list until clearCache. The class also holds a
 * NameAndIconLoader thread and starts it when it is set.
 */
package com.inet.report.filechooser.model.local;

import com.inet.lib.core.OS;
import com.inet.report.filechooser.directorytree.NameAndIconLoader;
import com.inet.report.filechooser.i18n.Msg;
import com.inet.report.filechooser.model.IFolder;
import com.inet.report.filechooser.model.ILocation;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import sun.awt.shell.ShellFolder;

/**
 * ILocation implementation for the local file system.
 */
@SuppressWarnings("restriction")
public class LocalLocation implements ILocation {

    /**
     * The JFileChooser is used to get the FileSystemView for retrieving the roots of the file system.
     */
    private JFileChooser fileChooser;

    /**
     * Shared shell folder manager instance, or null when it could not be found or created; every
     * reflective call below checks it first and otherwise falls back to plain File objects.
     */
    private static Object shellFolderManager = null;
    /**
     * Each of these reflective handles stays null when the manager class lacks the method, and
     * each caller checks for null or catches the failure.
     */
    private static Method createShellFolderMethod = null;
    private static Method desktopMethod = null;
    private static Method personalMethod = null;
    private static Method networkMethod = null;
    private static Method getByNameMethod = null;

    /**
     * Contains the roots of the file system
     */
    private List<IFolder> roots;

    static {
        try {
            Class<?> shellFolderManagerCls = null;
            // The desktop property may hold a Class, some other object whose string form is a
            // class name, or nothing, in which case a fixed class name is tried; failed lookups
            // leave the class null.
            Object shellFolderManagerClass =
                Toolkit.getDefaultToolkit().getDesktopProperty("Shell.shellFolderManager");
            if (shellFolderManagerClass instanceof Class<?>) {
                shellFolderManagerCls = (Class<?>)shellFolderManagerClass;
            } else if (shellFolderManagerClass != null) {
                try {
                    shellFolderManagerCls = Class.forName(shellFolderManagerClass.toString());
                } catch (Throwable t) {
                }
            } else {
                try {
                    shellFolderManagerCls = Class.forName("sun.awt.shell.ShellFolderManager");
                } catch (Throwable t) {
                }
            }

            if (shellFolderManagerCls != null) {
                try {
                    try {
                        // newInstance fails when the no-argument constructor is not public, so the
                        // fallback fetches the declared constructor and forces access before
                        // calling it.
                        shellFolderManager = shellFolderManagerCls.newInstance();
                    } catch (Throwable t) {
                        Constructor<?> constructor = shellFolderManagerCls.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        shellFolderManager = constructor.newInstance();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                try {
                    // getMethod finds only public methods, inherited ones included, while the
                    // three lookups below use getDeclaredMethod, which finds methods of any access
                    // but only those declared on this class.
                    createShellFolderMethod = shellFolderManagerCls.getMethod("createShellFolder", File.class);
                } catch (Throwable e1) {
                    //ignore
                }
                try {
                    desktopMethod = shellFolderManagerCls.getDeclaredMethod("getDesktop");
                } catch (Throwable e1) {
                    //ignore
                }
                try {
                    personalMethod = shellFolderManagerCls.getDeclaredMethod("getPersonal");
                } catch (Throwable e1) {
                    //ignore
                }
                try {
                    networkMethod = shellFolderManagerCls.getDeclaredMethod("getNetwork");
                } catch (Throwable e1) {
                    //ignore
                }
                try {
                    getByNameMethod = shellFolderManagerCls.getMethod("get", String.class);
                } catch (Throwable e1) {
                    //ignore
                }
            }
        } catch (Throwable t) {
            // Any failure escaping the inner handlers disables the manager, so getShellFolder and
            // the Windows special folder path use plain files instead.
            shellFolderManager = null;
        }
    }

    /**
     * Creates a new LocalLocation.
     */
    public LocalLocation() {
        // May store null when no JFileChooser can be built; getRoots then keeps all roots without
        // the traversability check.
        fileChooser = getFileChooser();
    }

    /**
     * Returns a cached JFileChooser.
     * 
     * @return a JFileChooser or null if the current environment can't create a JFileChooser
     */
    synchronized JFileChooser getFileChooser() {
        // A failed creation leaves the field null, so each later call tries again.
        if (fileChooser == null) {
            try {
                fileChooser = new JFileChooser();
            } catch (Throwable e) {
                // ignore
            }
        }
        return fileChooser;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayName() {
        return Msg.getMsg("location.local.displayname");
    }

    /**
     * @see com.inet.report.filechooser.model.ILocation#getIcon(boolean, boolean)
     */
    @Override
    public ImageIcon getIcon(boolean enabled, boolean large) {
        // No icon is supplied for the local location.
        return null;
    }

    /**
     * Gets the roots of the local file system.
     * 
     * @return the roots of the local file system.
     */
    @Override
    public List<IFolder> getRoots() {
        // The cached list is handed out as the same instance until clearCache drops it.
        if (roots != null) {
            return roots;
        }
        // get the FileSystemView used to get the roots
        FileSystemView view = getFileChooser() == null ? null : fileChooser.getFileSystemView();

        // The result list starts empty; it can stay empty on an operating system none of the
        // branches below matches.
        List<IFolder> newUserModel = new ArrayList<>();
        // The set merges roots only as far as LocalFolder's equals and hashCode treat them as
        // equal, so a root reported by several sources can appear once.
        HashSet<LocalFolder> allRoots = new HashSet<>();
        if (OS.isWindows()) {
            // On Windows the special folders are used on their own; they come back empty when the
            // shell folder manager is missing, and only then are the view roots and File.listRoots
            // used instead.
            LocalFolder[] specialFolders = getSpecialFolders();
            if (specialFolders.length > 0) {
                for (LocalFolder r : specialFolders) {
                    allRoots.add(r);
                }
            } else {
                File[] viewRoots = view == null ? null : view.getRoots();
                if (viewRoots != null) {
                    for (File r : viewRoots) {
                        LocalFolder folder = new LocalFolder(getShellFolder(r), null, this);
                        folder.setType(LocalFolder.TYPE_DRIVE); // windows hard disk
                        allRoots.add(folder);
                    }
                }
                File[] fileRoots = File.listRoots();
                if (fileRoots != null) {
                    for (File r : fileRoots) {
                        LocalFolder folder = new LocalFolder(getShellFolder(r), null, this);
                        folder.setType(LocalFolder.TYPE_DRIVE); // windows hard disk
                        allRoots.add(folder);
                    }
                }
            }
        } else if (OS.isMac() || OS.isMacOSX() || OS.isLinux() || OS.isSolaris() || OS.isUnix()) {
            // The manager's get method is asked for the shortcut panel folders; each one becomes a
            // personal folder built from the plain file, not a shell folder.
            if (getByNameMethod != null) { // only if not null, we can support mac finder
                try {
                    getByNameMethod.setAccessible(true);
                    Object v = getByNameMethod.invoke(shellFolderManager, "fileChooserShortcutPanelFolders");
                    if (v instanceof File[]) {
                        for (File r : (File[])v) {
                            LocalFolder folder = new LocalFolder(r, null, this);
                            folder.setType(2); // personal folder
                            allRoots.add(folder);

                            // The Desktop child is checked under each shortcut folder, for example
                            // /home/user becomes /home/user/Desktop, and added as a desktop folder
                            // only if it exists.
                            r = new File(r, "Desktop");
                            if (r.exists()) {
                                folder = new LocalFolder(getShellFolder(r), null, this);
                                folder.setType(1); // desktop folder
                                allRoots.add(folder);
                            }
                        }
                    }
                } catch (Throwable t) {
                    // ignore
                }

            }
            if (OS.isMac() || OS.isMacOSX()) {
                try {
                    String s = String.valueOf(File.separatorChar);
                    // listFiles returns null when /Volumes/ is missing or unreadable, which the
                    // null check below handles; the filter keeps only subdirectories as mounted
                    // volumes.
                    File[] volIndepRoots = new File(s + "Volumes" + s).listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File f) {
                            return f.isDirectory();
                        }
                    });
                    // The /Applications/ folder is added as an additional entry without checking
                    // that it exists.
                    LocalFolder folder = new LocalFolder(getShellFolder(new File(s + "Applications" + s)), null, this);
                    folder.setType(LocalFolder.TYPE_ADDITIONAL);
                    allRoots.add(folder);
                    if (volIndepRoots != null) {
                        for (File r : volIndepRoots) {
                            folder = new LocalFolder(getShellFolder(r), null, this);
                            folder.setType(LocalFolder.TYPE_DRIVE);
                            allRoots.add(folder);
                        }
                    }
                } catch (SecurityException sec) {
                    // ignore
                }
            }

            if (OS.isLinux() || OS.isSolaris() || OS.isUnix()) {
                try {
                    String s = String.valueOf(File.separatorChar);
                    // Each subdirectory of /media/, such as a mounted removable disk, is added as
                    // a drive; a missing /media/ yields null and adds nothing.
                    File[] mediaRoots = new File(s + "media" + s).listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File f) {
                            return f.isDirectory();
                        }
                    });
                    if (mediaRoots != null) {
                        for (File r : mediaRoots) {
                            LocalFolder folder = new LocalFolder(getShellFolder(r), null, this);
                            folder.setType(LocalFolder.TYPE_DRIVE);
                            allRoots.add(folder);
                        }
                    }
                } catch (SecurityException securityException) {

                }

                // Both the file system roots and the chooser view roots are added as drives; on
                // these systems both usually report /, and the set may merge the two.
                File[] fileRoots = File.listRoots();
                File[] viewRoots = view == null ? null : view.getRoots();

                if (viewRoots != null) {
                    for (File r : viewRoots) {
                        LocalFolder folder = new LocalFolder(getShellFolder(r), null, this);
                        folder.setType(LocalFolder.TYPE_DRIVE);
                        allRoots.add(folder);
                    }
                }

                if (fileRoots != null) {
                    for (File r : fileRoots) {
                        LocalFolder folder = new LocalFolder(getShellFolder(r), null, this);
                        folder.setType(LocalFolder.TYPE_DRIVE);
                        allRoots.add(folder);
                    }
                }

            }
        }
        // Only roots whose underlying system folder the file chooser reports as traversable are
        // kept. Without a file chooser all roots are kept.
        for (LocalFolder r : allRoots) {
            if (fileChooser == null || fileChooser.isTraversable(r.getSystemFolder())) {
                newUserModel.add(r);
            }
        }

        // sort the roots with the default comparator
        Collections.sort(newUserModel, IFolder.FOLDER_COMPARATOR);

        // cache the roots
        roots = newUserModel;

        // The same list is cached and returned, so callers share it with later calls.
        return newUserModel;
    }

    /**
     * @see com.inet.report.filechooser.model.ILocation#clearCache()
     */
    @Override
    public void clearCache() {
        // The next getRoots call rebuilds the roots from scratch.
        roots = null;
    }

    /**
     * Gets the sun.awt.shell.ShellFolder for the specified file or returns the given file if it
     * cannot get the sun.awt.shell.ShellFolder.
     * 
     * @param f The File.
     * @return The ShellFolder for the specified file or the given file.
     */
    public static File getShellFolder(File f) {
        try {
            // Without a shell folder manager the file is returned unchanged.
            if (shellFolderManager == null) {
                return f; // workaround if shellFolderManager is not set
            }
            // Any failure here, including a method that was not found, lands in the catch, which
            // returns the original file.
            createShellFolderMethod.setAccessible(true);
            Object makeShell = createShellFolderMethod.invoke(shellFolderManager, f);
            // A result that is not a File also falls back to the original file.
            if (makeShell instanceof File) {
                return (File)makeShell;
            } else {
                return f;
            }
        } catch (Throwable e) {
            return f;
        }
    }

    /**
     * Get some special system paths like the desktop, personal and network path and the drives.
     * 
     * @return List of special path
     */
    private LocalFolder[] getSpecialFolders() {
        ArrayList<LocalFolder> allSpecialFolders = new ArrayList<LocalFolder>();

        // Outside Windows or without a manager the array stays empty, which makes getRoots use its
        // Windows fallback.
        if (OS.isWindows() && shellFolderManager != null) {

            // Only the methods that were found are collected, in the order desktop, personal,
            // network.
            ArrayList<Method> methods = new ArrayList<Method>();
            if (desktopMethod != null) {
                methods.add(desktopMethod);
            }
            if (personalMethod != null) {
                methods.add(personalMethod);
            }
            if (networkMethod != null) {
                methods.add(networkMethod);
            }

            for (Method m : methods) {
                try {
                    m.setAccessible(true);
                    Object v = m.invoke(shellFolderManager);
                    if (v instanceof File) {
                        LocalFolder folder = new LocalFolder((File)v, null, this);
                        // The type is chosen by which method produced the folder: 1 for desktop, 2
                        // for personal, 5 for network.
                        if (m.equals(desktopMethod)) {
                            folder.setType(1); // desktop folder
                        } else if (m.equals(personalMethod)) {
                            folder.setType(2); // personal folder
                        } else if (m.equals(networkMethod)) {
                            folder.setType(5); // network folder
                        }
                        // A method whose result is not a File or that throws adds nothing, and the
                        // loop moves on to the next method.
                        allSpecialFolders.add(folder);
                    }
                } catch (Throwable t) {
                    // ignore
                }
            }

            try { // try to get the drives also as ShellFolder
                // Drives come from ShellFolder.listRoots and are wrapped again through
                // getShellFolder; a failure part way keeps the drives added before it.
                for (File r : ShellFolder.listRoots()) {
                    File makeShell = getShellFolder(r);
                    LocalFolder folder = new LocalFolder(makeShell, null, this);
                    folder.setType(LocalFolder.TYPE_DRIVE); // windows hard disk
                    allSpecialFolders.add(folder);
                }
            } catch (Throwable t) {
            }
        }

        // return the array with found paths
        return allSpecialFolders.toArray(new LocalFolder[allSpecialFolders.size()]);
    }

    /**
     * Gets the personal path file with the shellfolder
     * 
     * @return the file with the personal path or null if the LocalLocation has no shell folder
     */
    public static File getPersonalFile() {
        // Returns the personal folder only on Windows with the manager and method found; any other
        // case or a failed call gives null.
        if (OS.isWindows() && shellFolderManager != null && personalMethod != null) {
            try {
                personalMethod.setAccessible(true);
                Object v = personalMethod.invoke(shellFolderManager);
                if (v instanceof File) {
                    return (File)v;
                }
            } catch (Throwable t) {
                // ignore
            }
        }
        return null;
    }

    /**
     * Gets the network root folder with the shellfolder
     * 
     * @return the network root folder with the shellfolder
     */
    public static File getNetworkFile() {
        // Same pattern as getPersonalFile, giving null when the network folder cannot be obtained.
        if (OS.isWindows() && shellFolderManager != null && networkMethod != null) {
            try {
                networkMethod.setAccessible(true);
                Object v = networkMethod.invoke(shellFolderManager);
                if (v instanceof File) {
                    return (File)v;
                }
            } catch (Throwable t) {
                // ignore
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Uses the localized display name as the string form.
        return getDisplayName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRepository() {
        // The local file system is never reported as a repository.
        return false;
    }

    /**
     * Loader thread for names and icons; reads and writes go through synchronized methods on this
     * instance.
     */
    private NameAndIconLoader nameAndIconLoader;

    /**
     * @return the nameAndIconLoader
     */
    public synchronized NameAndIconLoader getNameAndIconLoader() {
        return nameAndIconLoader;
    }

    /**
     * Sets and immediately starts a NameAndIconLoader Thread to load name and icon.
     * 
     * @param nameAndIconLoader NameAndIconLoader
     */
    public synchronized void setAndStartNameAndIconLoader(NameAndIconLoader nameAndIconLoader) {
        this.nameAndIconLoader = nameAndIconLoader;
        // A loader that is already running is stored but not started again; null clears the field.
        if (nameAndIconLoader != null && !nameAndIconLoader.isAlive()) {
            nameAndIconLoader.start();
        }
    }

}
