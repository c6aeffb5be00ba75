package com.inet.adhoc.server.cache.impl.permissions;

import com.inet.adhoc.server.AdhocModule;
import com.inet.adhoc.server.cache.impl.repostore.RepoFolderPermission;
import com.inet.adhoc.server.cache.intf.CacheAccessPolicy;
import com.inet.adhoc.server.cache.intf.FolderPermission;
import com.inet.annotations.InternalApi;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.permissions.SystemPermissionManager;
import com.inet.report.plugins.ReportingServerPlugin;

/**
 * Implementation of {@link CacheAccessPolicy} that uses the {@link SystemPermissionChecker SystemPermissionChecker} of the
 * reporting server.
 */
@InternalApi
public class WebPermissions implements CacheAccessPolicy
{

    /**
     * Permission for the ad hoc module.
     */
    public final static Permission MODULE_ADHOC = SystemPermissionManager.add("adhoc_service", "reports", //$NON-NLS-1$ //$NON-NLS-2$
                                                                             null, 5300,
                                                                             false, AdhocModule.class);

    /**
     * Permission to use remote data sources.
     */
    public final static Permission PERMISSION_REMOTEDATASOURCES = SystemPermissionManager.add("interface_remotedatasources", //$NON-NLS-1$
                                                                                            "reports", //$NON-NLS-1$
                                                                                            null, 5400,
                                                                                            false, AdhocModule.class);

    /**
     * Name under which the ad hoc module permission is also registered as a shared permission in
     * the static block below.
     */
    public static final String INTERFACE_ADHOC = "interface_adhoc"; //$NON-NLS-1$

    /**
     * Runs once on class load, so the sharing is in place before any access check on this class.
     */
    static
    {
        SystemPermissionChecker.registerSharedPermission(INTERFACE_ADHOC, MODULE_ADHOC);
    }

    /**
     * Grants access if any one rule matches, checked in order. A null filePermission only skips
     * the last rule. A file outside the repository also needs the ad hoc permission.
     */
    @Override
    public boolean canAccess( String fileName, String folderPath, FolderPermission filePermission )
    {
        // outside the repository the ad hoc permission grants access to any file
        if( !(filePermission instanceof RepoFolderPermission) && SystemPermissionChecker.checkAccess( MODULE_ADHOC ) )
        {
            return true;
        }

        // reports and data views can be accessed when the user may execute all reports
        if( SystemPermissionChecker.checkAccess( ReportingServerPlugin.PERMISSION_EXECUTE_ALL_REPORTS ) )
        {
            // The suffix test ignores case, so "Sales.RPT" and "x.DataView" both match. A null
            // fileName would throw here.
            String lowerCase = fileName.toLowerCase();
            if( lowerCase.endsWith( ".rpt" ) || lowerCase.endsWith( ".dataview" ) )
            {
                return true;
            }
        }
        // Last resort: the folder permission decides per file name. When it is null, only the two
        // rules above can grant access.
        if( filePermission != null && filePermission.hasAccess( fileName ) )
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean allowedToUseDatasources()
    {
        // Remote data sources have their own permission, separate from the ad hoc module
        // permission.
        return SystemPermissionChecker.checkAccess( PERMISSION_REMOTEDATASOURCES );
    }
}
