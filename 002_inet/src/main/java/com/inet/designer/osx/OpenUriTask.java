/*
 * Opens a URI from the desktop handlers once the main designer frame is visible; until then run
 * keeps re-posting itself to the Swing event queue. A scheme starting with "designer" gets special
 * handling: without a host it becomes a file URI that is opened at once, with a host it becomes an
 * http(s) base URL plus instance, report and extra arguments for an ArgumentProcessor, which is
 * then queued on the event thread. Any other URI, or a designer URI whose handling threw, is
 * opened as a URL, or failing that as a local file path.
 */
package com.inet.designer.osx;

import com.inet.designer.ArgumentProcessor;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.Startup;
import com.inet.logging.LogManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.SuppressFBWarnings;
import javax.swing.SwingUtilities;

public class OpenUriTask implements Runnable {

    private final URI uri;

    public OpenUriTask( URI uri ) {
        this.uri = uri;
    }

    @Override
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
    public void run() {
        // Until the frame exists and is visible the task re-queues itself at the end, so it runs
        // again after the pending events and keeps doing so until the frame shows.
        if( DesignerFrame.instance != null && DesignerFrame.instance.isVisible() ) {
            try {
                if( uri.getScheme() != null && uri.getScheme().startsWith( "designer" ) ) {
                    LogManager.getApplicationLogger().debug( "Opening URI, this is the designer protocol: " + uri );

                    if( uri.getHost() == null ) {
                        // The regex swaps a leading "designer" or "designers" for "file", e.g.
                        // "designer:/tmp/a.rpt" becomes "file:/tmp/a.rpt".
                        URI fileUri = new URI( uri.toString().replaceFirst( "^designers?", "file" ) );
                        LogManager.getApplicationLogger().debug( "Changed URL to file: " + fileUri );
                        DesignerApp.openUrl( fileUri.toURL() );
                        return;
                    }

                    String base = uri.resolve( uri.getPath() ).toString().replaceFirst( "^designer", "http" );

                    List<String> args = new ArrayList<String>();
                    String instance = null;
                    String report = null;
                    // get report and other arguments
                    String[] params;
                    // Pairs are split on '&' and then at the first '='. Instance and report keys
                    // (any case) with a value are taken out, and every other entry goes to args
                    // unchanged; "report=a.rpt&x=1&debug" yields report "a.rpt" and args ["x=1",
                    // "debug"].
                    if( uri.getQuery() != null && !uri.getQuery().isEmpty() ) {
                        params = uri.getQuery().split( "&" );
                        for( String param : params ) {
                            String[] keyvalue = param.split( "=", 2 ); // not fully implemented but enought for now
                            String key = keyvalue[0];
                            if( keyvalue.length > 1 ) {
                                String value = keyvalue[1];
                                if( key.equalsIgnoreCase( "instance" ) ) {
                                    instance = value;
                                    continue;
                                }
                                if( key.equalsIgnoreCase( "report" ) ) {
                                    report = value;
                                    continue;
                                }
                            }
                            args.add( param );
                        }
                    }
                    if( report == null && base.contains( ".rpt" ) ) { //$NON-NLS-1$
                        report = base;
                        int index1 = base.indexOf( "/drive/" );
                        if( index1 > 0 ) {
                            base = base.substring( 0, index1 + 11 );
                        }
                    }
                    ArgumentProcessor proc = new ArgumentProcessor( args );
                    proc.handleJnlpRequest( base, instance, report );
                    // The processor is configured by handleJnlpRequest first and then run later on
                    // the event thread.
                    SwingUtilities.invokeLater( proc );
                    return;
                }
            } catch( Exception ex ) {
                // Errors in the designer branch are only logged; control falls through to the
                // generic URL attempt below.
                LogManager.getApplicationLogger().error( ex );
            }
            try {
                LogManager.getApplicationLogger().debug( "Opening URL, should be a report: " + uri );
                DesignerApp.openUrl( uri.toURL() );
            } catch( MalformedURLException e ) {
                LogManager.getApplicationLogger().debug( "Not a URL, will try a file" );
                // A scheme unknown to java.net.URL makes toURL throw MalformedURLException, and
                // the URI's full text is then used as a file path.
                Startup.openReport( new File( uri.toString() ) );
            }
        } else {
            SwingUtilities.invokeLater( this );
        }
    }
}
