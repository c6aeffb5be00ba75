/*
 * Declares the designer as a server plugin and wires it into the plugin manager. A permission for
 * the remote designer is registered when the class loads; it is attached to the help entries and
 * shared with the ad hoc and repository interfaces. When the designer is the core plugin,
 * registerExtension starts the desktop designer on its own thread and sets
 * AbstractStructureProvider.IS_DESIGNER. That flag both keeps the servlets from being registered
 * and makes the ad hoc help visible. In a servlet container the JNLP, tutorial, resource and ad
 * hoc servlets are registered, while the remote GUI module, its scripts and the drive extensions
 * depend on those plugins being loaded. A full uninstall removes the designer's user preferences.
 */
package com.inet.designer.plugin;

import com.inet.adhoc.server.AdhocServlet;
import com.inet.config.ConfigurationManager;
import com.inet.config.recovery.RecoveryLauncher;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.designer.Main;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner;
import com.inet.http.PluginServlet;
import com.inet.lib.util.PreferencesUtils;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.permissions.SystemPermissionManager;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.CoreServerPlugin;
import com.inet.plugin.Executable;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.InetApplicationDescription;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.ServerPluginManagerListener;
import com.inet.plugin.help.HelpPage;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.plugin.veto.VetoType;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.modules.website.WebsiteDownloadHandler;
import com.inet.report.jsonrpc.JsonRpcPacketHandler;
import com.inet.classloader.I18nMessages;
import com.inet.drive.webgui.pluginapi.ContextMenuExtension;
import com.inet.theme.server.ThemeResource;

import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.annotation.Nonnull;

/**
 * Definition of the Designer-Plugin/Permission
 */
@PluginInfo( internal = "SBSTutorial.jar;TableLayout.jar;inetswingcore.jar;CCGuiLib.jar",
             icon = "com/inet/designer/plugin/module/images/designer_48.png",
             id = "designer",
             version = "26.10.216",
             group = "applications;reporting",
             packages = "com.inet.designer",
             dependencies = "reporting;htmlengine",
             optionalDependencies = "remotegui;help;facturx;drive;theme",
             flags = "designer;helpdesk" )
public class DesignerServerPlugin implements CoreServerPlugin, ServerPlugin
{

    /**
     * Allow the access to the remote Designer
     */
    public static final Permission PERMISSION_REMOTEDESIGNER =
        SystemPermissionManager.add( "interface_remotedesigner", "reports", null, 5500, true, DesignerServerPlugin.class );

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerHelp( HelpProviderContainer provider )
    {
        // Designer permission
        provider.add( new HelpProviderImpl( "designer", 4101, new Permission[] { PERMISSION_REMOTEDESIGNER } ) {}, new String[0] );
        // Ad hoc help, only shown when running inside the designer
        provider.add( new HelpProviderImpl( "adhoc", 4040, new Permission[] { com.inet.adhoc.server.cache.impl.permissions.AdhocPermissionChecker.ADHOC_SERVICE_PERMISSION } )
        {
            // The ad hoc help pages show only when IS_DESIGNER is true and the inherited
            // visibility check passes. Because && short-circuits, the parent check is skipped when
            // the flag is false.
            @Override
            public boolean isVisible( @Nonnull HelpPage page )
            {

                return AbstractStructureProvider.IS_DESIGNER && super.isVisible( page );
            }
        }, new String[0] );
    }

    /**
     * No work happens at init; every registration takes place in registerExtension.
     */
    @Override
    public void init( ServerPluginManager init )
    {
        // do nothing
    }

    @Override
    public void reset()
    {
        // do nothing
    }

    @Override
    public void restart()
    {
        // do nothing
    }

    /**
     * This plugin has no recovery launcher, and every call throws IllegalStateException.
     */
    @Override
    public RecoveryLauncher getRecoveryLauncher()
    {
        throw new IllegalStateException();
    }

    @Override
    public boolean startWithProcessStarter()
    {
        return false;
    }

    /**
     * Besides building the result, the call overwrites the global
     * ConfigurationManager.NAME_DEFAULT, as preInit does. The result joins the name of scope 2 and
     * the configuration name with a slash, so scope S and name N give "S/N".
     */
    @Override
    public String getDefaultConfig()
    {
        String name = com.inet.designer.util.DesignerPrefs.getDefaultConfigName();
        ConfigurationManager.NAME_DEFAULT = name;
        return ConfigurationManager.getScopeName( 2 ) + "/" + name;
    }

    /**
     * The filter admits only plugins whose flags contain "designer", which this plugin's own
     * annotation flags include.
     */
    @Override
    public void preInit( ServerPluginDescription plugin )
    {
        // Only load plugins when we are running the designer
        ServerPluginManager.getInstance().setPluginFilter( serverPlugin -> serverPlugin.getFlags().contains( "designer" ) );

        // use the default configuration name of the designer
        ConfigurationManager.NAME_DEFAULT = com.inet.designer.util.DesignerPrefs.getDefaultConfigName();
    }

    /**
     * Only the application name is overridden; everything else comes from
     * InetApplicationDescription.
     */
    @Override
    public ApplicationDescription getApplicationDescription()
    {
        return new InetApplicationDescription()
        {
            @Override
            public String getApplicationName()
            {
                return "i-net Designer";
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerExtension( ServerPluginManager spm )
    {
        // when the designer is the core plugin, launch the designer application
        if( "designer".equals( spm.getCorePluginId() ) )
        {
            // The frame check keeps a repeated call from starting a second designer. IS_DESIGNER
            // is set on the calling thread before the new thread starts, so the servlet condition
            // later in this method is already false and no web servlets are registered.
            if( com.inet.designer.DesignerFrame.instance == null )
            {
                AbstractStructureProvider.IS_DESIGNER = true;
                // The designer runs on a thread named "Designer Starter", so registerExtension
                // returns without waiting for Main.main.
                new Thread( () -> {
                    try
                    {
                        final String[] args = Start.getArgs();
                        // Main.main gets the arguments from Start.getArgs() and runs inside
                        // AccessController.doPrivileged.
                        AccessController.doPrivileged( (PrivilegedAction<Void>)() -> {

                            Main.main( args );
                            return null;
                        } );
                    }
                    catch( Throwable e )
                    {
                        // A failure is printed to standard error and then rethrown, which ends the
                        // starter thread.
                        e.printStackTrace( System.err );
                        throw e;
                    }
                }, "Designer Starter" ).start();
            }
        }

        // the ad hoc and repository interfaces share the remote designer permission
        SystemPermissionChecker.registerSharedPermission( "interface_adhoc", PERMISSION_REMOTEDESIGNER );
        SystemPermissionChecker.registerSharedPermission( "interface_repository", PERMISSION_REMOTEDESIGNER );

        // Web Designer
        if( ServerPluginManager.IS_SERVLET_API && !AbstractStructureProvider.IS_DESIGNER )
        {
            // Designer JNLP
            spm.register( PluginServlet.class, new DesignerJnlpServlet() );
            // the tutorials of the designer plugin file, listed and delivered for the JNLP designer
            spm.register( PluginServlet.class, new TutorialListServlet() );

            // Designer Resources
            spm.register( com.inet.http.PluginServlet.class, new ResourceServlet( "/core" ) );
            // This servlet answers the ../../lib/... paths that DesignerJnlpServlet lists relative
            // to its codebase.
            spm.register( com.inet.http.PluginServlet.class, new ResourceServlet( "/lib" ) );

            // ad hoc servlet
            AdhocServlet adhocServlet = new AdhocServlet();
            // The instance is kept in a local variable because the listener below sets its render
            // factory later.
            spm.register( com.inet.http.PluginServlet.class, adhocServlet );

            // initialize the ad hoc cache once the veto phase has finished without a veto
            spm.register( ServerPluginManagerListener.class, new ServerPluginManagerListener() {
                @Override
                public void vetoFinished( VetoType vetoType )
                {
                    // A null veto type means the veto phase ended without a veto. The factory is
                    // built on its own thread so the listener returns at once, and until that
                    // thread finishes this code has set no factory on the servlet.
                    if( vetoType == null )
                    {
                        new Thread( () -> {
                            adhocServlet.setRenderFactory( com.inet.adhoc.server.AdHocServerProvider.create( false, true ) );
                        }, "Ad Hoc Cache Initializer" ).start();
                    }

                }
            } );
        }

        // Remote Designer Module
        if( spm.isPluginLoaded( "remotegui" ) )
        {
            spm.register( IModule.class, new com.inet.designer.plugin.module.DesignerModule() );
            spm.register( PluginServlet.class, new com.inet.designer.plugin.module.RemoteDesignerServlet() );

            // register app.js for designer
            FileCombiner.CombinedFile app = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8", new URL[0] );
            app.add( getClass(), "module/js/app.js" );
            app.add( getClass(), "module/js/remotedesigner.js" );
            app.addMessages( com.inet.designer.plugin.module.DesignerModule.messages );
            spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "remotedesigner.app.js", app ) );

            spm.register( ServiceMethod.class, new WebsiteDownloadHandler( "reporting", "designer" ) );

            // The drive script, context menu and sprite stylesheet are registered only when the
            // drive plugin is loaded. The theme resource nested inside also requires the theme
            // plugin.
            spm.runIfPluginLoaded( "drive", () -> new Executable() {

                @Override
                public void execute()
                {
                    FileCombiner.CombinedFile cf = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8", new URL[0] );
                    cf.add( com.inet.designer.plugin.repository.drive.OpenDesignerContextMenu.class, "client/js/opendesignerextension.js" );
                    cf.addMessages( new I18nMessages(
                        "com.inet.designer.plugin.repository.drive.client.i18n.LanguageResources",
                        com.inet.designer.plugin.repository.drive.OpenDesignerContextMenu.class ) );
                    spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "drive.js", cf ) );
                    spm.register( ContextMenuExtension.class, new com.inet.designer.plugin.repository.drive.OpenDesignerContextMenu() );

                    final FileCombiner.CombinedFile spriteCss = new FileCombiner.CombinedFile( "text/css", new URL[0] );
                    // The leading slash makes the path absolute, so it does not depend on the
                    // package of the anonymous class that getClass() returns here.
                    spriteCss.add( getClass(),
                                   "/com/inet/designer/plugin/repository/drive/client/css/designer-drive-plugin-sprites.css" );
                    spm.register( CombinedFileDescription.class,
                                  new CombinedFileDescription( "remotegui", 108, "defaulttheme.css", spriteCss ) );

                    spm.runIfPluginLoaded( "theme", () -> new Executable() {

                        @Override
                        public void execute()
                        {
                            // The theme plugin receives the .less source of the same sprites that
                            // the stylesheet above registers.
                            spm.register( ThemeResource.class, new ThemeResource( "remotegui", getClass().getResource(
                                "/com/inet/designer/plugin/repository/drive/client/css/designer-drive-plugin-sprites.less" ) ) );
                        }

                    } );

                }
            } );

        }

        // Unlike the drive script, this handler needs only the drive plugin, not the remote GUI.
        if( spm.isPluginLoaded( "drive" ) )
        {
            spm.register( JsonRpcPacketHandler.class, new com.inet.designer.plugin.repository.drive.DriveRepositoryHandler() );
        }

    }

    @Override
    public void uninstall( boolean fullUninstall )
    {
        // Preferences are removed only on a full uninstall.
        if( fullUninstall )
        {
            Preferences rootPreferences = PreferencesUtils.userRoot();
            try
            {
                Preferences preferences = rootPreferences.node( com.inet.designer.util.DesignerPrefs.prefPath );
                // The parent is taken before removeNode because a removed node rejects further
                // calls. Flushing the parent writes the removal to the backing store.
                Preferences parent = preferences.parent();
                preferences.removeNode();
                // A BackingStoreException is swallowed, so uninstall completes even if the
                // preferences remain.
                parent.flush();
            }
            catch( BackingStoreException e )
            {
                // ignore the error
            }
        }
    }

}
