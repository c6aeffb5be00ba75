/*
 * Prepares the designer for macOS at startup and does nothing on other systems. It may move
 * user.dir next to the jar, sets Apple look-and-feel system properties and registers
 * java.awt.Desktop handlers. Open-URI and open-file events become OpenUriTask runs queued on the
 * Swing event thread, quit requests go through FileActions.exitApplication, and About fires the
 * help about action. If registration throws, MacApplicationListener is tried instead, while
 * enableFullScreen here is empty.
 */
package com.inet.designer.osx;

import com.inet.designer.DesignerApp;
import com.inet.designer.InsertItem;
import com.inet.designer.actions.menu.FileActions;
import com.inet.designer.actions.menu.HelpActions;
import com.inet.designer.util.DesignerLog;
import com.inet.lib.core.OS;
import com.inet.lib.util.IOFunctions;
import com.inet.report.BaseUtils;

import java.awt.Desktop;
import java.awt.Window;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;
import java.awt.desktop.OpenURIEvent;
import java.awt.desktop.OpenURIHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Utility methods for OSX handling.
 */
public class DesktopHandlers
{
    /**
     * Setup handlers for OSX.
     */
    public static void init()
    {
        if( !OS.isMac() )
        {
            return;
        }
        try
        {
            // The code source location is the jar or class folder this class was loaded from; any
            // failure resolving it, including an I/O error from getCanonicalPath, is only logged
            // and setup continues.
            File location = IOFunctions.getFile( DesktopHandlers.class.getProtectionDomain().getCodeSource().getLocation() );
            BaseUtils.debug( "Jar is at: " + location.getCanonicalPath() );
            // Only a jar with exactly this file name, compared ignoring case, gets user.dir moved
            // to its parent folder.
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

        // getDesktop sits outside the try block, so only failures while setting the handlers below
        // lead to the legacy fallback.
        Desktop application = Desktop.getDesktop();
        BaseUtils.debug( "Registering OSX Handler" );
        try
        {

            application.setOpenURIHandler( new OpenURIHandler()
            {
                @Override
                public void openURI( OpenURIEvent arg0 )
                {
                    DesignerLog.logInfo( "Opening an URI on osx: " + arg0.getURI().toString() );
                    // The handler only logs and queues a task before returning; the task itself
                    // waits until the main frame is visible.
                    SwingUtilities.invokeLater( new OpenUriTask( arg0.getURI() ) );
                }
            } );

            application.setOpenFileHandler( new OpenFilesHandler()
            {
                @Override
                public void openFiles( OpenFilesEvent arg0 )
                {
                    DesignerLog.logInfo( "Opening a bunch of files on osx." );
                    // Each file becomes its own file: URI and its own queued task, so files take
                    // the same path as opened URIs, one after another.
                    for( File f : arg0.getFiles() )
                    {
                        SwingUtilities.invokeLater( new OpenUriTask( f.toURI() ) );
                    }
                }
            } );

            application.setQuitHandler( new QuitHandler()
            {
                @Override
                public void handleQuitRequestWith( QuitEvent arg0, QuitResponse arg1 )
                {
                    // The active insert tool is cleared before the exit check, even when the quit
                    // is then cancelled.
                    DesignerApp.setActiveTool( (InsertItem)null );
                    // The quit is performed only if FileActions.exitApplication() allows it; otherwise the
                    // quit is cancelled.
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
                @Override
                public void handleAbout( AboutEvent arg0 )
                {
                    HelpActions.ABOUT_ACTION.actionPerformed( null );
                }
            } );

        }
        catch( Throwable t )
        {
            // fall back to the legacy application listener
            BaseUtils.debug( "The new handler did not work. Let's try the old one" );
            // Any Throwable from the registration above lands here; constructing
            // MacApplicationListener registers it with the Apple Application object.
            try
            {
                new MacApplicationListener();
            }
            catch( IllegalStateException e )
            {
                // Only IllegalStateException is caught, so other exceptions from the legacy
                // listener propagate out of init.
                BaseUtils.debug( "The Old handler crashed as well." );
            }

        }
    }

    /**
     * Enables FullScreen mode on Mac OS X.
     */
    public static void enableFullScreen( Window window )
    {
        // nothing to do
    }
}
