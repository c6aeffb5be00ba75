/*
 * Models a drive repository folder as a FolderEntry: either the root of a DriveRepository or a
 * subfolder built from a FolderDescription the server returned. The root fetches its description
 * lazily through loadDescription, which also checks the server version, while subfolders receive
 * theirs in the constructor. Titles are built by walking up the parent chain and serve as keys for
 * every remote call, such as listing, lookup, creation, renaming and deletion. Caught failures go
 * to handleError, which sets state 4 and a readable message that getIcon and getErrorMessage
 * expose.
 */
package com.inet.report.filechooser.model.drive;

import com.inet.lib.util.StringFunctions;
import com.inet.report.BaseUtils;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.ChangeListener2;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.Repository;
import com.inet.report.filechooser.model.RootEntry;
import com.inet.report.filechooser.utils.FileChooserIcons;
import com.inet.report.plugins.json.repository.shared.FileDescription;
import com.inet.report.plugins.json.repository.shared.FolderDescription;
import com.inet.report.plugins.json.repository.shared.RepositoryMethods;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.Icon;

/**
 * Represents a folder of a drive repository.
 */
public class DriveFolder implements FolderEntry {

    /**
     * Null only for the root folder; getTitle, getDisplayName and getIcon branch on this.
     */
    private final DriveFolder parent;

    /**
     * Shared by the root and all of its descendants, which copy it from their parent.
     */
    private final DriveRepository connection;

    /**
     * Null for the root until loadDescription succeeds; isRootFolder tests exactly this.
     */
    private FolderDescription description;

    /**
     * Display state set through setState; 4 is the error state set by handleError, and getIcon
     * picks or grays icons by the other values.
     */
    private int state;

    /**
     * Kept only while state is 4, because setState with any other value clears it.
     */
    private String errorMessage;

    /**
     * Create the root folder of the {@link DriveRepository}
     */
    public DriveFolder(DriveRepository connection) {
        this.parent = null;
        this.connection = connection;
    }

    /**
     * Creates a sub folder of the given parent.
     */
    DriveFolder(@Nonnull DriveFolder parent, @Nonnull FolderDescription description) {
        this.parent = parent;
        this.connection = parent.connection;
        this.description = description;
    }

    @Override
    public String getName() {
        // For the root this may trigger the server call in loadDescription; after a failure it
        // yields the placeholder description's name.
        return loadDescription().getName();
    }

    @Override
    public FolderEntry getParent() {
        return parent;
    }

    public DriveRoot getDrive() {
        return connection.getOwner();
    }

    @Override
    public @Nonnull String toString() {
        return getTitle();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DriveFolder other = (DriveFolder)obj;
        // getName and getPath may load the root description remotely, so comparing or hashing a
        // root folder can contact the server.
        return Objects.equals(getName(), other.getName()) //
                && Objects.equals(getPath(), other.getPath())//
                && Objects.equals(connection.getUser(), other.connection.getUser());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), getName(), getPath(), connection.getUser());
    }

    @Override
    public String getTitle() {
        if (parent == null) {
            return "/";
        }
        // Example: the root gives "/", its child a gives "/a/", and a's child b gives "/a/b/";
        // DriveFile appends its own name to this.
        return parent.getTitle() + getName() + '/';
    }

    @Override
    public String getPath() {
        StringBuilder sb = new StringBuilder();
        // Prefixes the title with the repository's drive URL string, so the same title in two
        // repositories with different URLs yields different paths.
        sb.append(connection.getDriveUrlString());
        sb.append(getTitle());
        return sb.toString();
    }

    @Override
    public String getDisplayName() {
        // The checks run in the order root, type 1, type 2, type 4, so the root always shows the
        // server host and the first matching type wins.
        if (parent == null) {
            return connection.getUrl().getHost();
        }
        if (isDriveFolder()) {
            return Messages.get("folder.virtual.displayname");
        }
        if (isRepositoryFolder()) {
            return Messages.get("folder.allusers.displayname");
        }
        if (isShared()) {
            return Messages.get("folder.shared.displayname");
        }
        return getName();
    }

    @Override
    public Icon getIcon(boolean expanded, boolean leaf) {
        Icon icon = null;
        // These states replace the normal icon entirely: 2 shows the loader icon, 4 the default
        // icon and 5 a grayed drive icon.
        switch (state) {
            case 2:
                return loaderIcon;
            case 4: // error state, see handleError
                return defaultIcon;
            case 5:
                return FileChooserIcons.toGrayIcon(driveIcon);
            default:
                break;
        }
        if (parent == null) {
            icon = driveIcon;
        } else {
            if (isRepositoryFolder()) {
                icon = FileChooserIcons.ALL_USERS_ICON;
            } else if (isShared()) {
                icon = driveIcon;
            } else if (isDriveFolder() && getParent() != null && !getParent().isDriveFolder()) {
                icon = FileChooserIcons.HOME_ICON;
            }
            if (icon == null) {
                if (expanded) {
                    icon = FileChooserIcons.loadIcon("folder_open_16.png");
                } else {
                    icon = FileChooserIcons.loadIcon("folder_close_16.png");
                }
            }
        }
        // State 1 keeps the normal icon choice but grays it.
        if (state == 1 && icon != null) {
            icon = FileChooserIcons.toGrayIcon(icon);
        }
        return icon;
    }

    @Override
    public List<FolderEntry> getFolders() {
        try {
            // Lists only when a description is available; for a root whose description failed to
            // load this returns an empty list, with the error already recorded by loadDescription.
            if (isRootFolder()) {
                FolderDescription[] sub = connection.call(RepositoryMethods.Folders, FolderDescription[].class, getTitle());
                List<FolderEntry> out = new ArrayList<>();
                // Each child DriveFolder receives its description here, so it never needs a Root
                // call of its own.
                for (FolderDescription desc : sub) {
                    out.add(new DriveFolder(this, desc));
                }
                return out;
            }
        } catch (Throwable e) {
            handleError(e);
        }
        return new ArrayList<>();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public List<FileEntry> getReports() {
        try {
            if (isRootFolder()) {
                // Same pattern as getFolders, wrapping each FileDescription as a DriveFile owned
                // by this folder.
                FileDescription[] sub = connection.call(RepositoryMethods.Files, FileDescription[].class, getTitle());
                List<FileEntry> out = new ArrayList();
                for (FileDescription desc : sub) {
                    out.add(new DriveFile(this, desc));
                }
                return out;
            }
        } catch (Throwable e) {
            handleError(e);
        }
        return new ArrayList<>();
    }

    @Override
    public int getRights() {
        return loadDescription().getRights();
    }

    @Override
    public FolderEntry getRootFolder() {
        FolderEntry f = this;
        FolderEntry p;
        // Walks parent links up to the folder that has no parent, which is the repository's root
        // folder.
        while ((p = f.getParent()) != null) {
            f = p;
        }
        return f;
    }

    @Override
    public void refresh() {
       
    }

    @Override
    public boolean isRootFolder() {
        // Triggers the lazy load; only a stored description counts, because the placeholder
        // returned on failure is never saved.
        loadDescription();
        return description != null;
    }

    @Override
    public void setState(int newState) {
        state = newState;
        // handleError calls setState(4) before it assigns the message, so the message survives,
        // while switching to any other state drops it.
        if (newState != 4) {
            errorMessage = null;
        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    private FolderDescription loadDescription() {
        if (description == null) {
            try {
                // Checked again inside the lock so that concurrent callers make only one Root
                // call; the outer check avoids locking once the description is loaded.
                synchronized (this) {
                    // Only the root is checked; when isServerVersionAtLeast(26) is false, it
                    // throws OldServerException, which the catch below turns into the error state
                    // with that localized message.
                    if (parent == null && !connection.isServerVersionAtLeast(26)) {
                        throw new OldServerException(Messages.get("SetRepositoryLocation.oldServerVersion"));
                    }
                    if (description == null) {
                        description = connection.call(RepositoryMethods.Root, FolderDescription.class, (Object[])null);
                    }
                }
            } catch (Throwable e) {
                handleError(e);
                // The placeholder is returned but not stored, so the next call tries the server
                // again.
                return new FolderDescription("", 0, 0);
            }
        }
        return description;
    }

    void handleError(@Nonnull Throwable e) {
        setState(4);
        // An old-server message comes from Messages and is shown as is; any other error is turned
        // into a user-friendly text and logged at debug level.
        if (e instanceof OldServerException) {
            errorMessage = e.getMessage();
        } else {
            errorMessage = StringFunctions.getUserFriendlyErrorMessage(e);
            BaseUtils.debug(e);
        }
    }

    @Override
    public boolean exists() {
        try {
            Boolean res = connection.call(RepositoryMethods.Exists, Boolean.class, getTitle());
            return res == null ? false : res.booleanValue();
        } catch (Throwable e) {
            handleError(e);
            return false;
        }
    }

    @Override
    public FolderEntry createFolder(String folder) throws IllegalArgumentException, IOException {
        return findFolder(RepositoryMethods.CreateFolder, folder);
    }

    @Override
    public FolderEntry getFolder(String folder) {
        return findFolder(RepositoryMethods.Folder, folder);
    }

    /**
     * Shared by getFolder, createFolder and rename: sends this folder's title and the given name.
     * A null reply or a failure gives null, and a failure also sets the error state.
     */
    private DriveFolder findFolder(RepositoryMethods method, String folder) {
        try {
            FolderDescription desc = connection.call(method, FolderDescription.class, getTitle(), folder);
            if (desc == null) {
                return null;
            }
            return new DriveFolder(this, desc);
        } catch (Throwable e) {
            handleError(e);
            return null;
        }
    }

    @Override
    public FileEntry createReport(String name, InputStream data) throws IllegalArgumentException, IOException {
        // Both arguments are required. The content is saved under the title plus the name, then
        // looked up again to return an entry holding the server's description.
        if (name == null || data == null) {
            throw new IllegalArgumentException("Name or content have not to be null");
        }
        String title = getTitle();
        connection.save(title + name, data);
        DriveFile result = findFile(RepositoryMethods.File, name);
        if (result == null) {
            // Logs the recorded error message when the lookup after saving finds nothing.
            BaseUtils.error(getErrorMessage());
        }
        return result;
    }
    
    @Override
    public FileEntry getReport(String name) {
        return findFile(RepositoryMethods.File, name);
    }

    private DriveFile findFile(RepositoryMethods method, String file) {
        try {
            FileDescription desc = connection.call(method, FileDescription.class, getTitle(), file);
            if (desc == null) {
                return null;
            }
            return new DriveFile(this, desc);
        } catch (Throwable e) {
            handleError(e);
            return null;
        }
    }

    @Override
    public boolean rename(String name) {
        // Uses findFolder with the Rename method and copies only the returned description into
        // this instance, so existing references to this folder carry the new name.
        DriveFolder news = findFolder(RepositoryMethods.Rename, name); 
        if (news == null) {
            return false;
        }
        description = news.description;
        return true;
    }
    
    @Override
    public boolean delete() {
        try {
            Boolean deleted = connection.call(RepositoryMethods.Delete, Boolean.class, getTitle());
            return deleted == null ? false : deleted.booleanValue();
        } catch (Throwable e) {
            handleError(e);
            return false;
        }
    }

    @Override
    public void addChangeListener(ChangeListener2 listener) {
        // no chnages
    }

    /**
     * Is virtual folder.
     *
     * @return true, if virtual folder
     */
    @Override
    public boolean isDriveFolder() {
        // Folder type 1 is treated as the virtual folder; type 2 below and type 4 in isShared
        // select the all-users and shared display names and icons.
        return loadDescription().getFolderType() == 1;
    }

    /**
     * Is repository folder.
     *
     * @return true, if repository folder
     */
    @Override
    public boolean isRepositoryFolder() {
        return loadDescription().getFolderType() == 2;
    }

    private boolean isShared() {
        return loadDescription().getFolderType() == 4;
    }

    /**
     * Typed accessor used by DriveFile for its remote calls; getConnection returns the same object
     * as the general Repository type.
     */
    public DriveRepository getConnection2() {
        return connection;
    }

    @Override
    public Repository getConnection() {
        return getConnection2();
    }

    @Override
    public RootEntry getRepository() {
        return getDrive();
    }

}
