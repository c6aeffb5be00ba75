// Stand-in for the drive plugin's folder feature: the entries in a folder.
package com.inet.drive.api.feature;

import java.util.List;

import com.inet.drive.api.DriveEntry;

/**
 * The feature of a folder.
 */
public interface Folder
{
    /**
     * Returns the entries in the folder.
     *
     * @return the child entries
     */
    List<DriveEntry> getChildren();
}
