/*
 * Displays one help page as HTML in an editor and routes link clicks back to the owning HelpView.
 * loadHtml gives the editor a base URL whose custom stream handler serves each connection opened
 * through it from the help plugin's resources. It also registers a load listener that, once the
 * text is in, scrolls to an optional highlight and closes a progress monitor. That monitor is only
 * created for content longer than 60000 characters and is shared by the load call, its ticking
 * timer and the load listener, which test it for null. When the runIDE system property is true, a
 * read-only field above the editor shows the path of the last resource opened.
 */
package com.inet.help.swing;

import com.inet.editor.BaseEditor;
import com.inet.editor.handler.HyperlinkHandler;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpAdminBackdoor;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.annotation.Nullable;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;

/**
 * Shows the content of a help page.
 */
public class HelpContentPanel extends JPanel implements HyperlinkListener {

    /**
     * Receives every activated hyperlink, both from the editor's custom handler and from
     * hyperlinkUpdate.
     */
    private HelpView helpView;

    private BaseEditor editor;

    /**
     * Base URL with the custom dhelp scheme; it stays null if building it fails, and it is applied
     * to the editor again at every loadHtml.
     */
    private URL baseUrl;

    /**
     * The listener registered by the latest loadHtml call, kept so the next call can unregister it
     * before adding its own.
     */
    private BaseEditor.TextLoadListener loadListener;

    /**
     * Non-null only while a large page is loading; the close override below sets it back to null.
     */
    private ProgressMonitor progressMonitor;

    /**
     * Null unless the runIDE property is true; HelpStreamHandler accepts null and then skips the
     * display.
     */
    private JTextField pathField;

    /**
     * Creates a new HelpContentPanel.
     * @param helpView used in handleHyperlink()
     */
    public HelpContentPanel(HelpView helpView) {

        super(new BorderLayout());
        if ("true".equalsIgnoreCase(System.getProperties().getProperty("runIDE"))) {
            // show information about the current location
            pathField = new JTextField("");
            pathField.setEditable(false);
            add(pathField, BorderLayout.NORTH);
        }
        
        try {
            // Passing the handler to the URL constructor lets the non-standard dhelp scheme be
            // accepted and makes connections opened on this URL go through
            // HelpStreamHandler.openConnection.
            baseUrl = new URL("dhelp", "localhost", 564, "/internal", new HelpStreamHandler(pathField));
        } catch (MalformedURLException e1) {
            HelpView.LOG.error(e1);
        }
        this.helpView = helpView;

        editor = new BaseEditor(true, false, false,true);
        // only scroll to the caret while the editor has the focus
        editor.getEditor().setCaret(new DefaultCaret()
        {
            @Override
            protected void adjustVisibility( Rectangle nloc )
            {
                // Without this check, caret moves caused by setting new text could scroll the view
                // to the caret and work against the scroll done by scrollToHighlight.
                if(editor.hasFocus())
                {
                    super.adjustVisibility(nloc);
                }
            }

        });
        editor.setCustomHyperlinkHandler(new HyperlinkHandler(){
            @Override
            public boolean processActivated( HyperlinkEvent e )
            {
                // Returns true only when the view handled the link without throwing; a failure is
                // logged and reported as false.
                try {
                    HelpContentPanel.this.helpView.handleHyperlink(e);
                    return true;
                } catch (Exception e1) {
                    HelpView.LOG.error(e1);
                }
                return false;
            }

            @Override
            public boolean processEntered( HyperlinkEvent e )
            {
                return false;
            }

            @Override
            public boolean processExited( HyperlinkEvent e )
            {
                return false;
            }
        });
        add(editor, BorderLayout.CENTER);
    }

    /**
     * Shows the given html help in this panel.
     *
     * @param htmlContent the help content.
     * @param highlight Implementation of HighlightLocator, the location of this object will be used to scroll to the given location, may be null
     */
    public void loadHtml(String htmlContent, final HighlightLocator highlight) {
        
        editor.setBase(baseUrl);

        // Closing a monitor left over from an earlier, unfinished load also stops its timer and
        // clears the field, through the close override below.
        if (progressMonitor != null) {
            progressMonitor.close();
        }
        if (htmlContent.length() > 60000) {
            // For 120000 characters the timer fires every 12 ms; content just above 60000 gives a
            // 6 ms delay.
            int ticks = htmlContent.length() / 10000; // timer delay grows with the content length
            final Timer scrollTimer = new Timer(ticks, new ActionListener() {
                
                private float progress = 0;

                @Override
                public void actionPerformed(ActionEvent e) {

                    if (progress < 50) {
                        progress += 2;     // linear to 50%
                    } else {               // slowing down above 50%
                        // Progress reaches 50 after 25 ticks; from there each step adds a 25th of
                        // the remaining distance, so 50 becomes 52, then about 53.9, approaching
                        // 100 without reaching it until the load listener sets 95 and closes.
                        progress += (100 - progress) / 25;
                    }
                    progressMonitor.setProgress((int)progress);
                }
            });

            // The close override stops the timer, so it no longer touches the monitor, and clears
            // the field that loadHtml and the load listener test for null.
            progressMonitor = new ProgressMonitor(this, HelpView.MESSAGES.getMsg(helpView.getLocale(), "HelpActions.Loading"), "", 0, 100) {
                @Override
                public void close() {
                    super.close();
                    scrollTimer.stop();
                    progressMonitor = null;
                }
            };
            // With both delays at 250 ms, the dialog is only considered once a load has been
            // running that long.
            progressMonitor.setMillisToDecideToPopup(250);
            progressMonitor.setMillisToPopup(250);
            scrollTimer.start();
        }

        if (loadListener != null) {
            // keep only the latest listener registered
            editor.removeTextLoadListener(loadListener);
        }
        // Captures this call's highlight, so scrolling targets the page just loaded; the listener
        // is added before setText so it is in place when loading finishes.
        loadListener = new BaseEditor.TextLoadListener() {
            @Override
            public void notifyTextLoaded(Document arg0) {

                if (highlight != null) {
                    // scroll to anchor
                    scrollToHighlight(highlight);
                }
                // The monitor exists only for content over 60000 characters, so shorter pages skip
                // this.
                if (progressMonitor != null) {
                    progressMonitor.setProgress(95);
                    progressMonitor.close();
                }
            }
            
        };
        editor.addTextLoadListener(loadListener);

        // set new text
        editor.setText(htmlContent, true);
    }

    /**
     * Return help content specific InputStream
     */
    public static class HelpStreamHandler extends URLStreamHandler {
        
        /**
         * Null when no location display is wanted.
         */
        private JTextField pathField;

        /**
         * create new instance
         */
        public HelpStreamHandler() {
            super();
        }

        /**
         * create new instance
         * @param pathField Textfield that is used for display the current location
         */
        public HelpStreamHandler(@Nullable JTextField pathField) {
            this();
            this.pathField = pathField;
        }

        /* (non-Javadoc)
         * @see java.net.URLStreamHandler#openConnection(java.net.URL)
         */
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            
            // Only the URL path is used for the lookup; scheme, host and port play no part.
            String path = u.getPath();
            if (pathField != null) {
                pathField.setText(path);
            }
            // Each connection is resolved anew through the plugin manager's single
            // HelpAdminBackdoor instance; a missing resource becomes an IOException naming the
            // path.
            URL resource = ServerPluginManager.getInstance().getSingleInstance(HelpAdminBackdoor.class).getResource(path);
            if (resource == null) {
                throw new IOException("Cannot find resource: " + path);
            }
            return resource.openConnection();
        }
        
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {

        // Only activation is forwarded; exceptions from the view are logged and not rethrown to
        // the caller.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                helpView.handleHyperlink(e);
            } catch (Exception ex) {
                HelpView.LOG.error(ex);
            }
        }
    }

    /**
     * Scroll to the location of the given HighlightLocator.
     * 
     * @param locator locator for the current document
     */
    public void scrollToHighlight( HighlightLocator locator )
    {
        final JTextPane editorPane = editor.getEditor();
        // Requires the editor to hold an HTMLDocument, which the cast enforces.
        final HTMLDocument document = (HTMLDocument)editorPane.getDocument();
        final Rectangle coords = locator.locate( document, editorPane, this);
        if( coords != null )
        {
            // The scroll is deferred so it runs after events already queued; a null rectangle from
            // the locator means nothing is scrolled.
            SwingUtilities.invokeLater( new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        editorPane.scrollRectToVisible( coords );
                    }
                } );
        }
    }
}
