/*
 * Performs the same macOS startup setup as the java.awt.Desktop variant, but through the
 * com.apple.eawt Application API. It skips other systems, may move user.dir beside the jar and
 * sets Apple system properties. It then registers open-URI, open-files, quit and about handlers
 * that hand work to OpenUriTask, FileActions and HelpActions, falling back to
 * MacApplicationListener when registration throws. enableFullScreen looks FullScreenUtilities up
 * by name at run time and quietly skips it when absent.
 */
package com.inet.designer.osx;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.OpenFilesHandler;
import com.apple.eawt.OpenURIHandler;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;
import com.inet.designer.DesignerApp;
import com.inet.designer.InsertItem;
import com.inet.designer.actions.menu.FileActions;
import com.inet.designer.actions.menu.HelpActions;
import com.inet.designer.util.DesignerLog;
import com.inet.lib.core.OS;
import com.inet.lib.util.IOFunctions;
import com.inet.report.BaseUtils;

import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Utility methods for OSX handling.
 */
public class MacAppHandlers
{
    /**
     * Setup handlers for OS X.
     */
    public static void init()
    {
        if( !OS.isMac() )
        {
            return;
        }
        try
        {
            // Resolving the code source can throw; it is only logged, and the properties and
            // handlers below are still set up.
            File location = IOFunctions.getFile( MacAppHandlers.class.getProtectionDomain().getCodeSource().getLocation() );
            BaseUtils.debug( "Jar is at: " + location.getCanonicalPath() );
            if( location.getName().equalsIgnoreCase( "clearreportsfree.jar" ) )
            {
                // use the folder of the jar as working directory
                System.setProperty( "user.dir", location.getParentFile().getCanonicalPath() );
            }
            else
            {
                BaseUtils.debug( "Setting of new user.dir for OSX Application seems not to be needed." );
            }

        }
        catch( Exception e1 )
        {
            BaseUtils.debug( e1 );
        }

        // Greeting users OSX style
        System.setProperty( "apple.laf.useScreenMenuBar", "true" );
        System.setProperty( "com.apple.mrj.application.apple.menu.about.name", "i-net Designer" );
        System.setProperty( "com.apple.mrj.application.growbox.intrudes", "false" );
        System.setProperty( "com.apple.macos.smallTabs", "true" );
        System.setProperty( "com.apple.mrj.application.live-resize", "true" );

        // getApplication is called outside the try block, so a failure there is not caught by the
        // fallback below.
        Application application = Application.getApplication();
        BaseUtils.debug( "Registering OSX Handler" );
        try
        {

            application.setOpenURIHandler( new OpenURIHandler()
            {
                public void openURI( AppEvent.OpenURIEvent arg0 )
                {
                    DesignerLog.logInfo( "Opening an URI on osx: " + arg0.getURI().toString() );
                    // Opening is deferred to the event thread; OpenUriTask requeues itself until
                    // the main frame exists and is visible.
                    SwingUtilities.invokeLater( new OpenUriTask( arg0.getURI() ) );
                }
            } );

            application.setOpenFileHandler( new OpenFilesHandler()
            {
                @SuppressWarnings( "unchecked" )
                public void openFiles( AppEvent.OpenFilesEvent arg0 )
                {
                    DesignerLog.logInfo( "Opening a bunch of files on osx." );
                    // getFiles is cast to a list of File, hence the unchecked suppression; each
                    // file gets its own file: URI task.
                    for( File f : (List<File>)arg0.getFiles() )
                    {
                        SwingUtilities.invokeLater( new OpenUriTask( f.toURI() ) );
                    }
                }
            } );

            application.setQuitHandler( new QuitHandler()
            {
                public void handleQuitRequestWith( AppEvent.QuitEvent arg0, QuitResponse arg1 )
                {
                    // The active insert tool is reset first, whether or not the quit then goes
                    // ahead.
                    DesignerApp.setActiveTool( (InsertItem)null );
                    // Quit goes ahead only if FileActions.exitApplication() returns true; otherwise the quit
                    // is cancelled.
                    if( FileActions.exitApplication() )
                    {
                        arg1.performQuit();
                    }
                    else
                    {
                        arg1.cancelQuit();
                    }
                }
            } );

            application.setAboutHandler( new AboutHandler()
            {
                public void handleAbout( AppEvent.AboutEvent arg0 )
                {
                    // About is shown by firing the shared about action with a null event.
                    HelpActions.ABOUT_ACTION.actionPerformed( null );
                }
            } );

        }
        catch( Throwable t )
        {
            // fall back to the legacy application listener
            BaseUtils.debug( "The new handler did not work. Let's try the old one" );
            try
            {
                // The legacy listener registers itself in its constructor; only
                // IllegalStateException from it is caught here.
                new MacApplicationListener();
            }
            catch( IllegalStateException e )
            {
                BaseUtils.debug( "The Old handler crashed as well." );
            }

        }
    }

    /**
     * Enables FullScreen mode on Mac OS X.
     */
    public static void enableFullScreen( Window window )
    {
        // Returns at once on other systems, so no class lookup is attempted there.
        if( !OS.isMac() )
        {
            return;
        }
        try
        {
            Class<?> aClass = Class.forName( "com.apple.eawt.FullScreenUtilities" );
            // setWindowCanFullScreen is called as a static method, so the Class object passed as
            // receiver is ignored; true marks the window as able to enter full screen.
            aClass.getMethod( "setWindowCanFullScreen", Window.class, boolean.class ).invoke( aClass, window, true );
        }
        catch( ClassNotFoundException | NoSuchMethodException e )
        {
            // class or method not available, nothing to do
        }
        catch( Throwable e )
        {
            // A missing class or method is ignored silently, while any other failure, such as an
            // exception thrown inside the invoked method, is only logged.
            BaseUtils.debug( e );
        }
    }
}
