package com.inet.report.filechooser.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;

import com.inet.report.filechooser.utils.FileChooserIcons;

/**
 * The File of the local or remote repository
 */
public interface FileEntry extends FsEntry
{


    /**
     * A Fallback icon if the report could not be read
     */
    Icon noReportIcon = FileChooserIcons.loadIcon( "no_report.png" );

    /**
     * A Fallback icon for reports without preview
     */
    Icon noThumbnailIcon = FileChooserIcons.loadIcon( "no_thumbnail.png" );

    /**
     * @return the icon of the file
     */
    Icon getThumbnail();

    /**
     * @return the size of the file in bytes
     */
    long getSize();

    /**
     * @return the last modified date
     */
    Date getModified();

    /**
     * @return the user rights on this node
     */
    int getRights();

    /**
     * @return the keywords assigned to this report
     */
    List<String> getKeywords();

    /**
     * Send the keywords
     *
     * @param keywords the keywords to store
     * @return true if the action was successful
     */
    boolean updateKeywords( List<String> keywords );

    /**
     * @return true if the order of the keywords can be editable
     */
    boolean isEditable();

    /**
     * @return true if this node holds a thumbnail already
     */
    boolean hasThumbnail();

    /**
     * Set the thumbnail for this node
     *
     * @param thumbnail the thumbnail
     */
    void setThumbnail( Icon thumbnail );

    /**
     * @return true if the file behind this node exists
     */
    boolean exists();

    /**
     * Get a input stream for the crw file behind this node
     *
     * @return the input stream
     * @throws IOException if access fail
     */
    InputStream getInputStream() throws IOException;

    /**
     * Delete the file behind this node
     *
     * @return true if the file was deleted
     */
    boolean delete();

    /**
     * Rename this file
     *
     * @param name the new name
     * @return true if the file was renamed
     */
    boolean rename( String name );
}
