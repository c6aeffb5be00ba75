// Stand-in for the drive plugin's permission check of entries.
package com.inet.drive.api;

/**
 * Checks the permissions of the current user on drive entries.
 */
public interface DrivePermissionChecker
{
    /**
     * Whether the current user has all of the permissions on an entry.
     *
     * @param idOrPath the id or path of the entry
     * @param inherited true to check the permissions that sub entries inherit
     * @param permissions the permission names, for example "VIEWER" or "EDITOR"
     * @return true if the user has them
     */
    boolean hasPermission( String idOrPath, boolean inherited, String... permissions );
}
