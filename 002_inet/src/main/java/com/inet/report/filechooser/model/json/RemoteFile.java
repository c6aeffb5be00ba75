/*
 * Represents one file held in a server-side repository folder, keeping its name, size, date and
 * rights from the FileDescription it was built with. Every remote operation goes through the
 * parent folder's RemoteRepository as a JSON-RPC call whose first argument is the file's
 * repository path from getTitle(). Failures are not thrown but passed to the parent's setError,
 * which puts that folder into error state and keeps the message, and the method then answers false
 * or null. Only getInputStream lets its IOException through.
 */
package com.inet.report.filechooser.model.json;

import com.inet.lib.util.IOFunctions;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.RootEntry;
import com.inet.report.plugins.json.repository.shared.FileDescription;
import com.inet.report.plugins.json.repository.shared.RepositoryMethods;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

import com.inet.report.filechooser.utils.FileChooserIcons;

/**
 * A File that is stored on Remote inside a RemoteFolder.
 * <p>
 * <b>ICON</b> <br>
 * When {@link #getThumbnail()} is called for the first time, a thumbnail is retrieved from the
 * server, when it is available. The thumbnail is cached.
 * </p>
 */
public class RemoteFile implements FileEntry {

    /**
     * Supplies the connection, the path prefix and the error state shared by the folder's files.
     */
    private RemoteFolder parent;

    /**
     * Replaced by rename with the server's answer, so name and path follow the new name.
     */
    private FileDescription description;

    private Icon thumbnail;

    RemoteFile(RemoteFolder parent, FileDescription description) {
        this.parent = parent;
        this.description = description;
    }

    @Override
    public String getName() {
        return description.getName();
    }

    public RemoteFolder getParentFolder() {
        return parent;
    }

    public RemoteRoot getRoot() {
        return parent.getRoot2();
    }

    @Override
    public String getTitle() {
        // The parent title always ends with "/", so a file "a.rpt" in folder "/reports/" becomes
        // "/reports/a.rpt"; this string identifies the file in every server call.
        return parent.getTitle() + getName();
    }

    @Override
    public String getPath() {
        // The parent path is the repository base URL without its trailing slash plus the folder
        // title, so the file name is simply appended.
        return parent.getPath() + getName();
    }

    @Override
    public String getDisplayName() {
        return description.getName();
    }

    @Override
    public Icon getIcon(boolean expanded, boolean leaf) {
        // The extension checks ignore case, so "X.RPT" also gets the report icon; any other file
        // gets the look-and-feel file icon.
        if (getName().toLowerCase().endsWith(".rpt")) {
            return FileChooserIcons.DOC_ICON;
        }
        if (getName().toLowerCase().endsWith(".dataview")) {
            return FileChooserIcons.DATA_VIEW_ICON;
        }
        return UIManager.getIcon("FileView.fileIcon");
    }

    @Override
    public Icon getThumbnail() {
        // Only a decoded image is cached; when the server sends null or ImageIO finds no reader,
        // thumbnail stays null and the next call asks the server again.
        if (thumbnail != null) {
            return thumbnail;
        }
        try {
            String base64 = parent.getConnection2().call(RepositoryMethods.Thumbnail, String.class, getTitle());
            if (base64 != null) {
                BufferedImage image = ImageIO.read(IOFunctions.getAsciiStream(base64));
                thumbnail = image == null ? null : new ImageIcon(image);
            }
        } catch (Exception e) {
            parent.setError(e);
        }
        return thumbnail;
    }

    @Override
    public long getSize() {
        return description.getSize();
    }

    @Override
    public Date getModified() {
        return new Date(description.getLastModified());
    }

    @Override
    public int getRights() {
        return description.getRights();
    }

    @Override
    public List<String> getKeywords() {
        // Null on failure, which differs from an empty list sent by the server.
        try {
            return parent.getConnection2().call(RepositoryMethods.Keywords, List.class, getTitle());
        } catch (Throwable e) {
            parent.setError(e);
        }
        return null;
    }

    @Override
    public boolean updateKeywords(List<String> keywords) {
        try {
            // The title goes first, then the keywords in order; null keywords sends only the
            // title.
            List<String> params = new ArrayList<>();
            params.add(getTitle());
            if (keywords != null) {
                params.addAll(keywords);
            }
            Boolean rc = parent.getConnection2().call(RepositoryMethods.SetKeywords, Boolean.class, params.toArray());
            return rc == null ? false : rc;
        } catch (Throwable e) {
            parent.setError(e);
        }
        return false;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean hasThumbnail() {
        return thumbnail != null;
    }

    @Override
    public void setThumbnail(Icon icon) {
        thumbnail = icon;
    }

    @Override
    public boolean exists() {
        try {
            Boolean rc = parent.getConnection2().call(RepositoryMethods.Exists, Boolean.class, getTitle());
            return (rc == null ? false : rc.booleanValue());
        } catch (Throwable e) {
            parent.setError(e);
        }
        return false;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Unlike the other calls, an IOException propagates here, and a null answer from the
        // server yields a null stream.
        return parent.getConnection2().load(getTitle());
    }

    @Override
    public boolean delete() {
        try {
            Boolean rc = parent.getConnection2().call(RepositoryMethods.Delete, Boolean.class, getTitle());
            return rc == null ? false : rc;
        } catch (Throwable e) {
            parent.setError(e);
        }
        return false;
    }

    @Override
    public boolean rename(String newName) {
        try {
            FileDescription response = parent.getConnection2().call(RepositoryMethods.Rename, FileDescription.class, getTitle(), newName);
            if (response == null) {
                return false;
            }
            // The parent is unchanged; only the description is swapped.
            description = response;
            return true;
        } catch (Throwable e) {
            parent.setError(e);
        }
        return false;
    }

    @Override
    public RootEntry getRepository() {
        return getRoot();
    }

    @Override
    public FolderEntry getParent() {
        return getParentFolder();
    }

}
