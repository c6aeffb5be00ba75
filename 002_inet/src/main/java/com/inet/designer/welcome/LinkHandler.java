/*
 * Handles hyperlink events from the welcome page's text pane. An activated link is dispatched by
 * protocol: designer links go to handleDesignerLink, which treats the URL host as a command; file
 * links open through the platform; links whose protocol starts with http go to the viewer context.
 * Entering a link shows its description as a tooltip, and leaving clears it. Paths carried in a
 * designer link's query are turned into files by toFile, and openFile tries the desktop open
 * method before falling back to the older method.
 */
package com.inet.designer.welcome;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.InsertItem;
import com.inet.designer.actions.menu.FileActions;
import com.inet.designer.actions.menu.NewDocumentAction;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.editor.InetTextPane;
import com.inet.help.swing.HelpManager;
import com.inet.lib.util.IOFunctions;
import com.inet.logging.LogManager;
import com.inet.viewer.SwingViewerContext;
import com.inet.viewer.ViewerUtils;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.annotation.SuppressFBWarnings;
import javax.swing.JFileChooser;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Implementation of an HTMLFrameHyperlinkEvent based link treatment used in the Welcome Screen to handle designer://
 * links
 *
 */
public class LinkHandler implements HyperlinkListener {

    /**
     * Create a new linkhandler
     */
    public LinkHandler() {
    }

    @Override
    public void hyperlinkUpdate( HyperlinkEvent e ) {

        // handle selection of String
        if( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED ) {

            URL url = e.getURL();

            // handle designer:// links
            if( url.getProtocol().equals( "designer" ) ) {
                handleDesignerLink( url );

            } else if( url.getProtocol().equals( "file" ) ) { //$NON-NLS-1$
                openLocalFile( url );
                //everything else with a http or https
            } else if (url.getProtocol().startsWith("http")) {
                openWebUrl( url );
            }
        } else if( e.getEventType() == HyperlinkEvent.EventType.ENTERED ) {
            String description = e.getDescription();
            // The description "@notooltip" marks quick links that should show no tooltip. A
            // leading slash is dropped, so "/C:/r.rpt" becomes "C:/r.rpt".
            if(!description.equals( "@notooltip" )){
                if(description.length() > 0 && description.startsWith( "/" )){
                    description = description.substring( 1 );
                }
                ((InetTextPane)e.getSource()).setToolTipText( "<html>"+description+"</html>");
            }

        } else if(e.getEventType() == HyperlinkEvent.EventType.EXITED){
            ((InetTextPane)e.getSource()).setToolTipText( null );
        }
    }
    
     private void openLocalFile(URL url) {
         openFile(IOFunctions.getFile(url));
     }
    
    private void openWebUrl(URL url) {
        SwingViewerContext svc = new SwingViewerContext(DesignerFrame.instance);
        try {
            svc.showUrl(url.toExternalForm(), new Properties());
        } catch (MalformedURLException e) {
            LogManager.getApplicationLogger().debug("Cant open the given url:"+e.getMessage());
        }
    }
     
    
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
    private File toFile(URL url) {
        // A '#' inside the path splits the URL, so the ref is joined back to the query:
        // "?C:/a#b.rpt" gives query "C:/a" and ref "b", rejoined as "C:/a#b.rpt".
        String query = url.getQuery();
        String ref = url.getRef();
        // a # in the path ends up as ref, so append it to the query again
        if( ref != null && !ref.isEmpty() ) {
            query += "#" + ref;
        }
        // This test uses the original query, so a link with only a ref, or with no query at all,
        // yields null.
        if( url.getQuery() != null && url.getQuery().length() > 0 ) {
            if( query != null ) {
                // makes file:Path to file:/Path to allow creation of URLs in
                // windows
                if( query.startsWith( "?" ) ) {
                    query = query.substring( 1 );
                }
                // A leading slash is ensured so the path forms a valid file URL on Windows: "C:/r"
                // becomes "/C:/r" and then "file:/C:/r".
                if( !query.startsWith( "/" ) ) {
                    query = "/" + query;
                }
            }
            try {
                return new File( new URL("file:" + query).toURI());
            } catch( Exception e ) {
                // If URI conversion fails, for example on unencoded characters, the raw query is
                // URL-decoded and used as a plain path.
                return new File( DesignerUtils.urlDecode( query ) );
            }
        }
        return null;
    }

    /**
     * handle designer:// links
     * @param url url of the link
     */
    @SuppressFBWarnings(value = { "PATH_TRAVERSAL_IN", "URLCONNECTION_SSRF_FD" }, justification = "Only used on client side")
    private void handleDesignerLink( URL url ) {
        if( url.getHost().equals( "openEmptyDocument" ) ) {
            NewDocumentAction.CreateBlankReportAction.actionPerformed( null );

        } else if( url.getHost().equals( "openReportWizard" ) ) {
            FileActions.NEW_ACTION.actionPerformed( null );

        } else if( url.getHost().equals( "openReportChooser" ) ) {
            File file = toFile( url );
            // The active insert tool is cleared before the chooser opens. A null file comes from a
            // link without a query.
            DesignerApp.setActiveTool( (InsertItem)null );
            FileActions.openReports( file );

        } else if( url.getHost().equals( "designerHelp" ) ) {
            String strUrl = url.getQuery();
            if (strUrl == null || strUrl.isEmpty()) {
                // A help link without a query falls back to a fixed default help key.
                strUrl = "CC";
            }
            HelpManager.showHelp(strUrl, DesignerApp.getRootWindow());
        } else if( url.getHost().equals( "openFileChooser" ) ) {
            JFileChooser fc = new JFileChooser();
            Window parentComponent = DesignerApp.getRootWindow();
            // A null directory from toFile makes JFileChooser start in the user's default
            // directory.
            fc.setCurrentDirectory( toFile( url ) );
            int returnVal = fc.showOpenDialog( parentComponent );
            if( returnVal == JFileChooser.APPROVE_OPTION ) {
                openFile( fc.getSelectedFile() );
            }
        } else if( url.getHost().equals( "openFile" ) ) {
            String query = url.getQuery();
            if( url.getRef() != null && url.getRef().length() > 0 ) {
                // The ref is re-appended as "%23", an encoded '#', so it stays part of the nested
                // URL's path: "openFile?file:/a#b.rpt" becomes "file:/a%23b.rpt".
                query = query + "%23" + url.getRef();
            }
            try {
                URL otherURL = new URL( query );
                if ("http".equalsIgnoreCase( otherURL.getProtocol()) || "https".equalsIgnoreCase( otherURL.getProtocol()))              {
                    // http and https targets are rebuilt through urlToString before being opened.
                    otherURL = new URL( DesignerUtils.urlToString( otherURL ) );
                }
                DesignerApp.openUrl( otherURL );
            } catch( MalformedURLException e ) {
                DesignerLog.logError( e );
            }
        } else {
            try {
                url.openConnection();
            } catch( IOException e ) {
                // ignore
            }
        }
    }

    /**
     * open a file by the link
     * @param file to be opened
     */
    public void openFile( File file ) {
        try {
            // If the desktop method handles the file, nothing more happens. Any throwable falls
            // through to the older method, whose failures are also ignored.
            if( ViewerUtils.useDesktopMethod( "open", file ) ) {
                return;
            }
        } catch( Throwable t ) {
            // ignore
        }
        try {
            ViewerUtils.showDocumentOldMethod( file );
        } catch( Throwable t ) {
            // ignore
        }

    }



}
