package com.inet.adhoc.server;

import com.inet.drive.api.Drive;
import com.inet.drive.api.DriveEntry;
import com.inet.permissions.AccessDeniedException;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.TableSource;
import com.inet.report.database.DatabaseUtils;
import com.inet.report.permissions.PermissionChecker;
import com.inet.report.plugins.drive.DriveReportPermissionChecker;
import com.inet.usersandgroups.api.user.UserAccountScope;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.Properties;

import javax.annotation.SuppressFBWarnings;

/**
 * Utilities that are required for load Reports as {@link com.inet.report.Engine}
 */
public class ReportLoader
{

    /**
    *
    * Loads a report as an engine.
    *
    * @param url the URL of the report.
    * @param tempDir the directory for the temporary file (if one is created).
    * @param params to restrict the output, or <code>null</code>.
    * @return the engine instance
    * @throws ReportException if no report engine could be created
    * @throws IOException if the report can not be read
    */
    @SuppressFBWarnings( value = "URLCONNECTION_SSRF_FD", justification = "URL is generated and points to an AdHoc template or DataView" )
    public static Engine loadEngine( final URL url, final String tempDir, final Properties params ) throws ReportException, IOException
    {
        // The drive permission checks apply only to drive: URLs and only while the drive plugin is
        // loaded; every other URL is opened directly.
        if( "drive".equals( url.getProtocol() ) && ServerPluginManager.getInstance().isPluginLoaded( "drive" ) )
        {
            if( !hasExecutePermission( url ) )
            {
                throw new AccessDeniedException( PermissionChecker.PERMISSION_EXECUTE_ALL_REPORTS );
            }

            // Without viewer permission the engine is still loaded below, but in the caller's own
            // scope rather than a privileged one.
            if( hasViewerPermission( url ) )
                try( UserAccountScope scope = UserAccountScope.createPrivileged(); InputStream is = url.openStream() ) // privileged access to load the report with all resources
                {
                    return RDC.loadEngine( url, is, tempDir, params );
                }
        }

        try( InputStream is = url.openStream() )
        {
            return RDC.loadEngine( url, is, tempDir, params );
        }
    }

    private static boolean hasExecutePermission( URL url )
    {
        if( SystemPermissionChecker.checkAccess( PermissionChecker.PERMISSION_EXECUTE_ALL_REPORTS ) )
        {
            return true;
        }
        String id;
        // The entry is resolved in privileged scope so the lookup succeeds even for users who
        // cannot see it, while the permission test below runs as the caller.
        try( UserAccountScope scope = UserAccountScope.createPrivileged())
        {
            DriveEntry entry = Drive.getInstance().resolve( url.getPath() );
            // A path that does not resolve to a drive entry counts as missing execute permission.
            if( entry == null )
            {
                return false;
            }
            id = entry.getID();
        }
        return Drive.getInstance().getPermissionChecker().hasPermission( id, false, new String[] { DriveReportPermissionChecker.EXECUTE.getPermissionTypeName() } );
    }

    private static boolean hasViewerPermission( URL url )
    {
        return Drive.getInstance().getPermissionChecker().hasPermission( url.getPath(), false, new String[] { "VIEWER" } );
    }

    /**
     * Parse the source name.
     *
     * @param dataSource datasource to use.
     * @param sourceName The name of the source. E.g. "database.public.table" or "database.table".
     * @return String[] The separated source Name. E.g. {"public","table"} or {"table"}.
     */
    public static String[] parseSourceName( Datasource dataSource, String sourceName )
    {
        return DatabaseUtils.parseSourceName( dataSource.getDataFactory().getConfiguration(), sourceName );
    }

    /**
     * Returns the source type.
     *
     * @param engine the table source to check.
     * @param runtime inside runtime or inside designer
     * @return the source type of the given table source: 0, 2 or 3, or -1 for any other type.
     * @throws SQLException if any error occurs during this action
     * @throws ReportException if any error occurs during this action
     */
    public static int getSourceType( TableSource engine, boolean runtime ) throws SQLException, ReportException
    {
        int type;
        if( runtime )
        {
            type = DatabaseUtils.getTypeIntern( engine );
        }
        else
        {
            type = engine.getType();
        }
        // Maps the raw type 1 to 0 and keeps 2 and 3; every other value becomes -1.
        switch( type )
        {
            case 1 :
                return 0;
            case 2 :
                return 2;
            case 3 :
                return 3;
        }
        return -1;
    }

}
