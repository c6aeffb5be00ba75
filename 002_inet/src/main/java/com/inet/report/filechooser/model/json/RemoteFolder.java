package com.inet.report.filechooser.model.json;

import com.inet.lib.util.StringFunctions;
import com.inet.report.BaseUtils;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.ChangeListener2;
import com.inet.report.filechooser.model.Repository;
import com.inet.report.filechooser.model.RootEntry;
import com.inet.report.plugins.json.repository.shared.FileDescription;
import com.inet.report.plugins.json.repository.shared.FolderDescription;
import com.inet.report.plugins.json.repository.shared.RepositoryMethods;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.swing.Icon;

import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.utils.FileChooserIcons;

/**
 * A RemoteFolder that contains Files, pointing to an Repository instance running on Server side.
 * <p>
 * <b>ICON</b><br>
 * An Icon can be generated in two ways:
 * <ul>
 * <li>an icon is displayed for folders that are "All Users" or "Virtual folders"
 * <li>{@link #getIcon(boolean, boolean)} displays an expanded or closed folder icon
 * </ul>
 * </p>
 */
public class RemoteFolder implements FolderEntry {

    private final RemoteFolder parent;

    /**
     * A reference to the Client side part of the Server side repository.
     */
    private final RemoteRepository repository;

    /**
     * 1 shows the normal icon disabled, 2 the authenticate icon, 4 an error, 5 a disabled server
     * icon; any other value shows the normal icon.
     */
    private int displayMode;

    /**
     * Hold the error that occurs while fetching the server side part to display
     */
    private String errorMessage;

    /**
     * A encapsulation of all Folderspecific informations.
     */
    private FolderDescription description;

    /**
     * Creates a top level folder that refers to a server folder (marked with no parent).
     *
     * @param repository the repository it points to.
     */
    public RemoteFolder(RemoteRepository repository) {
        // The description stays null until getDescriptionInternal fetches the root from the
        // server.
        parent = null;
        this.repository = repository;
    }

    /**
     * The standard subfolder name.
     *
     * @param parent the parent folder.
     * @param description The {@link FolderDescription}.
     */
    RemoteFolder(@Nonnull RemoteFolder parent, @Nonnull FolderDescription description) {
        this.parent = parent;
        this.repository = parent.repository;
        this.description = description;

    }

    @Override
    public String getName() {
        return getDescriptionInternal().getName();
    }

    @Override
    public FolderEntry getParent() {
        return parent;
    }

    public RemoteRoot getRoot2() {
        return repository.getRoot();
    }

    @Override
    public String getTitle() {
        // The top folder is "/" and every subfolder path ends with "/", e.g. "/a/b/".
        if (parent == null) {
            return "/";
        }
        return parent.getTitle() + getName() + "/";
    }

    @Override
    public String getPath() {
        StringBuilder url = new StringBuilder();
        url.append(repository.getBaseUrlString());
        // The slash at the end of the base URL is dropped because the path already starts with
        // "/".
        int index = url.length() - 1;
        if (url.charAt(index) == '/') {
            url.setLength(index);
        }
        url.append(getTitle());
        return url.toString();
    }

    @Override
    public String getDisplayName() {
        if (parent == null) {
            // The top folder is shown by the repository's host name.
            return repository.getUrl().getHost();
        }
        if (isDriveFolder()) {
            return Messages.get("folder.virtual.displayname");
        } else if (isRepositoryFolder()) {
            return Messages.get("folder.allusers.displayname");
        }
        return getName();
    }

    @Override
    public Icon getIcon(boolean expanded, boolean leaf) {
        Icon icon = null;
        switch (displayMode) {
        case 2:
            return loaderIcon;
        case 4: // error
            return defaultIcon;
        case 5:
            return FileChooserIcons.toGrayIcon(repositoryIcon);
        default: {
            if (parent == null) {
                icon = repositoryIcon;
            } else {
                if (isRepositoryFolder()) {
                    icon = FileChooserIcons.ALL_USERS_ICON;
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
            if (displayMode == 1 && icon != null) {
                icon = FileChooserIcons.toGrayIcon(icon);
            }
            return icon;
        }
        }
    }

    @Override
    public List<FolderEntry> getFolders() {
        try {
            // Without a description, for example after the root lookup failed, there is nothing to
            // list and an empty list is returned.
            if (isRootFolder()) {
                FolderDescription[] remoteChildren = repository.call(RepositoryMethods.Folders, FolderDescription[].class, getTitle());
                List<FolderEntry> children = new ArrayList<>();
                for (@Nonnull
                FolderDescription folder : remoteChildren) {
                    children.add(new RemoteFolder(this, folder));
                }
                return children;
            }
        } catch (Throwable e) {
            setError(e);
        }
        return new ArrayList<>();
    }

    @Override
    public List<FileEntry> getReports() {
        try {
            if (isRootFolder()) {
                FileDescription[] remoteFiles = repository.call(RepositoryMethods.Files, FileDescription[].class, getTitle());
                List<FileEntry> files = new ArrayList<>();
                for (FileDescription file : remoteFiles) {
                    files.add(new RemoteFile(this, file));
                }
                return files;
            }
        } catch (Throwable e) {
            setError(e);
        }
        return new ArrayList<>();
    }

    @Override
    public int getRights() {
        return getDescriptionInternal().getRights();
    }

    @Override
    public FolderEntry getRootFolder() {
        FolderEntry folder = this;
        while (folder.getParent() != null) {
            folder = folder.getParent();
        }
        return folder;
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean isRootFolder() {
        // This call may fetch the root description; if the fetch fails, the field stays null.
        getDescriptionInternal();
        return this.description != null;
    }

    @Override
    public void setState(int mode) {
        this.displayMode = mode;
        // Any mode other than the error mode clears the last error message.
        if (mode != 4) {
            this.errorMessage = null;
        }
    }

    @Override
    public int getState() {
        return displayMode;
    }

    @Override
    public boolean exists() {
        try {
            Boolean rc = repository.call(RepositoryMethods.Exists, Boolean.class, getTitle());
            return (rc == null ? false : rc.booleanValue());
        } catch (Throwable e) {
            setError(e);
        }
        return false;
    }

    /**
     * Creates a new Folder.
     *
     * @param name the name of the folder.
     * @return the new folder or null if it could not be created
     * @exception IllegalArgumentException declared by the folder API
     * @exception IOException declared by the folder API
     */
    public RemoteFolder createFolder(String name) throws IllegalArgumentException, IOException {
        return fetchFolder(RepositoryMethods.CreateFolder, name);
    }

    /**
     * Get a subfolder with given name. The returned Folder belongs to this folder.
     *
     * @param name a name of a subfolder that exist.
     * @return the new folder or null if a folder with given name not exist.
     */
    public RemoteFolder getFolder(String name) {
        return fetchFolder(RepositoryMethods.Folder, name);
    }

    private RemoteFolder fetchFolder(RepositoryMethods method, String name) {
        try {
            FolderDescription response = repository.call(method, FolderDescription.class, getTitle(), name);
            if (response == null) {
                return null;
            }
            return new RemoteFolder(this, response);
        } catch (Throwable e) {
            setError(e);
        }
        return null;
    }

    /**
     * Creates a new file.
     *
     * @param name the name of the file
     * @param content the content of the file
     * @return the new file
     * @exception IllegalArgumentException will thrown if the name or the content is null
     * @exception IOException will thrown if an I/O error occurs while saving the file
     */
    public RemoteFile createFile(String name, InputStream content) throws IllegalArgumentException, IOException {
        if (name == null || content == null) {
            throw new IllegalArgumentException("Name or content have not to be null");
        }
        // The file is saved first and then looked up again, so the returned file carries the
        // server's description; it is null if that lookup fails.
        repository.saveStream(getTitle() + name, content);
        return fetchFile(RepositoryMethods.File, name);
    }

    /**
     * Get a file with given name. The returned File belongs to this folder.
     *
     * @param name a name of a file that exist.
     * @return the file or null if it does not exist
     */
    public RemoteFile getFile(String name) {
        return fetchFile(RepositoryMethods.File, name);
    }

    private RemoteFile fetchFile(RepositoryMethods method, String name) {
        try {
            FileDescription response = repository.call(method, FileDescription.class, getTitle(), name);
            if (response == null) {
                return null;
            }
            return new RemoteFile(this, response);
        } catch (Throwable e) {
            setError(e);
        }
        return null;
    }

    @Override
    public boolean rename(String newName) {
        // Rename is sent with this folder's path and the new name; only the returned description
        // is kept, so this object stays the same instance.
        RemoteFolder response = fetchFolder(RepositoryMethods.Rename, newName);
        if (response == null) {
            return false;
        }
        this.description = response.description;
        return true;
    }

    @Override
    public boolean delete() {
        try {
            Boolean rc = repository.call(RepositoryMethods.Delete, Boolean.class, getTitle());
            return rc == null ? false : rc;
        } catch (Throwable e) {
            setError(e);
        }
        return false;
    }

    @Override
    public void addChangeListener(ChangeListener2 listener) {
    }

    /**
     * Checks if the folder type of the {@link FolderDescription} is virtual. Note: this cause a call
     * to the server if {@link #hasDescription()} is false.
     */
    @Override
    public boolean isDriveFolder() {
        return getDescriptionInternal().getFolderType() == 1;
    }

    /**
     * Checks if the folder type of the {@link FolderDescription} is "All Users". Note: this cause a
     * call to the server if {@link #hasDescription()} is false.
     */
    @Override
    public boolean isRepositoryFolder() {
        return getDescriptionInternal().getFolderType() == 2;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    private FolderDescription getDescriptionInternal() {
        // The root description is fetched once; the second null check inside the lock keeps
        // concurrent callers from fetching it twice.
        if (description == null) {
            try {
                synchronized (this) {
                    // Only the top folder needs server version 26 or newer; older servers are
                    // reported with a localized message.
                    if (parent == null && !repository.isServerVersionAtLeast(26)) {
                        throw new RepositoryException(Messages.get("SetRepositoryLocation.oldServerVersion"));
                    }
                    if (description == null) {
                        description = repository.call(RepositoryMethods.Root, FolderDescription.class, (Object[])null);
                    }
                }
            } catch(Throwable e) {
                setError(e);
                // On failure a placeholder description for "/" is returned but not stored, so the
                // next call tries again; the error is kept for display.
                return new FolderDescription("/", 0, 0);
            }
        }
        return description;
    }

    void setError(@Nonnull Throwable e) {
        setState(4);
        // Messages from a RepositoryException are shown as they are; other errors get a
        // user-friendly text and are logged.
        if (e instanceof RepositoryException) {
            errorMessage = e.getMessage();
        } else {
            this.errorMessage = StringFunctions.getUserFriendlyErrorMessage(e);
            BaseUtils.debug(e);
        }
    }

    /**
     * Return the {@link RemoteRepository} we belong to.
     *
     * @return the repository.
     */
    public RemoteRepository getConnection2() {
        return repository;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Virtual and "All Users" folders show their display name; a folder without a description
        // shows its path.
        if (description != null && description.getFolderType() != 0) {
            return getDisplayName();
        }
        return getTitle();
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RemoteFolder) {
            // Folders are equal when their full URLs match; hashCode is based on the same URL.
            return getPath().equals(((RemoteFolder)obj).getPath());
        }
        return super.equals(obj);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        return getPath().hashCode();
    }

    @Override
    public Repository getConnection() {
        return getConnection2();
    }

    @Override
    public FileEntry getReport(String name) {
        return getFile(name);
    }

    public FolderEntry getFolderInterface(String name) {
        return getFolder(name);
    }

    public FolderEntry createFolderInterface(String name) throws IllegalArgumentException, IOException {
        return createFolder(name);
    }

    @Override
    public FileEntry createReport(String name, InputStream content) throws IllegalArgumentException, IOException {
        return createFile(name, content);
    }

    @Override
    public RootEntry getRepository() {
        return getRoot2();
    }

}
