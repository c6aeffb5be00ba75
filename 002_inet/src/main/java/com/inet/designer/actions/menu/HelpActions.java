/*
 * Defines the Help menu: opening the help topic, the tutorial, the welcome frame and the about
 * dialog, each as a static anonymous NamedAction whose actionPerformed does the work inline.
 * getActions returns them in menu order with a separator before the about entry.
 */
package com.inet.designer.actions.menu;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.actions.DesignerAction;
import com.inet.designer.dialog.AboutDialog;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.welcome.LinkHandler;
import com.inet.editor.BaseEditor;
import com.inet.help.swing.HelpManager;
import com.inet.html.utils.Logger;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.event.HyperlinkListener;

/**
 * Contains all actions that have been assigned to an item for the main "Help" menu.
 */
public class HelpActions extends DesignerAction
{
    /**
     * The help text
     */
    public static final String HELP_TEXT = Messages.getMsg( "HelpActions.Help" );

    /**
     * The about text
     */
    public static final String ABOUT_TEXT = Messages.getMsg( "HelpActions.About" );

    /**
     * The welcome menu text
     */
    public static final String WELCOME_TEXT = Messages.getMsg( "HelpActions.Welcome" );

    /**
     * The help icon.
     */
    public static final Icon HELP_ICON = DesignerIcons.getIcon( "help_16.png" );

    /**
     * The action that is used to start the help page.
     */
    public static final DesignerAction.NamedAction HELP_ACTION = new DesignerAction.NamedAction( HELP_TEXT, HELP_ICON,
                                                                                                 HELP_TEXT,
                                                                                                 KeyStroke.getKeyStroke( "F1" ) )
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            DesignerApp.setActiveTool( null );

            DesignerFrame designer = DesignerFrame.instance;
            // Help is shown only while the designer frame exists; the topic id
            // 'designer-gettingstarted' goes to HelpManager with the root window as parent.
            if( designer != null )
            {
                designer.getModel().getActiveEditor();
                HelpManager.showHelp( "designer-gettingstarted", DesignerApp.getRootWindow() );
            }
        }
    };

    /**
     * The action that is used to call the about dialog.
     */
    public static final DesignerAction.NamedAction ABOUT_ACTION = new DesignerAction.NamedAction( ABOUT_TEXT,
                                                                                                  DesignerIcons.getIcon( "info_16.png" ),
                                                                                                  ABOUT_TEXT )
    {
        @Override
        public void actionPerformed( ActionEvent ae )
        {
            //Get the dialog and display it
            DesignerApp.setActiveTool( null );
            // The dialog comes from AboutDialog.getInstance with the main frame; it is made fixed
            // size and modal, sized to its content and centred on its parent, so setVisible blocks
            // until the user closes it.
            JDialog aboutDlg = AboutDialog.getInstance( DesignerFrame.instance );
            aboutDlg.setResizable( false );
            aboutDlg.setModal( true );
            aboutDlg.pack();
            aboutDlg.setLocationRelativeTo( aboutDlg.getParent() );
            aboutDlg.setVisible( true );
        }
    };

    /**
     * The action that is used to call the welcome frame.
     */
    public static final DesignerAction.NamedAction WELCOME_ACTION = new DesignerAction.NamedAction( WELCOME_TEXT,
                                                                                                    DesignerIcons.getIcon( "cc_16.png" ),
                                                                                                    WELCOME_TEXT )
    {
        @Override
        public void actionPerformed( ActionEvent ae )
        {
            // Shows the welcome frame directly; unlike the other Help actions, this one does not
            // reset the active tool first.
            DesignerFrame.instance.showWelcomeFrame();
        }
    };

    /**
     * The action that is used to start the tutorial.
     */
    public static final Action TUTORIAL_ACTION = new DesignerAction.NamedAction( Messages.getMsg( "HelpActions.Open_Tutorial" ),
                                                                                 DesignerIcons.getIcon( "tutorials_16.png" ) )
    {
        @Override
        public void actionPerformed( ActionEvent ae )
        {
            Logger.setLogLevel( 1 );
            final BaseEditor editor = new BaseEditor( false );
            editor.setTextShowMode();
            // Removes every hyperlink listener the editor installed and adds a LinkHandler
            // instead, so link clicks in this editor go to the designer's handler.
            HyperlinkListener[] hl = editor.getEditor().getHyperlinkListeners();

            for( int spc = 0; spc < hl.length; spc++ )
            {
                editor.getEditor().removeHyperlinkListener( hl[spc] );
            }
            editor.getEditor().addHyperlinkListener( new LinkHandler() );

            // start the tutorial through the designer URL handler
            try
            {
                // Building a URL with the designer scheme needs a registered URL stream handler
                // for that scheme; without one the constructor throws MalformedURLException, which
                // is logged. openConnection hands the URL to that handler, and an IOException from
                // it is logged as well.
                URL url = new URL( "designer://startTutorial" );
                url.openConnection();
            }
            catch( MalformedURLException e1 )
            {
                DesignerLog.logError( e1 );
            }
            catch( IOException e1 )
            {
                DesignerLog.logError( e1 );
            }
        }
    };

    @Override
    public Action[] getActions()
    {
        // Help menu order: help, tutorial, welcome, a separator, then about.
        return new Action[]{HELP_ACTION, TUTORIAL_ACTION, WELCOME_ACTION, SEPARATOR, ABOUT_ACTION};
    }
}
