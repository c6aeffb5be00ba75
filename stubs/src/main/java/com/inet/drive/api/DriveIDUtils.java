// Stand-in for the drive plugin's helpers for entry ids: tells mounted folders (external storage)
// by the prefix of their id.
package com.inet.drive.api;

/**
 * Helpers for the ids of drive entries.
 */
public class DriveIDUtils
{
    /**
     * The start of the ids of mounted folders.
     */
    public static final String MOUNT_PREFIX = "mount:";

    private DriveIDUtils()
    {
    }

    /**
     * Whether an id is the id of a mounted folder.
     *
     * @param id the id
     * @return true for a mount id
     */
    public static boolean isMountID( String id )
    {
        return id != null && id.startsWith( MOUNT_PREFIX );
    }
}
