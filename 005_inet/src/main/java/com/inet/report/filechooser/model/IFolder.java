package com.inet.report.filechooser.model;

import com.inet.report.filechooser.model.local.LocalFolder;
import com.inet.report.filechooser.utils.FileIcons;

import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;

/**
 * The interface model of a Folder. The interface differs between contained files and folders by getting separately
 * their Lists.
 */
public interface IFolder extends IElement {

    /** Shared default comparator for Folders */
    public static final Comparator<IFolder> FOLDER_COMPARATOR = new Comparator() {
        // Two roots compare by absolute path, ignoring case, and two LocalFolder roots are ordered
        // by getType() first. All other pairs put virtual folders first, then all-users folders,
        // then sort by display name, ignoring case.
        public int compareFolders(IFolder f1, IFolder f2) {
            // The root rule applies only when both folders have no parent. A root compared with a
            // non-root falls through to the virtual, all-users and name ordering.
            if (f1.getParent() == null && f2.getParent() == null) {
                // both are roots
                String path1 = f1.getAbsolutePath();
                String path2 = f2.getAbsolutePath();
                if (f1 instanceof LocalFolder && f2 instanceof LocalFolder) {
                    // The lower type value sorts first, and the path only breaks a tie.
                    int lastPartComp = Integer.valueOf(((LocalFolder)f1).getType())
                            .compareTo(Integer.valueOf(((LocalFolder)f2).getType()));
                    if (lastPartComp != 0) {
                        return lastPartComp;
                    }
                    return path1.compareToIgnoreCase(path2);

                }

                return path1.compareToIgnoreCase(path2);
            }
            // Returns -1 or 1 only when exactly one folder is virtual. If both or neither are
            // virtual, the comparison continues.
            if (f1.isVirtual()) {
                if (!f2.isVirtual()) {
                    return -1;
                }
            } else {
                if (f2.isVirtual()) {
                    if (!f1.isVirtual()) {
                        return 1;
                    }
                }
            }
            // Reached only when both folders share the same virtual flag.
            if (f1.isAllUsers()) {
                if (!f2.isAllUsers()) {
                    return -1;
                }
            } else {
                if (f2.isAllUsers()) {
                    if (!f1.isAllUsers()) {
                        return 1;
                    }
                }
            }
            // Names equal apart from case compare as 0, so a sorted set using this comparator
            // keeps only one of them.
            return f1.getDisplayName().compareToIgnoreCase(f2.getDisplayName());
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareFolders((IFolder)o1, (IFolder)o2);
        }

    };

    /** Constant (int) to indicate that this folder has not yet been initialized. */
    public static final int STATE_UNINITIALIZED = 0;

    /**
     * Constant (int) to indicate that this folder has not yet been initialized but should be preloaded during folder
     * selection phase.
     */
    public static final int STATE_PRELOADING = 1;

    /** Constant (int) to indicate that this folder is currently loading. */
    public static final int STATE_LOADING = 2;

    /** Constant (int) to indicate that this folder has been initialized. */
    public static final int STATE_INITIALIZED = 3;

    /** Constant (int) to indicate that this folder could not be loaded. */
    public static final int STATE_ERROR = 4;

    /** Constant (int) for the fake loaded state of this folder. */
    public static final int STATE_FAKELOADED = 5;

    /** A large loading icon. */
    public static final Icon ICON_LOADING = FileIcons.getIcon("loader_single.png");

    /** An icon to be used for informing the user over an error case. */
    public static final Icon ICON_ERROR = FileIcons.ICON_ERROR;

    /** Icon for a repository root */
    public static final Icon ICON_REPOSITORY = FileIcons.getIcon("repository_16.png");

    /** @return a list of Folders */
    public List<IFolder> getFolders();

    /** @return a list of Files */
    public List<IFile> getFiles();

    /**
     * Rights of this folder.
     * 
     * @return the combined rights of this folder.
     */
    public int getRights();

    /** get the first ancestor of this folder. Different from the parent but it can be the same. */
    public IFolder getRoot();

    /** Clean the cached lists of files and folders cached in this file. */
    public void clearCache();

    /**
     * Has this folder been initialized?
     *
     * @return <code>true</code> when loaded else false
     */
    public boolean isInitialzed();

    /**
     * The value is one of the STATE_ constants below.
     */
    public void setState(int state);

    public int getState();

    public String getError();

    /**
     * Does the represented file/folder still exist?
     */
    public boolean exists();

    /**
     * Creates a new file
     * 
     * @param name the name of the new file
     * @param content an input stream representing the content of the file
     * @return the created file
     * @throws IllegalArgumentException
     * @throws IOException
     */
    IFile createFile(String name, InputStream content) throws IllegalArgumentException, IOException;

    /**
     * Creates a subfolder.
     * 
     * @param name name of the subfolder
     * @return the subfolder
     */
    IFolder createFolder(String name) throws IllegalArgumentException, IOException;

    /**
     * Gets the file in this folder from the given name.
     * 
     * @param name the name of the file
     * @return the file
     */
    IFile getFile(String name);

    /**
     * Gets the folder in this folder from the given name.
     * 
     * @param name the name of the folder
     * @return the folder
     */
    IFolder getFolder(String name);

    /**
     * Rename this element
     * 
     * @param newPath the new name or path of this element depending on the type
     * @return true if successful otherwise false
     */
    boolean rename(String newPath);

    /**
     * Deletes the folder.
     */
    boolean delete();

    void setFolderChangedListener(FolderChangeListener folderChangedListener);

    /** Is this a special folder (favorites or allusers) */
    public boolean isVirtual();

    /** Contains this folder files/folders from other folders than he own (only for all users folders) */
    public boolean isAllUsers();

    /**
     * The connector to load new files and folders
     * 
     * @return a connector or <code>null</code>
     */
    public IConnector getConnector();
}
