/*
 * Serves the designer URL scheme by turning a URL open into a UI action that shows a tutorial.
 * openConnection runs inside doPrivileged and looks at the host. For findTutorial, it looks up the
 * query in the tutorial registry and, on a hit, builds a startTutorial URL from the tutorial's
 * location. For startTutorial, it shows the tutorial named by the query. Both return an inert
 * connection, and any other host gives null. showTutorial either runs a single tutorial whose text
 * is read from the query URL, or, without a query, opens a selector listing every registered
 * tutorial.
 */
package com.inet.designer.welcome.designer;

import com.inet.annotations.InternalApi;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerMessages;
import com.inet.designer.welcome.LinkHandler;
import com.inet.designer.welcome.Tutorial;
import com.inet.designer.welcome.TutorialRegistry;
import com.inet.designer.welcome.WelcomePage;
import com.inet.editor.BaseEditor;
import com.inet.lib.util.IOFunctions;

import de.anormalmedia.sbstutorial.SBSTutorial;
import de.anormalmedia.sbstutorial.gui.selector.TutorialSelector;
import de.anormalmedia.sbstutorial.store.StringStore;

import java.awt.Window;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.LinkedHashMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.event.HyperlinkListener;

/**
 * Handles URLs for Designer tutorials.
 * Handles 2 host types: findTutorial and startTutorial.
 * Example: findTutorial?topic
 *
 */

@InternalApi
public class Handler extends URLStreamHandler
{
    /**
     * Carries no data and connect does nothing; the tutorial is already on screen by the time this
     * is returned.
     */
    private class TutorialUrlConnection extends URLConnection
    {

        protected TutorialUrlConnection( URL url )
        {
            super( url );
        }

        @Override
        public void connect() throws IOException
        {
            // do nothing when connecting
        }
    }

    @Override
    protected URLConnection openConnection( URL u ) throws IOException
    {
        // Lookup and display run with this handler's own privileges rather than those of the code
        // that opened the URL.
        return AccessController.doPrivileged( new PrivilegedAction<URLConnection>()
        {

            public URLConnection resolveUrl()
            {
                if( u.getHost().equals( "findTutorial" ) )
                {
                    TutorialRegistry registry = WelcomePage.getRegistry();
                    if( registry != null )
                    {
                        Tutorial tut = registry.findTutorial( u.getQuery() );
                        if( tut != null )
                        {
                            try
                            {
                                showTutorial( new URL( "designer://startTutorial?" + tut.getLocation() ) );
                            }
                            catch( MalformedURLException e )
                            {
                            }
                        }
                    }
                    return new TutorialUrlConnection( u );
                }
                else if( u.getHost().equals( "startTutorial" ) )
                {
                    showTutorial( u );
                    return new TutorialUrlConnection( u );
                }
                // Hosts other than findTutorial and startTutorial return null.
                return null;
            }

            @Override
            public URLConnection run()
            {
                return resolveUrl();
            }
        } );
    }


    private void showTutorial( URL u )
    {
        Window parent = DesignerApp.getRootWindow();
        // A non-empty query selects one tutorial to start; an absent or empty query opens the
        // selector.
        if( u.getQuery() != null && u.getQuery().length() > 0 )
        {
            try
            {
                String tut = u.getQuery();
                // getQuery already drops the URL's '?', so this strips one more; for example,
                // startTutorial??file:/t.xml yields file:/t.xml.
                if( tut != null && tut.startsWith( "?" ) )
                {
                    tut = tut.substring( 1 );
                }

                BaseEditor tutorialTextPane = new BaseEditor( false );
                tutorialTextPane.setTextShowMode();
                // The same replace-all-listeners step as the selector branch, so links in tutorial
                // text go only to LinkHandler.
                HyperlinkListener[] listeners = tutorialTextPane.getEditor().getHyperlinkListeners();
                for( int i = 0; i < listeners.length; i++ )
                {
                    tutorialTextPane.getEditor().removeHyperlinkListener( listeners[i] );
                }
                tutorialTextPane.getEditor().addHyperlinkListener( new LinkHandler() );
                // close old instances first
                TutorialSelector.closeAllSelectors();

                // The whole resource at the query URL is read and decoded as UTF-8 before start. A
                // bad URL or read failure jumps to the catch and is reported through
                // DesignerMessages.showError, and no tutorial starts.
                SBSTutorial sbst = new SBSTutorial();
                // The query is the tutorial's location; the text read from there is handed over as
                // the tutorial content.
                sbst.setStore( new StringStore( new String( IOFunctions.getFileBuffer( new URL( tut ) ), StandardCharsets.UTF_8 ) ) ); //$NON-NLS-1$
                sbst.setParentWindow( parent );
                sbst.setSuppressIntro( false );
                sbst.setTextpane( tutorialTextPane.getEditor() );
                sbst.start();
            }
            catch( Exception e )
            {
                DesignerMessages.showError( e );
            }
        }
        else
        {
            BaseEditor tutorialTextPane = new BaseEditor( false );
            tutorialTextPane.setTextShowMode();
            HyperlinkListener[] listeners = tutorialTextPane.getEditor().getHyperlinkListeners();
            for( int i = 0; i < listeners.length; i++ )
            {
                tutorialTextPane.getEditor().removeHyperlinkListener( listeners[i] );
            }
            tutorialTextPane.getEditor().addHyperlinkListener( new LinkHandler() );
            // Selector entries keyed by file name, in registry order.
            LinkedHashMap<String, URL> map = new LinkedHashMap<String, URL>();
            TutorialRegistry registry = WelcomePage.getRegistry();
            if( registry != null )
            {
                for( URL url : registry.uniqueTutorials() )
                {
                    // For example, the path /tutorials/report/intro.xml gives the key intro.xml,
                    // and a path without '/' is used whole. Two tutorials with the same file name
                    // share a key: the later URL replaces the earlier one, and the key keeps its
                    // first position.
                    String key = url.getPath();
                    int index = key.lastIndexOf( '/' );
                    if( index != -1 )
                    {
                        key = key.substring( index + 1 );
                    }
                    map.put( key, url );
                }
            }
            // The selector is owned by the root window when that is a dialog or frame; otherwise
            // it gets a null frame owner.
            if( parent instanceof JDialog )
            {
                new TutorialSelector( (JDialog)parent, "tutorials", tutorialTextPane.getEditor(), map );
            }
            else if( parent instanceof JFrame )
            {
                new TutorialSelector( (JFrame)parent, "tutorials", tutorialTextPane.getEditor(), map );
            }
            else
            {
                new TutorialSelector( (JFrame)null, "tutorials", tutorialTextPane.getEditor(), map );
            }
        }
    }

}
