/*
 * Opens a URI handed over by the macOS handlers once the designer window is up. URIs whose scheme
 * starts with designer are either rewritten to file: URIs or split into a server URL, instance
 * alias, report and extra query parameters for a ReportLoader. Everything else, and any designer
 * URI whose handling throws, is opened as a URL, or as a file when it is not a valid URL.
 */
package com.inet.designer.osx;

import com.inet.designer.Designer;
import com.inet.designer.DesignerUtils;
import com.inet.designer.ReportLoader;
import com.inet.designer.Startup;
import com.inet.logging.LogManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Puts the uri on the EDT.
 */
public class OpenUriTask implements Runnable
{
    private final URI uri;

    /**
     * @param uri The uri to operate on with the EDT.
     */
    public OpenUriTask( URI uri )
    {
        this.uri = uri;
    }

    /**
     * {@inheritDoc}
     */
    public void run()
    {
        // While the main frame is missing or hidden, the task puts itself back at the end of the
        // event queue and retries on each pass.
        if( Designer.mainFrame == null || !Designer.mainFrame.isVisible() )
        {
            SwingUtilities.invokeLater( this );
            return;
        }
        //First we check if this is a designer protocoll
        try
        {
            if( uri.getScheme() != null && uri.getScheme().startsWith( "designer" ) )
            {
                LogManager.getApplicationLogger().debug( "Opening URI, this is the designer protocol: " + uri );
                if( uri.getHost() == null )
                {
                    URI url = new URI( uri.toString().replaceFirst( "^designers?", "file" ) );
                    LogManager.getApplicationLogger().debug( "Changed URL to file: " + url );
                    DesignerUtils.openUrl( url.toURL() );
                    return;
                }
                String u = uri.resolve( uri.getPath() ).toString().replaceFirst( "^designer", "http" );
                String alias = null;
                String report = null;
                List<String> parameters = new ArrayList<>();
                if( uri.getQuery() != null && !uri.getQuery().isEmpty() )
                {
                    for( String parameter : uri.getQuery().split( "&" ) )
                    {
                        // Keys match ignoring case: for instance=main&report=a.rpt&x=1, alias is
                        // main, report is a.rpt and parameters keep only x=1; a part without = is
                        // kept whole.
                        String[] kv = parameter.split( "=", 2 );
                        String key = kv[0];
                        if( kv.length > 1 )
                        {
                            String value = kv[1];
                            if( key.equalsIgnoreCase( "instance" ) )
                            {
                                alias = value;
                                continue;
                            }
                            if( key.equalsIgnoreCase( "report" ) )
                            {
                                report = value;
                                continue;
                            }
                        }
                        parameters.add( parameter );
                    }
                }
                if( report == null && u.contains( ".rpt" ) )
                {
                    report = u;
                    int reportIndex = u.indexOf( "/repository/" );
                    if( reportIndex > 0 )
                    {
                        u = u.substring( 0, reportIndex + 11 );
                    }
                }
                ReportLoader reportLoader = new ReportLoader( parameters );
                reportLoader.load( u, alias, report );
                // The loader runs later on the event thread, after load has been given the server
                // URL, alias and report.
                SwingUtilities.invokeLater( reportLoader );
                return;
            }
        }
        catch( Exception e )
        {
            LogManager.getApplicationLogger().error( e );
        }

        // Reached for other schemes and after a logged failure in the designer branch.
        try
        {
            LogManager.getApplicationLogger().debug( "Opening URL, should be a report: " + uri );
            DesignerUtils.openUrl( uri.toURL() );
        }
        catch( MalformedURLException e )
        {
            LogManager.getApplicationLogger().debug( "Not a URL, will try a file" );
            // The whole URI string, not just its path, becomes the file name.
            Startup.openReport( new File( uri.toString() ) );
        }
    }
}
