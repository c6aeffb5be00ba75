/*
 * Stand-in for the report server's permission checks of reports: holds the permission to run
 * every report, registered with the program's own permission classes, which do the checking.
 */
package com.inet.report.permissions;

import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionManager;

/**
 * The permissions of the report server.
 */
public class PermissionChecker
{
    /**
     * The permission to run all reports, whatever the permissions on the single report are.
     */
    public static final Permission PERMISSION_EXECUTE_ALL_REPORTS = SystemPermissionManager.getOrAdd( "executeallreports", "reports", null, 5100, false, PermissionChecker.class );

    /**
     * No instances.
     */
    private PermissionChecker()
    {
    }
}
