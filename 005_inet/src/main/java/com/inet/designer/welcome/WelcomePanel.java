/*
 * Shows the designer's start page: an HTML view whose welcome content is built off the Swing
 * thread, with two check boxes below it that store the start-up and update preferences. While the
 * content is being generated, a loading page is shown. If the update preference is on, a second
 * background task downloads fresh welcome data, then regenerates the page. Both tasks may call the
 * page generator at the same time, so they share one lock. The inner handler writes check box
 * changes to the preferences and turns pasted files into opened reports.
 */
package com.inet.designer.welcome;

import com.inet.designer.Designer;
import com.inet.designer.DesignerUtils;
import com.inet.designer.Startup;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.util.DesignerConfig;
import com.inet.designer.util.DesignerLog;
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
 * The panel with the start content of the designer. It is a simple {@link BaseEditor} that enhanced with some actionlisteners.
 */
public class WelcomePanel extends JPanel {

    /**
     * Serializes welcome HTML generation between the initial load and the reload that follows an
     * update download, because both run on separate worker threads.
     */
    private final Object loadLock = new Object();

    private BaseEditor editor;

    /**
     * Replaces the editor's own link handling; it is installed after every existing listener has
     * been removed.
     */
    private HyperlinkListener hyperlinkListener = new WelcomeLinkHandler() ;
    /**
     * Serves as both the check box listener and the editor's paste handler.
     */
    private WelcomePanelHandler handler = new WelcomePanelHandler();

    private JCheckBox showOnStartupBox;
    private JCheckBox allowUpdateBox;

    /**
     * Creates the welcome panel.
     */
    public WelcomePanel() {
        buildLayout();
    }

    /**
     * Builds the editor with the welcome content and the bottom panel with the preference check boxes.
     */
    private void buildLayout() {
        Logger.setLogLevel(0);
        editor = new BaseEditor(true);
        setLayout(new BorderLayout());

        // The loading page is set first, so the panel shows something until the first
        // reloadContent worker finishes and replaces it.
        editor.setTextShowMode();
        editor.setCustomPasteHandler( handler );

        // show a preloader while the content is created
        editor.setText("<html><body style=\"background-color:white; height:100%;\"><div style=\"position:absolute; width:100%; height:40px; top:50%; margin-top:-20px; "
                + "text-align:center; font-family:Tahoma, Verdana, Arial;font-size:10pt;\">"
                + "<img src=\"" + Startup.class.getResource( "image/welcomepageloader.gif" ) + "\" hspace=\"10\">"
                + "<span style=\"vertical-align:middle;\">" + LanguageMessages.getMessage("Welcome.Loading") + "</span></div></body></html>", true);

        // Every hyperlink listener already on the editor is removed, so link clicks reach only the
        // custom handler added below.
        HyperlinkListener[] listeners = editor.getEditor().getHyperlinkListeners();

        // remove the internal hyperlink handling to enable custom handling
        for (int i=0; i<listeners.length; ++i) {
            editor.getEditor().removeHyperlinkListener(listeners[i]);
        }

        // add custom handling
        editor.getEditor().addHyperlinkListener(hyperlinkListener);

        add(editor, BorderLayout.CENTER);

        editor.setBase(WelcomePanel.class.getResource("index.html"));

        // set generated content into editor
        reloadContent();

        editor.getEditor().setMargin(new Insets(0, 0, 0, 0));
        editor.setTextSelectionEnabled(false);

        JPanel bottom = new JPanel();
        bottom.setLayout(new BoxLayout(bottom, BoxLayout.X_AXIS));

        boolean allowUpdate;

        showOnStartupBox = new JCheckBox(LanguageMessages.getMessage("Welcome.ShowAtStartUp"));
        allowUpdateBox = new JCheckBox(LanguageMessages.getMessage("Welcome.AllowUpdate"));

        // Both preferences default to true when they were never stored, so a first start shows the
        // page and checks for updates.
        allowUpdate = DesignerConfig.getBoolean( "prefs", "welcome_update", true);

        showOnStartupBox.setSelected(DesignerConfig.getBoolean( "prefs", "welcome_show", true));
        allowUpdateBox.setSelected(allowUpdate);

        // The update check runs only when the preference is enabled; its own reload comes after
        // the one already started above.
        if( allowUpdate ) {
            checkForUpdate();
        }

        // Listeners are added after the initial setSelected calls, so loading the stored state
        // writes nothing back to the preferences.
        showOnStartupBox.addActionListener( handler );
        allowUpdateBox.addActionListener( handler );

        bottom.add(Box.createRigidArea(new Dimension(10, 0)));
        bottom.add(showOnStartupBox);
        bottom.add(Box.createHorizontalGlue());
        bottom.add(allowUpdateBox);
        bottom.add(Box.createRigidArea(new Dimension(10, 0)));

        add( bottom ,BorderLayout.SOUTH);
    }

    /**
     * Downloads newer welcome data in the background and regenerates the page when the download
     * reports success.
     */
    private void checkForUpdate() {
        // load update, if is older than 7 days load the new data from webserver
        SwingWorker<Boolean, Void> swingWorker = new SwingWorker<Boolean, Void>() {
            protected Boolean fetchUpdate() throws Exception
            {
                return new Boolean (WelcomeXmlLoader.downloadUpdate());
            }

            @Override
            protected void done() {
                // Starts as true, so if get() throws, the failure is logged and the page is still
                // regenerated from whatever data is present.
                boolean doReload = true;
                try {
                    // Unboxes the result of downloadUpdate; false means the local copy was fresh
                    // or nothing was downloaded, so no reload happens.
                    doReload = get();
                } catch (Exception e) {
                    DesignerLog.warning("error during updating the welcomepage");
                }

                if( doReload ) {
                    reloadContent();
                }
            }

            @Override
            protected Boolean doInBackground() throws Exception
            {
                return fetchUpdate();
            }
        };

        swingWorker.execute();
    }

    /**
     * Generates the welcome html inside a background thread and sets it into the editor.
     */
    public void reloadContent() {
        // The HTML is built in doInBackground, then done() runs on the event dispatch thread and
        // puts it into the editor there.
        SwingWorker<String, Void> swingWorker = new SwingWorker<String, Void>() {
            protected String fetchWelcomeHtml() throws Exception
            {
                String html;
                // Holding loadLock stops two concurrent workers from generating the page at the
                // same time.
                synchronized( loadLock ) {
                    html = WelcomePage.getWelcomeHtml();
                }
                return html;
            }

            @Override
            protected void done() {
                String contents = null;
                try {
                    contents = get();
                } catch (InterruptedException e) {
                    DesignerLog.warning(e);
                } catch (ExecutionException e) {
                    DesignerLog.warning(e);
                }


                // When generation failed, contents stays null and the editor keeps the loading
                // page or the previous content.
                if( contents != null )
                {
                    // set content into the editor
                    editor.setText(contents, true);
                }
            }

            @Override
            protected String doInBackground() throws Exception
            {

                return fetchWelcomeHtml();
            }
        };

        swingWorker.execute();
    }

    class WelcomePanelHandler implements PasteFileHandler, ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {

            // Each box is matched by identity to its own preference key, and the key is written
            // immediately on every toggle.
            if( e.getSource() == allowUpdateBox ) {
                DesignerConfig.putBoolean("prefs", "welcome_update", allowUpdateBox.isSelected());
            } else if( e.getSource() == showOnStartupBox ) {
                DesignerConfig.putBoolean("prefs", "welcome_show", showOnStartupBox.isSelected());
            }
        }

        @Override
        public boolean handlePaste( File file, Document doc ) {
            // A file pasted into the welcome view is opened as a report in the background;
            // returning true reports the paste as handled.
            DesignerUtils.openReportInBackground( Designer.instance, file);
            return true;
        }
    }
}
