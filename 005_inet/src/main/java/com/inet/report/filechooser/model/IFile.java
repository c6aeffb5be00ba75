package com.inet.report.filechooser.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;

import com.inet.report.filechooser.utils.FileIcons;

/**
 * Interface for file representations.
 */
public interface IFile extends IElement {

    /** Large image to represent a file without preview. */
    public static final Icon PREVIEW_NOREPORT = FileIcons.getIcon("no_report.png");

    /* Default image for a preview. */
    public static final Icon PREVIEW_NOTHUMBNAIL = FileIcons.getIcon("no_thumbnail.png");

    /**
     * Gets the preview icon of this {@link IFile}.
     * @return the icon
     */
    public Icon getPreview();

    /** Returns the length of the file. **/
    public long getSize();

    /**
     * Returns the value that indicates when the file or folder was last modified.
     *
     * @return the time the file or folder was last modified
     */
    public Date getLastModified();

    public int getRights();

    /**
     * The keywords of the file for search it
     *
     * @return the keywords
     */
    public List<String> getKeywords();

    /**
     * Sets new keywords for a file
     *
     * @param keywords
     *            the list of keywords
     * @return true if successful, otherwise false
     */
    public boolean setKeywords(List<String> keywords);

    boolean isInitialized();

    boolean isThumbnailCached();

    /**
     * sets the image to show for a file as Thumbnail
     *
     * @param icon
     *            the thumbnail image
     */
    void setThumbNail(Icon icon);

    boolean exists();

    /**
     * Throws IOException when the content cannot be opened.
     */
    public InputStream getInputStream() throws IOException;

    /**
     * Returns false when the file could not be deleted.
     */
    boolean delete();

    /**
     * Returns false when the rename did not succeed.
     */
    boolean rename(String newPath);
}
