/*
 * Acts on hyperlinks of the welcome page. On activation the protocol picks the action: "designer"
 * URLs run designer commands chosen by the host, "file" URLs open a local file through the
 * desktop, and http(s) URLs are shown in the internal viewer. Other protocols are ignored.
 * Hovering sets a tooltip from the link description, and leaving the link clears it. fileFromQuery
 * turns the query of a designer URL into a File, and openFile tries the desktop method before an
 * older fallback.
 */
package com.inet.designer.welcome;

import com.inet.designer.Designer;
import com.inet.designer.DesignerUtils;
import com.inet.designer.ToolCursor;
import com.inet.designer.actions.menu.FileMenu;
import com.inet.designer.actions.menu.NewDocumentAction;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.UrlUtils;
import com.inet.editor.InetTextPane;
import com.inet.help.swing.HelpManager;
import com.inet.logging.LogManager;
import com.inet.viewer.SwingViewerContext;
import com.inet.viewer.ViewerUtils;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkEvent.EventType;
import javax.swing.event.HyperlinkListener;

/**
 * Navigation between designer commands and the actions we provide
 * for hyperlinks.
 */
public class WelcomeLinkHandler implements HyperlinkListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only activation triggers an action; other protocols, such as "mailto", fall through with
        // no effect.
        if (e.getEventType() == EventType.ACTIVATED) {
            URL url = e.getURL();
            if (url.getProtocol().equals("designer")) {
                handleDesignerUrl(url);
            } else if (url.getProtocol().equals("file")) {
                openLocalFile(url);
            } else if (url.getProtocol().startsWith("http")) {
                openInViewer(url);
            } 
        } else if (e.getEventType() == EventType.ENTERED) {
            String description = e.getDescription();
            // "@notooltip" is the description given to links that must not show a tooltip.
            if (!description.equals("@notooltip")) {
                // A leading slash is dropped, so "/docs/a.rpt" shows as "docs/a.rpt"; the "<html>"
                // wrapper makes Swing render the text as HTML.
                if ((description.length() > 0) && description.startsWith("/")) {
                    description = description.substring(1);
                }
                ((InetTextPane)e.getSource()).setToolTipText("<html>" + description + "</html>");
            }
        } else if (e.getEventType() == EventType.EXITED) {
            ((InetTextPane)e.getSource()).setToolTipText(null);
        }
    }

    private void openLocalFile(URL url) {
        File file;
        try {
            // toURI fails for URLs holding characters that are illegal in a URI, such as unescaped
            // spaces; the raw path is then used instead.
            file = new File(url.toURI());
        } catch (URISyntaxException e) {
            file = new File(url.getPath());
        }
        openFile(file);
    }

    /**
     * Opens a website in the internal viewer.
     * 
     * @param url
     *            target
     */
    private void openInViewer(URL url) {
        SwingViewerContext context = new SwingViewerContext(Designer.mainFrame);

        try {
            // The external form keeps the full URL, including query and fragment; a malformed URL
            // is only logged at debug level.
            context.showUrl(url.toExternalForm(), new Properties());
        } catch (MalformedURLException mue) {
            LogManager.getApplicationLogger().debug("Cant open the given url:" + mue.getMessage());
        }
    }

    /**
     * Converts the query of the url to a local file.
     * 
     * @param url
     *            url of a local file
     * @return file
     */
    private File fileFromQuery(URL url) {
        String qry = url.getQuery();
        String ref = url.getRef();
        if (ref != null && !ref.isEmpty()) {
            qry += "#" + ref;
        }
        // Tests the original query, so a URL without a query returns null even when it has a
        // fragment.
        if (url.getQuery() != null && url.getQuery().length() > 0) {
            if (qry != null) {
                if (qry.startsWith("?")) {
                    qry = qry.substring(1);
                }
                // Forces a leading slash, so "C:/x" becomes "/C:/x" and "file:/C:/x" is an
                // absolute file URL.
                if (!qry.startsWith("/")) {
                    qry = "/" + qry;
                }
            }
            try {
                // toURI plus new File decodes percent escapes, so "%20" becomes a space; if this
                // fails, the query is URL-decoded directly.
                return new File(new URL("file:" + qry).toURI());
            } catch (Exception ex) {
                // fall back on original mode
                return new File(UrlUtils.urlDecode(qry));
            }
        }
        return null;
    }

    /**
     * Handle of custom link types. At the moment only open actions are
     * supported.
     * 
     * @param url
     *            url, with scheme designer://
     */
    private void handleDesignerUrl(URL url) {
        if (url.getHost().equals("openEmptyDocument")) {
            NewDocumentAction.newDocumentAction.actionPerformed(null);
        } else if (url.getHost().equals("openReportWizard")) {
            FileMenu.newReportAction.actionPerformed(null);
        } else if (url.getHost().equals("openReportChooser")) {
            File file = fileFromQuery(url);

            DesignerUtils.setSelectedTool((ToolCursor) null);
            FileMenu.openReports(file);
        } else if (url.getHost().equals("designerHelp")) {
            String id = url.getQuery();
            if (id == null || id.isEmpty()) {
                // With no query, the help opens on the id "CC".
                id = "CC";
            }
            HelpManager.showHelp(id, DesignerUtils.getRootWindow());
        } else if (url.getHost().equals("openFileChooser")) {
            JFileChooser fileChooser = new JFileChooser();
            Window window = DesignerUtils.getRootWindow();
            // fileFromQuery returns null when there is no query, and JFileChooser then starts in
            // the user's default directory.
            fileChooser.setCurrentDirectory(fileFromQuery(url));
            if (fileChooser.showOpenDialog(window) == JFileChooser.APPROVE_OPTION) {
                openFile(fileChooser.getSelectedFile());
            }
        } else if (url.getHost().equals("openFile")) {
            URL targetUrl;
            String query = url.getQuery();
            if (url.getRef() != null && url.getRef().length() > 0) {
                query += "%23" + url.getRef();
            }
            try {
                targetUrl = new URL(query);
                // is double encoded, so we have to decode one more time
                if ("http".equalsIgnoreCase(targetUrl.getProtocol()) || "https".equalsIgnoreCase(targetUrl.getProtocol())) {
                    targetUrl = new URL(UrlUtils.decodeUrl(targetUrl));
                }

                DesignerUtils.openUrl(targetUrl);
            } catch (MalformedURLException e) {
                DesignerLog.error(e);
            }
        } else {
            try {
                // Any other host only has a connection opened on it, and an IOException is
                // ignored.
                url.openConnection();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * Opens a non designer type external file.
     * 
     * @param file
     *            the file name
     */
    public void openFile(File file) {
        try {
            // When the desktop method reports success, nothing else is done; a false result or any
            // Throwable leads to the older method, and a failure there is swallowed too.
            if (ViewerUtils.useDesktopMethod("open", file)) {
                return;
            }
        } catch (Throwable t) {
            // ignore and use fallback
        }
        try {
            ViewerUtils.showDocumentOldMethod(file);
        } catch (Throwable t) {
            // no way to show the document
        }
    }
}
