package com.inet.adhoc.server.cache.impl.permissions;

import com.inet.adhoc.server.cache.intf.CacheFilter;
import com.inet.adhoc.server.cache.intf.CacheUpdater;
import com.inet.designer.plugin.DesignerServerPlugin;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.permissions.SystemPermissionManager;
import com.inet.report.permissions.PermissionChecker;

/**
 * Permission based cache updater implementation
 *
 */
public class AdhocPermissionChecker implements CacheUpdater
{
    /**
     * Permission for the Ad Hoc service
     */
    public static final Permission ADHOC_SERVICE_PERMISSION = SystemPermissionManager.getOrAdd( "adhoc_service", "reports", null, 5300, false, DesignerServerPlugin.class );

    /**
     * Permission to access remote data sources
     */
    public static final Permission REMOTE_DATA_SOURCES_PERMISSION = SystemPermissionManager.getOrAdd( "interface_remotedatasources", "reports", null, 5400, false, DesignerServerPlugin.class );

    /**
     * Registers the Ad Hoc permission under the shared key "interface_adhoc" once, when the class
     * loads, so checks against that key resolve to the same permission.
     */
    static
    {
        SystemPermissionChecker.registerSharedPermission( "interface_adhoc", ADHOC_SERVICE_PERMISSION );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isVisible( String path, String name, CacheFilter filter )
    {
        //we have privilege for all
        if( SystemPermissionChecker.checkAccess( ADHOC_SERVICE_PERMISSION ) )
        {
            // The service permission grants every entry, whatever the path or filter.
            return true;
        }
        //Have privilege for all reports
        if( SystemPermissionChecker.checkAccess( PermissionChecker.PERMISSION_EXECUTE_ALL_REPORTS ) )
        {
            // Lowercasing first means ".RPT" and ".DataView" also match.
            String lowerCase = path.toLowerCase();
            if( lowerCase.endsWith( ".rpt" ) || lowerCase.endsWith( ".dataview" ) )
            {
                return true;
            }
        }

        //no filter == no privilege for resource
        if( filter == null )
        {
            // Without a filter, an entry the two permissions above do not cover is denied.
            return false;
        }
        //the filter decides
        return filter.accept( path );
    }

    /**
     * {@inheritDoc}
     * Returns whether the permission to access remote data sources is granted.
     */
    @Override
    public boolean isRemoteDataSourcesAllowed()
    {
        return SystemPermissionChecker.checkAccess( REMOTE_DATA_SOURCES_PERMISSION );
    }
}
