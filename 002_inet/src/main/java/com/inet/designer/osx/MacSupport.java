/*
 * Prepares the designer process for macOS; on any other operating system init returns at once. On
 * a Mac it may move user.dir to the jar's folder, sets look-and-feel system properties and
 * registers java.awt.desktop handlers for open-URI, open-files, quit and about. The two open
 * handlers never open anything themselves: each wraps a URI in an OpenUriTask and posts it to the
 * Swing event thread, where the task waits for the main frame. The quit handler lets
 * FileActions.exitApplication decide whether the process may end, and the about handler reuses the
 * help menu's about action.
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
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * All code that is needed for support of designer on os x.
 *
 */
public class MacSupport {

    /**
     * Set the OS X specific system properties and register the desktop handlers. 
     */
    public static void init() {

        if( !OS.isMac() ) {
            return;
        }

        try {
            // The code source location is the jar or class directory this class was loaded from,
            // and IOFunctions.getFile turns that URL into a File.
            File codeLocation = IOFunctions.getFile( MacSupport.class.getProtectionDomain().getCodeSource().getLocation() );
            BaseUtils.debug( "Jar is at: " + codeLocation.getCanonicalPath() );
            // The name is compared ignoring case, and only this one jar name moves user.dir to the
            // jar's parent directory, so relative paths then resolve beside the jar; any other
            // name just logs.
            if( codeLocation.getName().equalsIgnoreCase( "clearreportsfree.jar" ) ) {
                System.setProperty( "user.dir", codeLocation.getParentFile().getCanonicalPath() );
            } else {
                BaseUtils.debug( "Setting of new user.dir for OSX Application seems not to be needed." );
            }

        } catch( Exception ex ) {
            // A missing code source or an IOException from getCanonicalPath is only logged, and
            // the system properties and handlers below are still set.
            BaseUtils.debug( ex );
        }

        // Puts the menu bar in the macOS screen menu bar instead of inside each window; these
        // properties only help if they are set before Swing reads them.
        System.setProperty( "apple.laf.useScreenMenuBar", "true" );
        System.setProperty( "apple.awt.application.name", "i-net Designer" );
        System.setProperty( "com.apple.mrj.application.apple.menu.about.name", "i-net Designer" ); //MRJAboutHandler
        System.setProperty( "com.apple.mrj.application.growbox.intrudes", "false" );
        System.setProperty( "com.apple.macos.smallTabs", "true" );
        System.setProperty( "com.apple.mrj.application.live-resize", "true" );

        // getDesktop sits outside the try below, so an exception from it leaves init without
        // registering any handler.
        Desktop desktop = Desktop.getDesktop();
        BaseUtils.debug( "Registering OSX Handler" );
        // A Throwable from any registration, such as an unsupported desktop action, is caught and
        // only logged; handlers registered before the failure stay in place.
        try {
            desktop.setOpenURIHandler( new OpenURIHandler() {

                @Override
                public void openURI( OpenURIEvent arg0 ) {
                    DesignerLog.logDebug( "Opening an URI on osx: " + arg0.getURI().toString() );
                    // The task is deferred to the event thread, so this handler returns at once
                    // even if the designer frame is not yet shown.
                    SwingUtilities.invokeLater( new OpenUriTask( arg0.getURI() ) );
                }

            } );

            desktop.setOpenFileHandler( new OpenFilesHandler() {

                @Override
                public void openFiles( OpenFilesEvent arg0 ) {
                    DesignerLog.logDebug( "Opening a bunch of files on osx." );
                    List<File> files = arg0.getFiles();
                    for( File file : files ) {
                        // Each file becomes its own task with a file: URI, so several files open
                        // one after another in the order the event lists them.
                        SwingUtilities.invokeLater( new OpenUriTask( file.toURI() ) );
                    }
                }

            } );

            desktop.setQuitHandler( new QuitHandler() {

                @Override
                public void handleQuitRequestWith( QuitEvent arg0, QuitResponse arg1 ) {
                    // The active insert tool is cleared first. performQuit is called only when
                    // exitApplication returns true; otherwise the quit is cancelled.
                    DesignerApp.setActiveTool( (InsertItem)null );
                    if( FileActions.exitApplication() ) {
                        arg1.performQuit();
                    } else {
                        arg1.cancelQuit();
                    }
                }

            } );

            desktop.setAboutHandler( new AboutHandler() {

                @Override
                public void handleAbout( AboutEvent arg0 ) {
                    // The about action is called with a null ActionEvent, exactly as if chosen
                    // from the menu.
                    HelpActions.ABOUT_ACTION.actionPerformed( null );
                }

            } );
        } catch( Throwable t1 ) {
            // Okay, the new handler did not work, so lets try the old one
            BaseUtils.debug( "The new handler did not work. Let's try the old one" );
        }
    }

    /**
     * Do OSX specific things to make the given window look more osx-alike.
     */
    public static void applyWindowTweaks( Window window ) {
    }
}
