/*
 * Registers the designer plugin with the server and, when designer is the core plugin, starts the
 * desktop application on its own thread. preInit runs first: it limits plugin loading to plugins
 * flagged "designer" and sets the default configuration name. registerExtension then starts the
 * application, links the adhoc and repository permission keys to the remote designer permission,
 * and registers the JNLP, tutorial and resource servlets when running on the servlet API. When the
 * optional remotegui plugin is loaded, it also registers the web module, its servlet and a
 * combined script. The init, reset and restart hooks do nothing.
 */
package com.inet.designer.plugin;

import com.inet.config.ConfigurationManager;
import com.inet.config.recovery.RecoveryConfiguration;
import com.inet.designer.Main;
import com.inet.designer.plugin.module.DesignerModule;
import com.inet.designer.plugin.module.DesignerModuleServlet;
import com.inet.designer.util.DesignerConfig;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner;
import com.inet.http.PluginServlet;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.permissions.SystemPermissionManager;
import com.inet.plugin.CoreServerPlugin;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.modules.website.WebsiteDownloadHandler;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Designer plugin.
 */
@PluginInfo(//
    id = "designer", //
    dependencies = "reporting;adhoc", //
    optionalDependencies = "remotegui;help;facturx", //
    group = "applications", //
    packages = "com.inet.designer", //
    version = "20.10", //
    internal = "adhoc.jar;adhocClient.jar;SBSTutorial.jar;TableLayout.jar;inetswingcore.jar", //
    flags = "designer", //
    icon = "com/inet/designer/module/images/designer_48.png")

public class DesignerServerPlugin implements CoreServerPlugin, ServerPlugin
{
    /**
     * Permission for usage of the remote designer.
     */
    public static final Permission PERMISSION_REMOTEDESIGNER = SystemPermissionManager.add( "interface_remotedesigner", "reports", null, 5500, true, DesignerServerPlugin.class );

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerHelp( HelpProviderContainer container )
    {
        // The help entry uses the id "designer" and the number 4101, and is tied to
        // PERMISSION_REMOTEDESIGNER; the anonymous subclass adds nothing.
        container.add( new HelpProviderImpl( "designer", 4101, PERMISSION_REMOTEDESIGNER )
        {
        } );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerExtension( ServerPluginManager spm )
    {
        // Only when designer is the core plugin does this launch the application; otherwise the
        // plugin only registers its servlets and modules.
        if( "designer".equals( spm.getCorePluginId() ) )
        {
            // Starting on a separate thread named "Designer Starter" lets registerExtension return
            // without waiting for Main.main.
            new Thread( () -> {
                try
                {
                    final String[] args = CoreServerPlugin.Start.getArgs();
                    // doPrivileged runs Main.main with this code's own privileges instead of those
                    // of every caller on the stack, which matters when a security manager is
                    // active.
                    AccessController.doPrivileged( new PrivilegedAction<Void>()
                    {
                        @Override
                        public Void run()
                        {
                            Main.main( args );
                            return null;
                        }
                    } );
                }
                catch( Throwable t )
                {
                    // The failure is printed to stderr before it is rethrown, and the rethrow ends
                    // the starter thread.
                    t.printStackTrace( System.err );
                    throw t;
                }
            }, "Designer Starter" ).start();
        }

        // Both permission keys are registered as shared with PERMISSION_REMOTEDESIGNER through
        // registerSharedPermission.
        SystemPermissionChecker.registerSharedPermission( "interface_adhoc", PERMISSION_REMOTEDESIGNER );
        SystemPermissionChecker.registerSharedPermission( "interface_repository", PERMISSION_REMOTEDESIGNER );

        // All four servlets depend on the servlet API; without it none of them is registered.
        if( ServerPluginManager.IS_SERVLET_API )
        {
            // register servlet for jnlp support
            spm.register( PluginServlet.class, new JnlpServlet() );
            spm.register( PluginServlet.class, new TutorialListServlet() );
            // Each ResourceServlet serves the static resources below its path through
            // ServletResources.sendResource.
            spm.register( PluginServlet.class, new ResourceServlet( "/core" ) );
            spm.register( PluginServlet.class, new ResourceServlet( "/lib" ) );
        }
        // remotegui is only an optional dependency, so everything for the web module is registered
        // only when it is loaded.
        if( spm.isPluginLoaded( "remotegui" ) )
        {
            spm.register( IModule.class, new DesignerModule() );
            spm.register( PluginServlet.class, new DesignerModuleServlet() );

            // The combined script holds app.js, then remotedesigner.js, then the messages of
            // DesignerModule.MSG, in that order. It is published to remotegui as
            // remotedesigner.app.js.
            FileCombiner.CombinedFile resourceEntry = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
            resourceEntry.add( getClass().getResource( "module/js/app.js" ) );
            resourceEntry.add( getClass().getResource( "module/js/remotedesigner.js" ) );
            resourceEntry.addMessages( DesignerModule.MSG );
            spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "remotedesigner.app.js", resourceEntry ) );
            spm.register( ServiceMethod.class, new WebsiteDownloadHandler( "reporting", "designer" ) );
        }
    }

    /**
     * No setup is needed here; all registration happens in preInit and registerExtension.
     */
    @Override
    public void init( ServerPluginManager spm )
    {
        // nothing to do
    }

    @Override
    public void reset()
    {
        // nothing to do
    }

    @Override
    public void restart()
    {
        // nothing to do
    }

    /**
     * A recovery launcher is not supported, so this method throws on every call.
     */
    @Override
    public RecoveryConfiguration getRecoveryLauncher()
    {
        throw new IllegalStateException();
    }

    @Override
    public boolean startWithProcessStarter()
    {
        return false;
    }

    /**
     * preInit runs before plugins are loaded. The filter admits only plugins whose flags contain
     * "designer", and this plugin's own annotation carries that flag.
     */
    @Override
    public void preInit( ServerPluginDescription spd )
    {
        ServerPluginManager.getInstance().setPluginFilter( ps -> {
            return ps.getFlags().contains( "designer" );
        } );
        ConfigurationManager.NAME_DEFAULT = DesignerConfig.getDefaultConfigurationName();
    }
}
