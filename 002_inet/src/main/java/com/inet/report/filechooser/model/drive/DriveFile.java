/*
 * Represents one file in a drive repository folder as a FileEntry, backed by a FileDescription
 * that the server returned. Name, size, modification time and rights come from that stored
 * description. Keywords, thumbnails, existence checks, content, deletion and renaming each make a
 * remote call through the parent folder's DriveRepository, using the file's title as the key.
 * Every caught failure goes to the parent folder's handleError, so a failing file operation puts
 * the folder into its error state and the call returns null or false.
 */
package com.inet.report.filechooser.model.drive;

import com.inet.lib.util.IOFunctions;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.RootEntry;
import com.inet.report.filechooser.utils.FileChooserIcons;
import com.inet.report.plugins.json.repository.shared.FileDescription;
import com.inet.report.plugins.json.repository.shared.RepositoryMethods;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;
import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class DriveFile implements FileEntry {

    /**
     * Owning folder; supplies the title prefix, the repository connection and the error handling
     * for every remote call.
     */
    private DriveFolder folder;

    /**
     * Server-side metadata; only a successful rename replaces it, after which name, title and path
     * follow the new name.
     */
    private FileDescription description;

    /**
     * Cached thumbnail, filled by getThumbnail or setThumbnail; null means none is loaded yet.
     */
    private Icon thumbnail;

    DriveFile(@Nonnull DriveFolder folder, @Nonnull FileDescription description) {
        this.folder = folder;
        this.description = description;
    }

    @Override
    public String getName() {
        return description.getName();
    }

    @Override
    public FolderEntry getParent() {
        return folder;
    }

    @Override
    public RootEntry getRepository() {
        return folder.getDrive();
    }

    @Override
    public String getTitle() {
        // The folder title ends with '/', so a file x.rpt in folder /a/ gets the title /a/x.rpt,
        // which is the key sent with every remote call.
        return folder.getTitle() + getName();
    }

    @Override
    public String getPath() {
        return folder.getPath() + getName();
    }

    @Override
    public String getDisplayName() {
        return description.getName();
    }

    @Override
    public Icon getIcon(boolean expanded, boolean leaf) {
        // The extension match ignores case, so Report.RPT also gets the document icon; any other
        // name falls back to the look-and-feel file icon.
        if (getName().toLowerCase().endsWith(".rpt")) {
            return FileChooserIcons.DOC_ICON;
        } else if (getName().toLowerCase().endsWith(".dataview")) {
            return FileChooserIcons.DATA_VIEW_ICON;
        }
        return UIManager.getIcon("FileView.fileIcon");
    }

    @Override
    public Icon getThumbnail() {
        if (thumbnail != null) {
            return thumbnail;
        }
        try {
            // The server returns the image as an encoded string. A null answer or an unreadable
            // image leaves thumbnail null, so the server is asked again on the next request.
            String encoded = folder.getConnection2().call(RepositoryMethods.Thumbnail, String.class, getTitle());
            if (encoded != null) {
                InputStream in = IOFunctions.getAsciiStream(encoded);
                BufferedImage bi = ImageIO.read(in);
                thumbnail = bi == null ? null : new ImageIcon(bi);
            }
        } catch (Exception e) {
            folder.handleError(e);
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
        try {
            // The result is an unchecked raw List; on failure null is returned, not an empty list.
            return folder.getConnection2().call(RepositoryMethods.Keywords, List.class, getTitle());
        } catch (Throwable e) {
            folder.handleError(e);
            return null;
        }
    }

    @Override
    public boolean updateKeywords(List<String> keywords) {
        try {
            // The title goes first and the keywords follow as further arguments, so a null
            // keywords list sends only the title.
            List<String> params = new ArrayList<>();
            params.add(getTitle());
            if (keywords != null) {
                params.addAll(keywords);
            }
            Boolean res = folder.getConnection2().call(RepositoryMethods.SetKeywords, Boolean.class, params.toArray());
            // A null reply counts as failure.
            return res == null ? false : res.booleanValue();
        } catch (Throwable e) {
            folder.handleError(e);
            return false;
        }
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean hasThumbnail() {
        // Reports only the cached value and makes no server call, so it stays false until
        // getThumbnail succeeds or setThumbnail is called.
        return thumbnail != null;
    }

    @Override
    public void setThumbnail(Icon icon) {
        thumbnail = icon;
    }

    @Override
    public boolean exists() {
        try {
            Boolean res = folder.getConnection2().call(RepositoryMethods.Exists, Boolean.class, getTitle());
            return res == null ? false : res.booleanValue();
        } catch (Throwable e) {
            folder.handleError(e);
            return false;
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Unlike the other remote operations, I/O failures here reach the caller instead of going
        // to handleError.
        return folder.getConnection2().openLoadStream(getTitle());
    }

    @Override
    public boolean delete() {
        try {
            Boolean deleted = folder.getConnection2().call(RepositoryMethods.Delete, Boolean.class, getTitle());
            return deleted == null ? false : deleted.booleanValue();
        } catch (Throwable e) {
            folder.handleError(e);
            return false;
        }
    }

    @Override
    public boolean rename(String name) {
        try {
            FileDescription news = folder.getConnection2().call(RepositoryMethods.Rename, FileDescription.class, getTitle(),
                                                                 name);
            if (news == null) {
                return false;
            }
            // Keeps the description the server returned, so name, title and path now reflect the
            // new name; on a null reply the old description stays.
            description = news;
            return true;
        } catch (Throwable e) {
            folder.handleError(e);
            return false;
        }
    }
}
