/*
 * Serves URLs with the hosts findTutorial and startTutorial; opening such a URL shows a tutorial
 * as a side effect instead of loading content. The lookup runs inside
 * AccessController.doPrivileged. findTutorial resolves its query against the tutorial registry and
 * passes on a startTutorial URL built from the match. startTutorial with a query runs that query
 * as a step-by-step tutorial in a new text pane. Without a query it opens a selector listing all
 * unique registered tutorials by file name. Every handled URL gets an empty connection that loads
 * nothing; any other host gets null.
 */
package com.inet.designer.welcome.designer;

import com.inet.annotations.InternalApi;
import com.inet.designer.DesignerMessages;
import com.inet.designer.DesignerUtils;
import com.inet.designer.welcome.TutorialRef;
import com.inet.designer.welcome.TutorialRegistry;
import com.inet.designer.welcome.WelcomeLinkHandler;
import com.inet.designer.welcome.WelcomePage;
import com.inet.editor.BaseEditor;

import de.anormalmedia.sbstutorial.SBSTutorial;
import de.anormalmedia.sbstutorial.gui.selector.TutorialSelector;
import de.anormalmedia.sbstutorial.store.StringStore;

import java.awt.Window;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.LinkedHashMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.event.HyperlinkListener;

@InternalApi
public class Handler extends URLStreamHandler {

    /**
     * A placeholder connection; connect does nothing, so reading from it yields no content.
     */
    private class TutorialConnection extends URLConnection {

        protected TutorialConnection( URL url ) {
            super( url );
        }

        @Override
        public void connect() throws IOException {
            // no Content for Webcontent-Search
        }
    }

    @Override
    protected URLConnection openConnection( final URL u ) throws IOException {
        //noinspection unchecked
        return (URLConnection)AccessController.doPrivileged(new PrivilegedAction() {
            public URLConnection resolve () {
                // For findTutorial the query is the search key; nothing is shown when the registry
                // or a matching entry is missing, and a malformed built URL is ignored.
                if (u.getHost().equals("findTutorial")) {
                    TutorialRegistry registry = WelcomePage.getTutorials();

                    if (registry != null) {
                        TutorialRef entry = registry.findTutorial(u.getQuery());

                        if (entry != null) {
                            try {
                                showTutorial( new URL("designer://startTutorial?" + entry.getUrl()));
                            } catch (MalformedURLException ex) {
                            }
                        }
                    }
                    return new TutorialConnection(u);
                } else if (u.getHost().equals("startTutorial")) {
                    showTutorial(u);
                    return new TutorialConnection(u);
                }
                // Hosts other than the two tutorial commands get no connection.
                return null;
            }

            @Override
            public Object run() {
                return resolve();
            }
        });
    }

    private void showTutorial(URL u) {
        Window parent = DesignerUtils.getRootWindow();

        // A non-empty query is the tutorial data itself; an empty or missing query opens the
        // selector instead.
        if (u.getQuery() != null && u.getQuery().length() > 0) {
            try {
                String query = u.getQuery();
                if (query != null && query.startsWith("?")) {
                    query = query.substring(1);
                }


                BaseEditor editor = new BaseEditor( false );
                editor.setTextShowMode();

                HyperlinkListener[] listeners = editor.getEditor().getHyperlinkListeners();

                // remove the internal hyperlink handling to enable custom handling
                for (int i=0; i<listeners.length; ++i) {
                    editor.getEditor().removeHyperlinkListener(listeners[i]);
                }

                editor.getEditor().addHyperlinkListener( new WelcomeLinkHandler() );
                // Any open tutorial selector is closed before a tutorial starts.
                TutorialSelector.closeAllSelectors();

                SBSTutorial tutorial = new SBSTutorial();
                // The query string becomes the tutorial's data store, and the tutorial renders
                // into the editor's pane, which uses the welcome link handler.
                tutorial.setStore( new StringStore( query ));
                tutorial.setParentWindow( parent );
                tutorial.setSuppressIntro( false );
                tutorial.setTextpane( editor.getEditor() );
                tutorial.start();

            } catch (Exception e) {
                // Any failure while building or starting the tutorial is shown to the user in an
                // error message.
                DesignerMessages.showError( e );
            }
        } else {
            BaseEditor editor = new BaseEditor( false );
            editor.setTextShowMode();

            HyperlinkListener[] listeners = editor.getEditor().getHyperlinkListeners();

            // remove the internal hyperlink handling to enable custom handling
            for (int i=0; i<listeners.length; ++i) {
                editor.getEditor().removeHyperlinkListener(listeners[i]);
            }

            // add custom handling
            editor.getEditor().addHyperlinkListener( new WelcomeLinkHandler() );

            // Maps the last path segment of each tutorial URL to the URL, e.g.
            // ".../guides/intro.rcp" gives "intro.rcp". The LinkedHashMap keeps registry order,
            // and a repeated file name replaces the earlier URL.
            LinkedHashMap sb = new LinkedHashMap();
            TutorialRegistry registry = WelcomePage.getTutorials();

            if (registry != null) {
                for (URL entry : registry.getUniqueTutorials()) {
                    String fileName = entry.getPath();
                    int pos = fileName.lastIndexOf('/');
                    if (pos != -1) {
                        fileName = fileName.substring(pos + 1);
                    }

                    sb.put(fileName, entry);
                }
            }

            // The selector is attached to the root window if it is a dialog or frame; otherwise it
            // gets no owner.
            if (parent instanceof JDialog) {
                new TutorialSelector((JDialog) parent, "tutorials", editor.getEditor(), sb);
            } else if (parent instanceof JFrame) {
                new TutorialSelector((JFrame) parent, "tutorials", editor.getEditor(), sb);
            } else {
                new TutorialSelector((JFrame) null, "tutorials", editor.getEditor(), sb);
            }
        }
    }

}
