package com.inet.designer.osx;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;
import com.inet.designer.DesignerApp;
import com.inet.designer.InsertItem;
import com.inet.designer.actions.menu.FileActions;
import com.inet.designer.actions.menu.HelpActions;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Legacy application listener for OSX.
 */
public class MacApplicationListener implements ApplicationListener
{

    /**
     * Registers this listener at the application.
     */
    public MacApplicationListener()
    {
        // Used only as a fallback when the newer handler API is not available; registering may
        // throw IllegalStateException, which MacAppHandlers catches.
        Application application = new Application();
        application.addApplicationListener( this );
    }

    /**
     * {@inheritDoc}
     */
    public void handleAbout( ApplicationEvent ev )
    {
        // The about action ignores its event, so null is passed; marking the event handled
        // suppresses the default about box.
        HelpActions.ABOUT_ACTION.actionPerformed( null );
        ev.setHandled( true );
    }

    /**
     * {@inheritDoc}
     */
    public void handleOpenApplication( ApplicationEvent e )
    {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    public void handleOpenFile( ApplicationEvent e )
    {
        File file = new File( e.getFilename() );

        // Opening is deferred to the EDT; OpenUriTask keeps requeueing itself until the main frame
        // is visible.
        SwingUtilities.invokeLater( new OpenUriTask( file.toURI() ) );
    }

    /**
     * {@inheritDoc}
     */
    public void handlePreferences( ApplicationEvent e )
    {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    public void handlePrintFile( ApplicationEvent e )
    {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    public void handleQuit( ApplicationEvent ev )
    {
        // The active tool is reset before exiting; the event is marked handled only when
        // FileActions.exitApplication() agrees, so quitting can be vetoed.
        DesignerApp.setActiveTool( (InsertItem)null );
        if( FileActions.exitApplication() )
        {
            ev.setHandled( true );
        }
    }

    /**
     * {@inheritDoc}
     */
    public void handleReOpenApplication( ApplicationEvent e )
    {
        // nothing to do
    }

}
