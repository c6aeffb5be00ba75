/*
 * Stand-in for the reporting server plugin, the report server's core plugin that the designer
 * starts when it runs embedded. The report server is not part of this program; the plugin
 * registers the HTTP status of its licence error code and, in a server, its JSON-RPC servlet,
 * which answers with the packet handlers of the plugins.
 */
package com.inet.report.plugins;

import com.inet.config.recovery.RecoveryConfiguration;
import com.inet.error.ErrorCodeHelper;
import com.inet.http.PluginServlet;
import com.inet.permissions.Permission;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.CoreServerPlugin;
import com.inet.plugin.InetApplicationDescription;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.i18n.ReportErrorCode;
import com.inet.report.jsonrpc.JsonRpcServlet;
import com.inet.report.permissions.PermissionChecker;

/**
 * The plugin of the reporting server.
 */
@PluginInfo( id = "reporting", version = "26.10", group = "reporting", packages = "com.inet.report", flags = "designer" )
public class ReportingServerPlugin implements CoreServerPlugin, ServerPlugin
{
    /** The permission to run all reports. */
    public static final Permission PERMISSION_EXECUTE_ALL_REPORTS = PermissionChecker.PERMISSION_EXECUTE_ALL_REPORTS;

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerExtension( ServerPluginManager spm )
    {
        if( ServerPluginManager.IS_SERVLET_API )
        {
            spm.register( PluginServlet.class, new JsonRpcServlet() );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init( ServerPluginManager spm )
    {
        // nothing to start; a request that needs the plus licence is answered as forbidden
        ErrorCodeHelper.addForbiddenCode( ReportErrorCode.plusVersionRequired );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset()
    {
        // no settings to reset
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restart()
    {
        // nothing to restart
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RecoveryConfiguration getRecoveryLauncher()
    {
        // the report server has no recovery tool of its own here: the platform's one
        return new RecoveryConfiguration();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ApplicationDescription getApplicationDescription()
    {
        // the report server's description is not part of this program: the platform's default
        return new InetApplicationDescription();
    }
}
