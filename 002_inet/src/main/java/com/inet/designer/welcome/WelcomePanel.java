/*
 * Builds the welcome screen: an HTML editor that first shows a loading placeholder and is then
 * filled with the page rendered in the background, plus a bottom checkbox that decides whether the
 * screen appears at startup. The constructor sets up the listeners, and init wires them into the
 * editor and calls reloadContent once. The editor's own hyperlink listeners are replaced by a
 * LinkHandler. PasteAndActionHandler stores each checkbox toggle as a user preference and opens
 * any file pasted into the editor as a report. reloadContent can be called again later to
 * re-render the page.
 */
package com.inet.designer.welcome;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.Startup;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerPrefs;
import com.inet.editor.BaseEditor;
import com.inet.html.handler.PasteFileHandler;
import com.inet.html.utils.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;

/**
 * This panel contains the html renderer for the welcome page. <br>
 * It also contains some init code to handle hyperlinks.
 *
 */
public class WelcomePanel extends JPanel
{

    /**
     * Added to the editor after all of its default hyperlink listeners are removed, so link clicks
     * reach only this handler.
     */
    private HyperlinkListener linkListener;

    private BaseEditor editor;

    /**
     * Makes overlapping reloadContent calls render one at a time instead of running
     * WelcomePage.renderHtml concurrently.
     */
    private final Object loadLock = new Object();

    /**
     * A single instance does two jobs: it is the editor's paste handler for files and the action
     * listener of the startup checkbox.
     */
    private PasteAndActionHandler pasteHandler;

    private JCheckBox showAtStartupBox;


    /**
     * Creates a new panel.
     */
    public WelcomePanel()
    {
        linkListener = new LinkHandler();
        pasteHandler = new PasteAndActionHandler();
        init();
    }

    private void init()
    {
        Logger.setLogLevel( 0 );
        editor = new BaseEditor( true );
        setLayout( new BorderLayout() );
        editor.setTextShowMode();
        editor.setCustomPasteHandler( pasteHandler );
        // The loader image uses an absolute class resource URL, so the placeholder displays
        // correctly before any base URL is set.
        editor.setText( "<html><body style=\"background-color:white; height:100%;\"><div style=\"position:absolute; width:100%; height:40px; top:50%; "
            + "margin-top:-20px; text-align:center; font-family:Tahoma, Verdana, Arial;"
            + "font-size:10pt;\"><img src=\""
            + Startup.class.getResource( "image/welcomepageloader.gif" )
            + "\" hspace=\"10\"><span style=\"vertical-align:middle;\">"
            + Messages.getMessage( "Welcome.Loading" ) + "</span></div></body></html>", true );

        // Clears every listener the editor installed itself, so after the next add LinkHandler is
        // the only hyperlink listener.
        HyperlinkListener[] listeners = editor.getEditor().getHyperlinkListeners();
        for( int i = 0; i < listeners.length; i++ )
        {
            editor.getEditor().removeHyperlinkListener( listeners[i] );
        }

        editor.getEditor().addHyperlinkListener( linkListener );

        add( editor, BorderLayout.CENTER );
        // The base is set before reloadContent, so relative links and images in the rendered page
        // resolve against the location of index.html.
        editor.setBase( WelcomePanel.class.getResource( "index.html" ) );
        reloadContent();
        editor.getEditor().setMargin( new Insets( 0, 0, 0, 0 ) );

        editor.setTextSelectionEnabled( false );

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout( new BoxLayout( bottomPanel, BoxLayout.X_AXIS ) );
        showAtStartupBox = new JCheckBox( Messages.getMessage( "Welcome.ShowAtStartUp" ) );
        // When the preference has never been stored, this defaults to true, so the page shows at
        // startup.
        showAtStartupBox.setSelected( DesignerPrefs.getUserBoolean( "prefs", "welcome_show", true ) );
        showAtStartupBox.addActionListener( pasteHandler );
        bottomPanel.add( Box.createRigidArea( new Dimension( 10, 0 ) ) );
        bottomPanel.add( showAtStartupBox );
        bottomPanel.add( Box.createRigidArea( new Dimension( 10, 0 ) ) );
        add( bottomPanel, BorderLayout.SOUTH );
    }

    /**
     * Reloads the defined content.
     */
    public void reloadContent()
    {
        // Rendering runs off the event thread, and the loading placeholder stays visible until
        // done replaces it.
        new SwingWorker<String, Object>()
        {

            protected String loadContent() throws Exception
            {
                synchronized( loadLock )
                {
                    return WelcomePage.renderHtml();
                }
            }

            // SwingWorker runs done on the event dispatch thread, so the editor is updated there.
            // If rendering was interrupted or threw, the error is logged, htmlCode stays null, and
            // the placeholder remains.
            protected void done()
            {
                String htmlCode = null;
                try
                {
                    htmlCode = get();
                }
                catch( InterruptedException e )
                {
                    DesignerLog.logError( e );
                }
                catch( ExecutionException e )
                {
                    DesignerLog.logError( e );
                }

                if( htmlCode != null )
                {
                    editor.setText( htmlCode, true );
                }
            }

            @Override
            protected String doInBackground() throws Exception
            {
                return loadContent();
            }

        }.execute();
    }

    /**
     * Internal class to handle events.
     */
    class PasteAndActionHandler implements PasteFileHandler, ActionListener
    {

        @Override
        public void actionPerformed( ActionEvent e )
        {
            // Only events from the startup checkbox are acted on, and each one writes the
            // checkbox's current state.
            if( e.getSource() == showAtStartupBox )
            {
                DesignerPrefs.putUserBoolean( "prefs", "welcome_show", showAtStartupBox.isSelected() );
            }
        }

        @Override
        public boolean handlePaste( File file, Document destination )
        {
            // The file opens as a report in the background with the main frame as owner. The
            // destination document is left untouched, and true is returned.
            DesignerApp.openReportInBackground( DesignerFrame.instance, file );
            return true;
        }

    }
}
