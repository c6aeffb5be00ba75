/*
 * Stand-in for the viewer's default context: shows errors in the error dialog, status messages in the status line of
 * the report view and URLs in the browser.
 */
package com.inet.viewer;

import java.awt.Component;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

/**
 * The default {@link ViewerContext} of a Swing viewer.
 */
public class SwingViewerContext implements ViewerContext
{
    private final Component parent;

    /**
     * Creates the context.
     * @param parent the viewer or window over which dialogs are shown, may be null
     */
    public SwingViewerContext( Component parent )
    {
        this.parent = parent;
    }

    /**
     * {@inheritDoc} The error is shown in the error dialog.
     */
    @Override
    public void showError( Throwable th, Object source )
    {
        JErrorDialog.showError( source instanceof Component ? (Component)source : parent, th );
    }

    /**
     * {@inheritDoc} The message is shown in the status line of the view.
     */
    @Override
    public void showStatusMessage( ReportView view, String message, boolean isError )
    {
        if( view instanceof SwingReportView )
        {
            ( (SwingReportView)view ).setStatus( message, isError );
        }
    }

    /**
     * Shows a URL in the browser.
     * @param url the URL
     * @param properties the properties of the link, e.g. a "target"
     * @throws MalformedURLException if the text is no URL
     */
    public void showUrl( String url, Properties properties ) throws MalformedURLException
    {
        URL u = new URL( url );
        try
        {
            if( !ViewerUtils.useDesktopMethod( "browse", u.toURI() ) )
            {
                ViewerUtils.showDocumentOldMethod( u );
            }
        }
        catch( URISyntaxException e )
        {
            throw new MalformedURLException( e.getMessage() );
        }
    }
}
