// Stand-in for the drive plugin's permissions feature: the permissions of the current user on an
// entry.
package com.inet.drive.api.feature;

/**
 * The feature of the permissions of the current user on an entry.
 */
public interface Permissions
{
    /**
     * Whether the current user has a permission on the entry.
     *
     * @param permission the permission name, for example "VIEWER" or "EDITOR"
     * @return true if the user has it
     */
    boolean hasPermission( String permission );
}
