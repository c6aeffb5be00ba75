/*
 * Stand-in for the report server's permission types on the reports of the drive: the name under
 * which the drive keeps each permission of a report entry.
 */
package com.inet.report.plugins.drive;

/**
 * The permissions that the report server adds to the entries of the drive.
 */
public enum DriveReportPermissionChecker
{
    /** The permission to run a report. */
    EXECUTE( "execute" );

    private final String permissionTypeName;

    /**
     * Creates the permission type.
     * @param permissionTypeName the name under which the drive keeps it
     */
    private DriveReportPermissionChecker( String permissionTypeName )
    {
        this.permissionTypeName = permissionTypeName;
    }

    /**
     * Returns the name under which the drive keeps this permission of an entry.
     * @return the name, for example "execute"
     */
    public String getPermissionTypeName()
    {
        return permissionTypeName;
    }
}
