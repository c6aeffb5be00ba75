// Stand-in for the drive plugin's entry: a file or folder of the drive with its id, name, path and
// features (folder, content, meta data, thumbnail, permissions).
package com.inet.drive.api;

import com.inet.drive.api.feature.Content;
import com.inet.drive.api.feature.Folder;
import com.inet.drive.api.feature.MetaData;
import com.inet.drive.api.feature.Permissions;
import com.inet.drive.api.feature.Thumbnail;

/**
 * A file or folder of the drive.
 */
public interface DriveEntry
{
    /** The feature of folders. */
    Class<Folder>      FOLDER      = Folder.class;

    /** The feature of files. */
    Class<Content>     CONTENT     = Content.class;

    /** The feature of the preview images. */
    Class<Thumbnail>   THUMBNAIL   = Thumbnail.class;

    /** The feature of the name, keywords and size. */
    Class<MetaData>    META_DATA   = MetaData.class;

    /** The feature of the permissions of the current user. */
    Class<Permissions> PERMISSIONS = Permissions.class;

    /**
     * Returns the id, which stays the same when the entry is renamed.
     *
     * @return the id
     */
    String getID();

    /**
     * Returns the name.
     *
     * @return the name
     */
    String getName();

    /**
     * Returns the path from the root; the root has the empty path.
     *
     * @return the path, for example "Drive/reports/a.rpt"
     */
    String getPath();

    /**
     * Returns the parent folder.
     *
     * @return the parent, or null for the root
     */
    DriveEntry getParent();

    /**
     * Returns the time of the last change.
     *
     * @return the time in milliseconds
     */
    long getLastModified();

    /**
     * Whether the entry is still in the drive.
     *
     * @return false after it was deleted
     */
    boolean exists();

    /**
     * Deletes the entry and everything below it.
     *
     * @param expectedVersion the time of the last change that the caller knows, as text, or null to delete in any case
     * @throws DriveOperationConflictException if the entry has changed since that version
     */
    void delete( String expectedVersion ) throws DriveOperationConflictException;

    /**
     * Returns a feature of the entry.
     *
     * @param feature the feature type
     * @param <T> the feature type
     * @return the feature or null if the entry does not have it
     */
    <T> T getFeature( Class<T> feature );

    /**
     * Whether the entry has a feature.
     *
     * @param feature the feature type
     * @return true if it has it
     */
    boolean hasFeature( Class<?> feature );
}
